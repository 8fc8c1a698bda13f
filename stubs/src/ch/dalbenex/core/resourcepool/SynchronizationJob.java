/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a write job that loads files into the pool. */
package ch.dalbenex.core.resourcepool;

import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.undo.GlobalEditContext;
import ch.dalbenex.core.undo.IEditContext;

/**
 * A write job that brings the pool in line with the files (see {@link ResourcePool#executeSynchronizationJob}). It may
 * change read-only scopes, and its changes are no unsaved changes of an editor. The result tells whether the pool
 * changed.
 */
public abstract class SynchronizationJob extends WriteJob<Boolean> {

	public SynchronizationJob() {
		super("Synchronize with files");
	}

	/** @return the edit context the loaded content belongs to; global unless overridden */
	public IEditContext getEditContext() {
		return GlobalEditContext.DEFAULT;
	}
}
