/*
 * Base for content providers that keeps the change listeners and turns data changes into
 * per-element added and removed notifications. Subclasses call notifyAdded and notifyRemoved
 * directly, or call notifyDiff, which runs ListDiffer over the old and new data and maps each
 * resulting operation onto those two calls. Clients register through addContentChangeListener and
 * must remove their handles before dispose, which asserts that the list is empty.
 */
package ch.dalbenex.environment.contentprovider;

import ch.dalbenex.ui.widget.contentprovider.IContentChangeListener;
import ch.dalbenex.ui.widget.contentprovider.IContentProvider;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.collection.IIndexedCollection;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.listener.ListenerList;

/**
 * An abstract impl of {@link IContentProvider}.
 * 
 */
public abstract class AbstractContentProvider<C, D> implements IContentProvider<C, D> {

    private final ListenerList<IContentChangeListener<? super C, ? super D>> fListeners = new ListenerList<IContentChangeListener<? super C, ? super D>>();

    @Override
    public IListenerHandle addContentChangeListener(IContentChangeListener<? super C, ? super D> listener) {
        return fListeners.add(listener);
    }

    @Override
    public void dispose() {
        // Fails if any handle from addContentChangeListener is still registered, so every client
        // must remove its handle before the provider is disposed.
        Assert.assertTrue("Not all listeners removed from content provider.", fListeners.isEmpty());
    }

    /**
     * Notify the difference between the old and the new data of a context.
     * <p>
     * The listeners are notified about removed and added elements (optimal for
     * a nice animated update of trees)
     * </p>
     * 
     * @param context
     * @param oldData
     * @param newData
     */
    protected void notifyDiff(final C context, IIndexedCollection<D> oldData, IIndexedCollection<D> newData) {
        OperationList.IOperationVisitor<D> visitor = new OperationList.IOperationVisitor<D>() {

            public void visit(OperationList.InsertOperation<D> op) {
                notifyAdded(context, op.getElement());
            }

            public void visit(OperationList.RemoveOperation<D> op) {
                notifyRemoved(context, op.getElement());
            }

            // A replacement is reported as a removal of the old element followed by an addition of
            // the new one, because listeners only know these two events.
            public void visit(OperationList.ReplaceOperation<D> op) {
                notifyRemoved(context, op.getOldElement());
                notifyAdded(context, op.getNewElement());
            }

            // A moved element is reported as removed and then added again, so a listener such as a
            // tree repositions it.
            public void visit(OperationList.MoveOperation<D> op) {
                notifyRemoved(context, op.getElement());
                notifyAdded(context, op.getElement());
            }
        };


        OperationList<D> operationList = ListDiffer.diff(oldData, newData);

        // Operations are visited in list order, so listeners get the notifications in the order
        // ListDiffer produced them.
        for (OperationList.Operation<D> op : operationList.getOperations()) {
            op.accept(visitor);
        }
    }

    protected void notifyAdded(C context, D data) {
        for (IContentChangeListener<? super C, ? super D> listener : fListeners) {
            listener.dataAdded(context, data);
        }
    }

    protected void notifyRemoved(C context, D data) {
        for (IContentChangeListener<? super C, ? super D> listener : fListeners) {
            listener.dataRemoved(context, data);
        }
    }
}
