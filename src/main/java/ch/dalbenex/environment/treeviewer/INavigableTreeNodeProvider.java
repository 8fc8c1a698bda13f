package ch.dalbenex.environment.treeviewer;

import javax.annotation.CheckForNull;

/**
 * Interface to an {@link ITreeNodeProvider} indicating that it supports navigation to something in the tree. This is necessary for jump-to-handlers, handlers for
 * reveal/select, etc.
 */
public interface INavigableTreeNodeProvider<C, E> extends ITreeNodeProvider<C, E> {
	/**
	 * Subclasses implement this method to retrieve a {@link ITreeNode node} from within the tree represented by the provider. I.e., if the provider decides it
	 * cannot return a node for the given element, simply return null.
	 * 
	 * @param parent
	 *            the parent in whose context to search for a child having the given <code>element</code>, must be an element provided by this
	 *            {@link INavigableTreeNodeProvider provider}, must not be <code>null</code>.
	 * @param element
	 *            the element for which to search for a child node of the given parent element, must not be <code>null</code>.
	 * @return the node for the given <code>element</code> provided by the given <code>parent</code> node, <code>null</code> if this
	 *         {@link INavigableTreeNodeProvider provider} cannot return a node for the given <code>parent</code> element and the given <code>element</code>.
	 */
	public @CheckForNull
	ITreeNode<? extends E> getChild(ITreeNode<? extends C> parent, E element);
}
