/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: keeps dependencies up to date. */
package ch.dalbenex.core.dependency;

/** Keeps the registered dependencies of sessions and executors up to date with the pool. */
public interface IDependencyUpdater {
	// the implementations define the tracking
}
