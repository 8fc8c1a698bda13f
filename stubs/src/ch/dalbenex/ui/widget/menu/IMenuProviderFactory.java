/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.menu;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;

/** Makes the menu provider of the context menu of a control. */
public interface IMenuProviderFactory {

	/**
	 * @param menuManager
	 *           the manager of the context menu
	 * @param control
	 *           the control the menu belongs to
	 */
	IMenuProvider createMenuProvider(MenuManager menuManager, Control control);
}
