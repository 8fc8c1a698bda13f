/*
 * Labels each tree node with String.valueOf of its element, so a null element shows as "null".
 * Disposal and the node provider are ignored.
 */
package ch.dalbenex.environment.treeviewer.labelprovider;

import ch.dalbenex.environment.treeviewer.ITreeNode;
import ch.dalbenex.environment.treeviewer.ITreeNodeProvider;

public final class ToStringLabelProvider<C> implements ITreeLabelProvider<C> {

	public void dispose() {
	}

	public String getLabel(final ITreeNode<C> node) {
		return String.valueOf(node.getElement());
	}

	public void setNodeProvider(final ITreeNodeProvider<?, C> nodeProvider) {
	}
	
	public static <C> ITreeLabelProvider<C> create() {
		return new ToStringLabelProvider<C>();
	}

}
