/*
 * Uses each tree node itself as the element the viewer holds and the node's parent as its parent
 * element, through one shared INSTANCE.
 */
package ch.dalbenex.environment.treeviewer;

public class TreeNodeViewerElementProvider implements TreeViewerManipulator.IViewerElementProvider<ITreeNode<?>> {

    protected TreeNodeViewerElementProvider() {
    }

    public Object getParentViewerElement(ITreeNode<?> element) {
        return element.getParent();
    }

    public Object getViewerElement(ITreeNode<?> element) {
        return element;
    }
    
    public static final TreeNodeViewerElementProvider INSTANCE = new TreeNodeViewerElementProvider();
}
