/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.menu;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

/**
 * The context menu of an editor: the editor's menu provider fills it, and it is registered with the editor site so that
 * other bundles contribute to it for the editor's selection (filtered by a {@link FilteringMenuManager}).
 */
public class EditorContextMenuProvider implements IMenuProviderFactory {

	private final IEditorPart fEditor;

	private final ISelectionProvider fSelectionProvider;

	private final IMenuProvider fMenuProvider;

	private final boolean fIncludeEditorInput;

	/**
	 * @param includeEditorInput
	 *           whether contributions for the editor input are made too
	 */
	public <T extends ISelectionProvider & IEditorPart> EditorContextMenuProvider(T editor, IMenuProvider menuProvider,
			boolean includeEditorInput) {
		fEditor = editor;
		fSelectionProvider = editor;
		fMenuProvider = menuProvider;
		fIncludeEditorInput = includeEditorInput;
	}

	@Override
	public IMenuProvider createMenuProvider(MenuManager menuManager, Control control) {
		ISelectionProvider selectionProvider = fSelectionProvider;
		if (menuManager instanceof FilteringMenuManager) {
			selectionProvider = ((FilteringMenuManager) menuManager).filter(selectionProvider);
		}
		fEditor.getEditorSite().registerContextMenu(menuManager, selectionProvider, fIncludeEditorInput);
		return fMenuProvider;
	}
}
