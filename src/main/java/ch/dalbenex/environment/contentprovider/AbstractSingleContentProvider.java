/*
 * Base for providers whose context maps to a single value. It keeps the change listeners, and
 * notifyChanged hands a context and its new data to each listener in turn. Clients must remove
 * their listener handles before dispose, which asserts that none remain.
 */
package ch.dalbenex.environment.contentprovider;

import ch.dalbenex.ui.widget.contentprovider.ISingleContentChangeListener;
import ch.dalbenex.ui.widget.contentprovider.ISingleContentProvider;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.listener.ListenerList;

/**
 * An abstract impl of {@link ISingleContentProvider}.
 * 
 */
public abstract class AbstractSingleContentProvider<C, D> implements ISingleContentProvider<C, D> {

    private final ListenerList<ISingleContentChangeListener<? super C, ? super D>> fListeners = new ListenerList<ISingleContentChangeListener<? super C, ? super D>>();

    public IListenerHandle addContentChangeListener(ISingleContentChangeListener<? super C, ? super D> listener) {
        return fListeners.add(listener);
    }

    public void dispose() {
        Assert.assertTrue("Not all listeners removed from content provider.", fListeners.isEmpty());
    }

    protected void notifyChanged(C context, D data) {
        for (ISingleContentChangeListener<? super C, ? super D> listener : fListeners) {
            listener.dataChanged(context, data);
        }
    }
}
