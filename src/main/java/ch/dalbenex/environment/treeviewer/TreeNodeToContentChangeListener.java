/*
 * Forwards a tree node's child additions and removals to a content change listener as data added
 * or removed, passing each child's element.
 */
package ch.dalbenex.environment.treeviewer;

import ch.dalbenex.ui.widget.contentprovider.IContentChangeListener;
import ch.dalbenex.util.NoResult;

class TreeNodeToContentChangeListener<C> implements ITreeNodeChangeListener<C> {
    private final IContentChangeListener<Object, ? super C> fListener;
    
    TreeNodeToContentChangeListener(IContentChangeListener<Object, ? super C> listener) {
        fListener = listener;
    }
    
    public void childAdded(ITreeNode<C> child) {
        // No parent is passed: the first argument is always NO_RESULT, so only the child's element
        // reaches the listener.
        fListener.dataAdded(NoResult.NO_RESULT, child.getElement());
    }
    
    public void childRemoved(ITreeNode<C> child) {
        fListener.dataRemoved(NoResult.NO_RESULT, child.getElement());
    }
}
