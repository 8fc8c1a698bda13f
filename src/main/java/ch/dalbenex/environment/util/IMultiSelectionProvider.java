package ch.dalbenex.environment.util;

import ch.dalbenex.util.listener.IListenerHandle;

import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;

public interface IMultiSelectionProvider extends IPostSelectionProvider {

	/**
	 * The returned handle can be passed to HandleDisposable to tie its removal to a widget's
	 * disposal.
	 */
	IListenerHandle setOverwrite(ISelectionProvider selectionProvider);

	IListenerHandle setOverwrite(ISelectionProvider selectionProvider,
			boolean notifySelectionChange);

	/**
	 * Sets the current selection for this viewer.
	 * @param selection the new selection
	 * @param notify <code>true</code> if the listeners are to be told
	 */
	void setSelection(final ISelection selection, final boolean notify);
			
}
