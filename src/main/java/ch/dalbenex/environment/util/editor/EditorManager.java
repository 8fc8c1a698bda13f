/*
 * Watches a workbench window's part service on behalf of editors. addEditorListener wraps a
 * listener in a FilteredPartListener that lets through only editor parts the given filter accepts,
 * and returns a handle that unregisters that wrapper. getActiveEditor applies the same kind of
 * filter to the currently active part.
 */
package ch.dalbenex.environment.util.editor;

import ch.dalbenex.util.filter.IFilter;
import ch.dalbenex.util.listener.IListenerHandle;

import javax.annotation.CheckForNull;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;

public class EditorManager {
private final IPartService fPartService;

public EditorManager(IWorkbenchWindow workbenchWindow) {
	fPartService = workbenchWindow.getPartService();
}

public IListenerHandle addEditorListener(final IPartListener2 pListener, final IFilter<IEditorPart> pFilter) {
	final FilteredPartListener lFilteredPartListener = new FilteredPartListener(pListener, new IFilter<IWorkbenchPartReference>() {
		public boolean include(IWorkbenchPartReference pElement) {
			// getPart(false) leaves parts that are not yet created as null; null and non-editor
			// parts are rejected.
			final IWorkbenchPart lEditorPart = pElement.getPart(false);
			if (lEditorPart instanceof IEditorPart) {
				return pFilter.include((IEditorPart) lEditorPart);
			} else {
				return false;
			}
		}});
	fPartService.addPartListener(lFilteredPartListener);
	return new IListenerHandle() {
		public void remove() {
			// The wrapper, not pListener, was registered, so the wrapper is what must be removed.
			fPartService.removePartListener(lFilteredPartListener);
		}};

}

@CheckForNull
public IEditorPart getActiveEditor(IFilter<IEditorPart> pEditorFilter) {
	IWorkbenchPart lPart = fPartService.getActivePart();
	if (!(lPart instanceof IEditorPart)) {
		return null;
	}
	IEditorPart lEditor = (IEditorPart) lPart;
	// Returns null when the active part is not an editor or the filter rejects it.
	return pEditorFilter.include(lEditor) ? lEditor : null;
}
}
