/*
 * Labels package tree nodes with the name of their Package element. It keeps no state, so
 * setNodeProvider and dispose do nothing.
 */
package ch.dalbenex.environment.treeviewer.labelprovider;

import ch.dalbenex.core.Package;
import ch.dalbenex.environment.treeviewer.ITreeNode;
import ch.dalbenex.environment.treeviewer.ITreeNodeProvider;

public class TreePackageLabelProvider implements ITreeLabelProvider<Package> {

	public String getLabel(final ITreeNode<Package> node) {
		return node.getElement().getName();
	}

	public void setNodeProvider(final ITreeNodeProvider<?, Package> nodeProvider) {
	}

	public void dispose() {
	}

}
