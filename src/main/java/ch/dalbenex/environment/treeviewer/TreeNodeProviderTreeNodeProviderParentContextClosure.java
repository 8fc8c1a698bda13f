package ch.dalbenex.environment.treeviewer;

import ch.dalbenex.ui.widget.contentprovider.IContentChangeListener;
import ch.dalbenex.util.NoResult;

class TreeNodeProviderTreeNodeProviderParentContextClosure implements ITreeNodeChangeListener {
    private final IContentChangeListener listener;
    final TreeNodeProvider.TreeNodeProviderParentContext parentContext;
    
    TreeNodeProviderTreeNodeProviderParentContextClosure(TreeNodeProvider.TreeNodeProviderParentContext parentContext, IContentChangeListener listener) {
        this.parentContext = parentContext;
        this.listener = listener;
    }
    
    public void childAdded(ITreeNode child) {
        listener.dataAdded(NoResult.NO_RESULT, child.getElement());
    }
    
    public void childRemoved(ITreeNode child) {
        listener.dataRemoved(NoResult.NO_RESULT, child.getElement());
    }
}
