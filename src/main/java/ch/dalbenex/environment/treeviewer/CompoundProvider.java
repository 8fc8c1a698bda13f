package ch.dalbenex.environment.treeviewer;

import ch.dalbenex.ui.widget.viewer.IAsyncViewerManipulator;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.AssertionFailure;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.listener.ListenerList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Simple Implementation of a ITreeNodeProvider that delegates the work to several children providers.
 * 
 * All child nodes add on this provider are shown as a linear sequence.
 */
public class CompoundProvider<C, E> implements ITreeNodeProvider<C, E> {

	/**
	 * The handles of all the registered {@link ITreeNodeProvider}.
	 */
	private final List<IListenerHandle> fChangeListeners;

	/**
	 * The manipulator that will be used to propagate events through this viewer
	 */
	private final IAsyncViewerManipulator<? super ITreeNode<?>> fViewerManipulator;

	/**
	 * The TreeNodeProviders that deliver children for this hierarchy of nodes.
	 */
	private final List<ITreeNodeProvider<? super C, ? extends E>> fTreeNodeProviders;

	/**
	 * The TreeNodeChangeListeners "linked" to the ITreeNodeChangeListener
	 */
	private final ListenerList<ITreeNodeChangeListener<E>> fTreeNodeChangeListeners;

	/**
	 * The TreeNodeChangeListener that forwards any notifications to other listeners.
	 */
	private final ITreeNodeChangeListener<E> fChangeListener;

	/**
	 * Creates a new {@link CompoundProvider}.
	 *
	 * @param viewerManipulator
	 *            the Manipulator to handle changes to the Optional UI.
	 */
	public CompoundProvider(final IAsyncViewerManipulator<? super ITreeNode<?>> viewerManipulator) {
		fChangeListeners = new ArrayList<IListenerHandle>(1);
		fViewerManipulator = viewerManipulator;

		// The listener reads fTreeNodeChangeListeners when an event fires, not now, so assigning
		// that field further down works as long as no provider is added during construction.
		fChangeListener = new ITreeNodeChangeListener<E>() {
			@Override
			public void childAdded(final ITreeNode<E> node) {
				// Events from every child provider are passed on unchanged to all listeners
				// registered on this compound.
				for (final ITreeNodeChangeListener<E> listener : fTreeNodeChangeListeners) {
					listener.childAdded(node);
				}
			}

			@Override
			public void childRemoved(final ITreeNode<E> node) {
				for (final ITreeNodeChangeListener<E> listener : fTreeNodeChangeListeners) {
					listener.childRemoved(node);
				}
			}
		};
		fTreeNodeProviders = new ArrayList<>();
		fTreeNodeChangeListeners = new ListenerList<>();
	}

	/**
	 * Adds the following provider to this provider.
	 *
	 * @param treeNodeProvider
	 *            the provider
	 */
	public void addTreeNodeProvider(final ITreeNodeProvider<? super C, ? extends E> treeNodeProvider) {
		// Adding the same provider twice makes its children appear twice and registers the
		// forwarding listener twice.
		fTreeNodeProviders.add(treeNodeProvider);
		// This is an unchecked cast: the provider yields a subtype of E, but the forwarding
		// listener takes ITreeNode<E>, and nothing verifies this at runtime.
		@SuppressWarnings("unchecked")
		final ITreeNodeProvider<? super C, E> provider = (ITreeNodeProvider<? super C, E>) treeNodeProvider;
		fChangeListeners.add(provider.addTreeNodeChangeListener(fChangeListener));
	}

	/**
	 * To register a new ITreeNodeChangeListener to this TreeNodeProvider.
	 *
	 * @param listener
	 *            the listener.
	 *
	 * @return the handle for removing the listener.
	 */
	@Override
	public IListenerHandle addTreeNodeChangeListener(final ITreeNodeChangeListener<E> listener) {
		return fTreeNodeChangeListeners.add(listener);
	}

	@Override
	public void assertHierarchyComplete(final Set<ITreeNodeProvider<?, ?>> decycle) throws AssertionFailure {
		// The decycle set is passed through unchanged; this compound does not add itself to it.
		for (final ITreeNodeProvider<? super C, ?> childProvider : fTreeNodeProviders) {
			childProvider.assertHierarchyComplete(decycle);
		}
	}

	/***
	 * Returns all Children of the following parent element.
	 *
	 * @param parent
	 *            the parent node.
	 *
	 * @return the children of the provided parent node.
	 */
	@Override
	public List<ITreeNode<? extends E>> getChildren(final ITreeNode<? extends C> parent) {
		// Children are concatenated in the order the providers were added. With no providers the
		// list is empty.
		final List<ITreeNode<? extends E>> children = new ArrayList<>();
		for (final ITreeNodeProvider<? super C, ? extends E> provider : fTreeNodeProviders) {
			children.addAll(provider.getChildren(parent));
		}
		return children;
	}

	@Override
	public IAsyncViewerManipulator<? super ITreeNode<?>> getViewerManipulator() {
		return fViewerManipulator;
	}

	/**
	 * Not supported, this provider cannot be used as a parent.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void setChildProvider(final ITreeNodeProvider<? super E, ?> childProvider) {
		// A compound only collects children from providers passed to addTreeNodeProvider, so
		// attaching a child provider fails.
		Assert.fail("not supported, cannot be used as a parent");
	}

	/**
	 * Not supported, this provider cannot be used as a parent.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void setChildProvider(final ITreeNodeProvider<? super E, ?> childProvider, final boolean owned) {
		Assert.fail("not supported, cannot be used as a parent");
	}

	/**
	 * Disposes all TreeNodeProviders.
	 */
	@Override
	public void dispose() {
		// Every added provider is disposed, because all of them are treated as owned.
		for (final ITreeNodeProvider<?, ?> childProvider : fTreeNodeProviders) {
			childProvider.dispose();
		}
	}
}
