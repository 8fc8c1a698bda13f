/*
 * Holds one selection. setSelection replaces it and, unless asked not to, fires a single event to
 * the plain listeners first and then to the post-selection listeners, so post listeners get no
 * delay. A null selection is stored as the empty selection, so getSelection never returns null.
 */
package ch.dalbenex.environment.util;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Selection provider that only holds a selection and tells its listeners when it is set.
 * <p>
 * Setting a selection equal to the current one notifies nobody; this ends the echo when two providers are
 * connected to each other (see {@link MultiSelectionProvider#connectSelectionProviders}).
 */
public class SimpleSelectionProvider implements IPostSelectionProvider {

	/**
	 * Iterating a ListenerList walks a snapshot, so a listener may add or remove listeners while
	 * it is being notified.
	 */
	private final ListenerList<ISelectionChangedListener>	fSelectionListeners		= new ListenerList<>();
	private final ListenerList<ISelectionChangedListener>	fPostSelectionListeners	= new ListenerList<>();

	private ISelection										fSelection				= StructuredSelection.EMPTY;

	@Override
	public ISelection getSelection() {
		return fSelection;
	}

	@Override
	public void setSelection(final ISelection selection) {
		setSelection(selection, true);
	}

	public void setSelection(final ISelection selection, final boolean notify) {
		final ISelection newSelection = selection == null ? StructuredSelection.EMPTY : selection;
		// Equality, not identity: a new but equal selection is a no-op and notifies nobody.
		if (newSelection.equals(fSelection)) {
			return;
		}
		fSelection = newSelection;
		// With notify false the value still changes, so a later equal selection is ignored even
		// though no listener heard of this one.
		if (!notify) {
			return;
		}
		final SelectionChangedEvent event = new SelectionChangedEvent(this, newSelection);
		for (final ISelectionChangedListener listener : fSelectionListeners) {
			listener.selectionChanged(event);
		}
		for (final ISelectionChangedListener listener : fPostSelectionListeners) {
			listener.selectionChanged(event);
		}
	}

	@Override
	public void addSelectionChangedListener(final ISelectionChangedListener listener) {
		fSelectionListeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
		fSelectionListeners.remove(listener);
	}

	@Override
	public void addPostSelectionChangedListener(final ISelectionChangedListener listener) {
		fPostSelectionListeners.add(listener);
	}

	@Override
	public void removePostSelectionChangedListener(final ISelectionChangedListener listener) {
		fPostSelectionListeners.remove(listener);
	}
}
