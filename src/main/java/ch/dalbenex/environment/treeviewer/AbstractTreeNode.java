package ch.dalbenex.environment.treeviewer;

import ch.dalbenex.util.Assert;
import ch.dalbenex.util.ObjectUtil;

import java.util.List;

import javax.annotation.CheckForNull;

import org.eclipse.core.runtime.Platform;

/** Abstract base class for ITreeNodes. Implementers must only implement {@link #getImage()} and {@link #getLabel()}. */
public abstract class AbstractTreeNode<E> implements ITreeNode<E> {

	/** The parent {@link ITreeNode} of this node. Will be null for the root node. */
	private final @CheckForNull ITreeNode<?> fParent;

	/** The element of the node. */
	private final E fElement;

	/** The providers that will generate the children of this tree node. */
	private final ITreeNodeProvider<? super E, ?> fChildrenProvider;

	/**
	 * Creates a new {@link AbstractTreeNode} with the provided parent and for the given element.
	 * 
	 * @param parent
	 *            parent of the new node.
	 * @param element
	 *            element wrapped by the node.
	 * @param provider
	 *            providers of the children of the new node.
	 */
	protected AbstractTreeNode(final @CheckForNull ITreeNode<?> parent, final E element, final ITreeNodeProvider<? super E, ?> provider) {
		// The element and provider must be non-null because hashCode and equals dereference them
		// unchecked. Only the parent may be null, which marks a root.
		Assert.assertNotNull(element);
		Assert.assertNotNull(provider);
		fParent = parent;
		fElement = element;
		fChildrenProvider = provider;
	}

	@Override
	public @CheckForNull Object getAdapter(final @SuppressWarnings("rawtypes") Class adapter) {
		// Lookup goes through the Eclipse adapter manager and yields null when no factory handles
		// the type.
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public List<? extends ITreeNode<?>> getChildren() {
		// Children are not cached; the provider recomputes them on every call.
		return fChildrenProvider.getChildren(this);
	}

	@Override
	public @CheckForNull ITreeNode<?> getParent() {
		return fParent;
	}

	@Override
	public E getElement() {
		return fElement;
	}

	@Override
	public final int hashCode() {
		// fElement is non-null, fParent may be null
		return fElement.hashCode();
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// Any AbstractTreeNode subclass can match. Because equals is final, the comparison stays
		// symmetric across subclasses.
		final AbstractTreeNode<?> other = ObjectUtil.castOrNull(obj, AbstractTreeNode.class);
		
		if (other == null) {
			return false;
		}
		if (!fElement.equals(other.fElement)) {
			return false;
		}
		// parent for root is null
		if (fParent == null) {
			if (other.fParent != null) {
				return false;
			} else if (!fChildrenProvider.equals(other.fChildrenProvider)) {
				return false;
			}
		} else if (!fParent.equals(other.fParent)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return new StringBuilder("ATN [").append(fElement.toString()).append("]").toString();
	}
}
