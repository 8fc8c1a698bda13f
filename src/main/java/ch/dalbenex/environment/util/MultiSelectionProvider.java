/*
 * Presents one selection to listeners while a stack of source providers take turns driving it.
 * Only the most recently set source is linked both ways with an internal SimpleSelectionProvider;
 * earlier ones are detached until the newer ones go away. setOverwrite suspends the current top
 * link, connects the new provider, copies its selection and pushes the link. Removing the returned
 * handle unlinks it and, if it was on top, reconnects the next one down or clears the selection to
 * empty. Selection, listener, equals, hashCode and toString calls are all delegated to the
 * internal provider.
 */
package ch.dalbenex.environment.util;

import ch.dalbenex.util.collection.CollectionUtil;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class MultiSelectionProvider implements IMultiSelectionProvider {
    private final SimpleSelectionProvider fSelectionProvider = new SimpleSelectionProvider();

    /**
     * Links are kept in push order; only the last entry is connected, and the others are
     * suspended.
     */
    private List<IRestorableListenerHandle> fHandles = new ArrayList<>();

    @Override
    public IListenerHandle setOverwrite(final ISelectionProvider selectionProvider) {

        return setOverwrite(selectionProvider, true);
    }

    @Override
    public IListenerHandle setOverwrite(final ISelectionProvider selectionProvider, final boolean notifySelectionChange) {
        // Detaching the current top keeps a single source linked at a time; it is re-added when
        // the newer handle is removed.
        IRestorableListenerHandle handleToSuspend = CollectionUtil.lastOrNull(fHandles);

        if (handleToSuspend != null) {
            handleToSuspend.remove();
        }

        final IRestorableListenerHandle handle = new IRestorableListenerHandle() {

            IRestorableListenerHandle fParent;

            {
                // The instance initializer links both directions as soon as the handle is
                // constructed, because connectSelectionProviders attaches its listeners before
                // returning.
                this.fParent = connectSelectionProviders(selectionProvider, fSelectionProvider);
            }

            @Override
            public void remove() {
                fParent.remove();
            }

            @Override
            public void add() {
                fParent.add();
                // After reconnecting, the source's current selection is copied in, since it may
                // have changed while the link was suspended.
                fSelectionProvider.setSelection(selectionProvider.getSelection(), notifySelectionChange);

            }
        };

        fSelectionProvider.setSelection(selectionProvider.getSelection(), notifySelectionChange);

        fHandles.add(handle);

        return new IListenerHandle() {

            @Override
            public void remove() {
                // Read before removal, to tell whether the removed link was the active one. With
                // links A, B and C, removing B only drops it from the list, while removing C
                // re-adds B and copies B's selection.
                IRestorableListenerHandle lastHandle = CollectionUtil.lastOrNull(fHandles);

                handle.remove();
                fHandles.remove(handle);

                if (lastHandle == handle) {
                    IRestorableListenerHandle handleToReactivate = CollectionUtil.lastOrNull(fHandles);

                    if (handleToReactivate != null) {
                        handleToReactivate.add();
                    }
                    else {
                        // With no source left, the shared selection is reset to empty.
                        fSelectionProvider.setSelection(StructuredSelection.EMPTY, notifySelectionChange);

                    }
                }

            }
        };

    }

    /**
     * The returned handle is already attached: changes in provider1 are pushed into provider2 and
     * changes in provider2 into provider1. add and remove can toggle that link repeatedly.
     */
    public static IRestorableListenerHandle connectSelectionProviders(final ISelectionProvider provider1,
            final ISelectionProvider provider2) {

        final ISelectionChangedListener selectionListener1 = createDelegationSelectionListener(provider2);
        final ISelectionChangedListener selectionListener2 = createDelegationSelectionListener(provider1);

        IRestorableListenerHandle handle = new IRestorableListenerHandle() {

            @Override
            public void add() {
                provider1.addSelectionChangedListener(selectionListener1);
                provider2.addSelectionChangedListener(selectionListener2);
            }

            @Override
            public void remove() {
                provider1.removeSelectionChangedListener(selectionListener1);
                provider2.removeSelectionChangedListener(selectionListener2);
            }

        };
        handle.add();

        return handle;
    }

    /**
     * Forwards each selection change event to the given provider through setSelection, without
     * comparing it to the provider's current value.
     */
    public static ISelectionChangedListener createDelegationSelectionListener(final ISelectionProvider provider) {
        return new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                provider.setSelection(event.getSelection());
            }
        };
    }

    /**
     * add a listener which listens on the last selection
     */
    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        fSelectionProvider.addSelectionChangedListener(listener);

    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        fSelectionProvider.removeSelectionChangedListener(listener);
    }

    @Override
    public ISelection getSelection() {
        return fSelectionProvider.getSelection();
    }

    @Override
    public int hashCode() {
        return fSelectionProvider.hashCode();
    }

    @Override
    public void setSelection(ISelection selection) {
        fSelectionProvider.setSelection(selection);
    }

    @Override
    public void setSelection(ISelection selection, boolean notify) {
        fSelectionProvider.setSelection(selection, notify);
    }

    @Override
    public boolean equals(Object obj) {
        return fSelectionProvider.equals(obj);
    }

    @Override
    public String toString() {
        return fSelectionProvider.toString();
    }

    public void addPostSelectionChangedListener(ISelectionChangedListener listener) {
        fSelectionProvider.addPostSelectionChangedListener(listener);
    }

    public void removePostSelectionChangedListener(ISelectionChangedListener listener) {
        fSelectionProvider.removePostSelectionChangedListener(listener);
    }

    /**
     * A listener handle that can be re-added after it was removed.
     */
    private interface IRestorableListenerHandle extends IListenerHandle {
        void add();
    }

}
