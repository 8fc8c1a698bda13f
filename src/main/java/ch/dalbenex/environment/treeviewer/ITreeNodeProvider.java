package ch.dalbenex.environment.treeviewer;

import ch.dalbenex.ui.widget.viewer.IAsyncViewerManipulator;
import ch.dalbenex.util.AssertionFailure;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.List;
import java.util.Set;

import net.jcip.annotations.ThreadSafe;

import org.eclipse.ui.services.IDisposable;

/**
 * A TreeNodeProvider offers the Children of the Node which have a providable
 * context for the rendering.
 *
 * @param <C>
 *            The Class of the ContentElements for which the Children will be
 *            provided.
 * @param <E>
 *            The Class of the Elements for the returning Nodes.
 */
@ThreadSafe
public interface ITreeNodeProvider<C, E> extends IDisposable {

	/**
	 * Offers the children for the provided parent.
	 *
	 * @param parent the parent node.
	 *
	 * @return a List with all the children nodes of the following parent element.
	 */
	List<ITreeNode<? extends E>> getChildren(ITreeNode<? extends C> parent);

	/**
	 * Is used to register a new change Listener.
	 *
	 * @param listener
	 *            the listener instance.
	 *
	 * @return the handle of the registered listener
	 */
	IListenerHandle addTreeNodeChangeListener(ITreeNodeChangeListener<E> listener);

	/**
	 * Returns the {@link IAsyncViewerManipulator} the TreeNodeProvider is bound to.
	 * It is there to receive the changes to the content and create a jobs to modify the Viewer.
	 *
	 * @return the {@link IAsyncViewerManipulator} that allows UI manipulations and will only take
	 *         care that those are applied.
	 */
	IAsyncViewerManipulator<? super ITreeNode<?>> getViewerManipulator();

	/**
	 * Set a provider for the childs of this provider.
	 *
	 * @param childProvider the children provider to be set for this provider. Must not be <code>null</code>.
	 */
	void setChildProvider(final ITreeNodeProvider<? super E, ?> childProvider);

	/**
	 * Set a provider for the childs of this provider.
	 *
	 * @param childProvider the children provider to be set for this provider. Must not be <code>null</code>.
	 * @param owned if <code>true</code> the new ContentProvider is considered to be owned by its new
	 * 		parent and will be disposed when the parent is.
	 */
	void setChildProvider(final ITreeNodeProvider<? super E, ?> childProvider,final boolean owned);

	/**
	 * Check for cycles in viewer / provider relations.
	 * 
	 * @param decycle the set to keep track of all visited provider nodes.
	 */
	void assertHierarchyComplete(Set<ITreeNodeProvider<?, ?>> decycle) throws AssertionFailure;
}
