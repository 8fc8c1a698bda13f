package ch.dalbenex.environment.treeviewer;

import ch.dalbenex.environment.treeviewer.imageprovider.ITreeImageProvider;
import ch.dalbenex.environment.treeviewer.labelprovider.ITreeLabelProvider;

import javax.annotation.CheckForNull;

/**
 * Factory for {@link ITreeNode} instances.
 * 
 * @param <B>
 *        base type of all elements
 */
public interface ITreeNodeFactory<B> {
	/**
	 * Creates an {@link ITreeNode}.
	 * 
	 * @param parent
	 *        parent
	 * @param element
	 *        element 
	 * @param childrenProvider
	 *        children provider
	 * @param labelProvider
	 *        label provider
	 * @param imageProvider
	 *        icon/image provider
	 * @return returns a new instance of an {@link ITreeNode}, must never return <code>null</code>.
	 */
	<E extends B> ITreeNode<E> createTreeNode(@CheckForNull ITreeNode<?> parent, E element, ITreeNodeProvider<? super E, ?> childrenProvider, ITreeLabelProvider<E> labelProvider, ITreeImageProvider<E> imageProvider);
}
