/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.util;

/**
 * Gives the actions of a part by id (e.g. the global actions copy, paste, delete of
 * {@link org.eclipse.ui.actions.ActionFactory}), for the menus of the part.
 */
public interface IActionProvider {
	// the plug-in uses the type only
}
