/*
 * Adds and removes elements in a JFace tree viewer, using a provider to turn each element into the
 * object the viewer holds and into that object's parent. add inserts the translated element under
 * the parent the provider returns, and remove detaches the translated element. Both use the same
 * translation, so they address the same viewer object.
 */
package ch.dalbenex.environment.treeviewer;

import ch.dalbenex.ui.widget.viewer.AbstractViewerManipulator;

import javax.annotation.CheckForNull;

import org.eclipse.jface.viewers.AbstractTreeViewer;

public final class TreeViewerManipulator<E> extends AbstractViewerManipulator<E> {
    
    private final AbstractTreeViewer fTreeViewer;
    private final IViewerElementProvider<E> fViewerElementProvider;

    public TreeViewerManipulator(AbstractTreeViewer treeViewer, IViewerElementProvider<E> parentProvider) {
        super(treeViewer);
        this.fTreeViewer = treeViewer;
        this.fViewerElementProvider = parentProvider;
    }
    
    /**
     * Both add and remove go through this method, so changing the provider changes which object
     * the viewer sees for both.
     */
    protected Object toViewer(E element) {
        return fViewerElementProvider.getViewerElement(element);
    }

    public void add(E element) {
        fTreeViewer.add(fViewerElementProvider.getParentViewerElement(element), toViewer(element));
    }

    public void remove(E element) {
        // Once the viewer's control is disposed there is nothing left to remove from, so the call
        // returns without touching the widget.
        if (fTreeViewer.getControl().isDisposed()) {
            return;
        }
        fTreeViewer.remove(toViewer(element));
    }
    
    public static <E> TreeViewerManipulator<E> create(AbstractTreeViewer treeViewer, IViewerElementProvider<E> parentProvider) {
        return new TreeViewerManipulator<E>(treeViewer, parentProvider);
    }
    
    public static interface IViewerElementProvider<E> {

        @CheckForNull
        public Object getParentViewerElement(E element);

        public Object getViewerElement(E element);
    }
}
