/*
 * Provides a leaf in a provider hierarchy: it yields no children, accepts no child provider and
 * ignores change listeners.
 */
package ch.dalbenex.environment.treeviewer;

import ch.dalbenex.ui.widget.viewer.IAsyncViewerManipulator;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Implementation of an {@link ITreeNodeProvider} that just provides nothing. */
public class EmptyTreeNodeProvider<C> implements ITreeNodeProvider<C, Void> {

	/**
	 * Listeners are not stored because no change is ever reported, so the dummy handle is
	 * returned.
	 */
	@Override
	public IListenerHandle addTreeNodeChangeListener(final ITreeNodeChangeListener<Void> listener) {
		return IListenerHandle.DUMMY;
	}

	@Override
	public List<ITreeNode<? extends Void>> getChildren(final ITreeNode<? extends C> parent) {
		return Collections.emptyList();
	}

	@Override
	public void dispose() {
	}

	/**
	 * Assert.fail rejects any child provider, as this provider never yields nodes to be parents.
	 */
	@Override
	public void setChildProvider(final ITreeNodeProvider<? super Void, ?> childProvider) {
		Assert.fail("Empty tree node provider cannot have a children provider");
	}

	@Override
	public void setChildProvider(final ITreeNodeProvider<? super Void, ?> childProvider, final boolean owned) {
		Assert.fail("Empty tree node provider cannot have a children provider");
	}

	@Override
	public IAsyncViewerManipulator<? super ITreeNode<?>> getViewerManipulator() {
		// Throws the failure from Assert.fail, so no return value is needed.
		throw Assert.fail("Empty tree has no viewer manipulator");
	}

	@Override
	public void assertHierarchyComplete(final Set<ITreeNodeProvider<?, ?>> decycle) {
	}


	/**
	 * Returns a new instance typed for any parent element type.
	 */
	public static <C> ITreeNodeProvider<C, Void> create() {
		return new EmptyTreeNodeProvider<>();
	}
}
