/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: what a session runs its jobs against. */
package ch.dalbenex.core.resourcepool;

/**
 * Binds a session to the pool state its read jobs run on and to the stack of dependency collectors of nested jobs.
 */
public interface IJobExecutionContextBinding {

	/** @return false once the binding may no longer be used */
	boolean isValid();

	/** @return the pool (snapshot) read jobs run on now */
	IResourcePool getResourcePool();

	DependencyCollectorStack getDependencyCollectorStack();
}
