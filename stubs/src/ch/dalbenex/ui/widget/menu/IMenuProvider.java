/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.menu;

import ch.dalbenex.ui.widget.util.IActionProvider;

import org.eclipse.jface.action.IMenuManager;

/** Fills a context menu each time it is about to show. */
public interface IMenuProvider {

	/**
	 * @param menu
	 *           the emptied menu
	 * @param actionProvider
	 *           the actions of the part the menu belongs to
	 */
	void fillMenu(IMenuManager menu, IActionProvider actionProvider);
}
