/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: gives the current classes of a scope. */
package ch.dalbenex.core.classloader;

/** The observer of the classes of a scope, which the pool holds with the scope; the stand-in's pool asks it nothing. */
public interface IClassProviderObserver {
	// the plug-in uses the type only
}
