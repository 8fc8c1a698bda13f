package ch.dalbenex.environment.util;

import ch.dalbenex.util.listener.IListenerHandle;

import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;

public interface IMultiSelectionProvider extends IPostSelectionProvider {

	IListenerHandle setOverwrite(ISelectionProvider selectionProvider);

	IListenerHandle setOverwrite(ISelectionProvider selectionProvider,
			boolean overwriteDefaultSelectionProviders);

	/**
	 * Sets the current selection for this viewer.
	 * @param selection the new selection
	 * @param reveal <code>true</code> if the selection is to be revealed
	 */
	void setSelection(final ISelection selection, final boolean reveal);
			
}
