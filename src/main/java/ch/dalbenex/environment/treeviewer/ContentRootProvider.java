package ch.dalbenex.environment.treeviewer;

import ch.dalbenex.environment.contentprovider.ContentRoot;
import ch.dalbenex.ui.widget.viewer.IAsyncViewerManipulator;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;

import org.eclipse.swt.graphics.Image;

/**
 * A special provider that represents the data model or storage of a workspace.
 * It provides a single root node whose children come from the child providers.
 */
public class ContentRootProvider implements ITreeNodeProvider<ContentRoot, ContentRoot> {

	/** Root node is a special node that represents the data model or storage. */
	private class RootNode implements ITreeNode<ContentRoot> {
		/**
		 * Children from all providers are concatenated in the order they were added and recomputed
		 * on each call. The root node itself is passed as the parent.
		 */
		@Override
		public List<ITreeNode<?>> getChildren() {
			List<ITreeNode<?>> result = new ArrayList<>();
			for (ITreeNodeProvider<? super ContentRoot, ?> provider : fChildrenProviders) {
				result.addAll(provider.getChildren(this));
			}
			return result;
		}

		@Override
		public @CheckForNull Image getImage() {
			// the actual label must be handle by another nodelabelprovider further down the viewer tree.
			return null;
		}

		@Override
		public String getLabel() {
			// the actual label must be handle by another nodelabelprovider further down the viewer tree.
			return "Root";
		}

		@Override
		public @CheckForNull ITreeNode<Void> getParent() {
			// A null parent marks this node as the tree's root.
			return null;
		}

		@Override
		public @CheckForNull Object getAdapter(final @SuppressWarnings("rawtypes") Class adapter) {
			// no adapters here
			return null;
		}

		@Override
		public ContentRoot getElement() {
			// The element is always the shared ContentRoot.ROOT, whatever the viewer.
			return ContentRoot.ROOT;
		}
	}

	/**
	 * The providers of the root node's children.
	 */
	private final List<ITreeNodeProvider<? super ContentRoot, ?>> fChildrenProviders = new ArrayList<>();

	/**
	 * The manipulator that will be used to propagate events through this viewer
	 */
	private final IAsyncViewerManipulator<? super ITreeNode<?>> fViewerManipulator;

	/** This provider represents one root node, nothing more, nothing less... */
	private final ITreeNode<ContentRoot> fRootNode;

	/**
	 * Creates a new {@link ContentRootProvider}.
	 * @param viewerManipulator The manipulator that will be used to propagate events through this viewer
	 */
	public ContentRootProvider(final IAsyncViewerManipulator<? super ITreeNode<?>> viewerManipulator) {
		fViewerManipulator = viewerManipulator;
		// The root node is created once, so getChildren returns the same instance for every
		// parent.
		fRootNode = new RootNode();
	}

	@Override
	public IListenerHandle addTreeNodeChangeListener(final ITreeNodeChangeListener<ContentRoot> listener) {
		// no change listeners can be added.
		return IListenerHandle.DUMMY;
	}

	@Override
	public List<ITreeNode<? extends ContentRoot>> getChildren(final ITreeNode<? extends ContentRoot> parent) {
		// The parent is ignored; the result is always a one-element immutable list.
		return Collections.singletonList(fRootNode);
	}

	@Override
	public void dispose() {
		for (final ITreeNodeProvider<?, ?> childProvider : fChildrenProviders) {
			childProvider.dispose();
		}
	}

	@Override
	public IAsyncViewerManipulator<? super ITreeNode<?>> getViewerManipulator() {
		return fViewerManipulator;
	}

	@Override
	public void setChildProvider(final ITreeNodeProvider<? super ContentRoot, ?> childrenProvider) {
		// This appends rather than replaces, so several child providers accumulate.
		fChildrenProviders.add(childrenProvider);
	}

	@Override
	public void setChildProvider(final ITreeNodeProvider<? super ContentRoot, ?> childProvider, final boolean owned) {
		// Only owned providers are accepted, because dispose disposes every child provider.
		Assert.assertTrue("must be owned", owned);
		setChildProvider(childProvider);
	}

	@Override
	public void assertHierarchyComplete(final Set<ITreeNodeProvider<?, ?>> decycle) {
		// This provider does not add itself to the decycle set; each child provider does its own
		// checking.
		for (final ITreeNodeProvider<?, ?> childProvider : fChildrenProviders) {
			childProvider.assertHierarchyComplete(decycle);
		}
	}
}
