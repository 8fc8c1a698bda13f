/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears of full name changes. */
package ch.dalbenex.core.listener;

/** Hears that the full name (namespace and simple name) of a resource changed; the plug-in registers none. */
public interface IFullNameChangeListener {
	// the plug-in uses the type only
}
