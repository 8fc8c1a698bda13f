/*
 * Labels nodes whose element is StaticNodeData with the label stored in that element. It holds no
 * state, so setNodeProvider and dispose do nothing.
 */
package ch.dalbenex.environment.treeviewer.labelprovider;

import ch.dalbenex.environment.treeviewer.ITreeNode;
import ch.dalbenex.environment.treeviewer.ITreeNodeProvider;
import ch.dalbenex.environment.treeviewer.StaticNodeData;

public class TreeStaticLabelProvider implements ITreeLabelProvider<StaticNodeData> {

	public String getLabel(final ITreeNode<StaticNodeData> node) {
		return node.getElement().getLabel();
	}

	public void setNodeProvider(final ITreeNodeProvider<?, StaticNodeData> nodeProvider) {
	}

	public void dispose() {
	}

}
