package ch.dalbenex.environment.treeviewer;

/**
 * ChangeListener for a Viewer.
 *
 * @param <E>
 *            the Element that is rendered in the Viewer and also representants will be needed of.
 */
public interface ITreeNodeChangeListener<E> {

	/**
	 * Implement here your behavior when a child node has been added to the viewer.
	 * 
	 * @param node
	 *            The node that represent the newly inserted Element.
	 */
	void childAdded(ITreeNode<E> node);

	/**
	 * Implement here your behavior when a child node has been removed from the viewer.
	 * 
	 * @param node
	 *            The node that represent the removed Element.
	 */
	void childRemoved(ITreeNode<E> node);
}
