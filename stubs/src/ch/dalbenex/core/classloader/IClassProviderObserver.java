/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: gives the current classes of a scope. */
package ch.dalbenex.core.classloader;

/** Gives the class provider that is current for a scope (it changes when the scope's classes are rebuilt). */
public interface IClassProviderObserver {

	IClassProvider getClassProvider();
}
