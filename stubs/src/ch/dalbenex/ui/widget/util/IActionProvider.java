/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.util;

import javax.annotation.CheckForNull;

import org.eclipse.jface.action.IAction;

/**
 * Gives the actions of a part by id (e.g. the global actions copy, paste, delete of
 * {@link org.eclipse.ui.actions.ActionFactory}), for the menus of the part.
 */
public interface IActionProvider {

	/** @return the action of that id, or null if the part has none */
	@CheckForNull
	IAction getAction(String actionId);
}
