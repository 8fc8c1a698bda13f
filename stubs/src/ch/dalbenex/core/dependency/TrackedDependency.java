/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a dependency that can be watched. */
package ch.dalbenex.core.dependency;

import ch.dalbenex.util.listener.IListenerHandle;

/**
 * The dependencies of the stand-in: each can be watched. Tracking is coarse: a dependency changes with the first
 * change of the pool its {@link DependencyTracking} updater hears of after it was made.
 */
abstract class TrackedDependency implements IDependency {

	/**
	 * Runs the runnable once, at the first change of the dependency.
	 * 
	 * @return the handle that stops watching
	 */
	abstract IListenerHandle watch(Runnable onChange);

	/** Watches the dependency if it is one of the stand-in's; other dependencies never change. */
	static IListenerHandle watch(IDependency dependency, Runnable onChange) {
		if (dependency instanceof TrackedDependency) {
			return ((TrackedDependency) dependency).watch(onChange);
		}
		return IListenerHandle.DUMMY;
	}
}
