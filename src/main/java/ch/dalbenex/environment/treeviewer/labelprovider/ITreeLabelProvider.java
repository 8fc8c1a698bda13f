package ch.dalbenex.environment.treeviewer.labelprovider;

import ch.dalbenex.environment.treeviewer.ITreeNode;
import ch.dalbenex.environment.treeviewer.ITreeNodeProvider;

/**
 * Provides the labels of the nodes of one {@link ITreeNodeProvider}. It is the label-side twin of
 * {@link ch.dalbenex.environment.treeviewer.imageprovider.ITreeImageProvider}.
 *
 * @param <E> the type of the elements of the nodes
 */
public interface ITreeLabelProvider<E> {

	/**
	 * Asked for each node the viewer shows.
	 */
	String getLabel(ITreeNode<E> node);

	/**
	 * Called once by the node provider this label provider belongs to. The node provider's viewer manipulator can
	 * then be used to update the labels of nodes.
	 */
	void setNodeProvider(ITreeNodeProvider<?, E> nodeProvider);

	/**
	 * Releases the listeners registered in setNodeProvider.
	 */
	void dispose();
}
