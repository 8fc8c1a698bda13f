/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: runs write jobs. */
package ch.dalbenex.core.job;

import ch.dalbenex.core.index.IIndex;
import ch.dalbenex.core.index.IIndexChange;

import javax.annotation.CheckForNull;

/**
 * Runs read jobs and write jobs (each write job in a transaction of its own).
 */
public interface IWriteJobExecutor extends IReadJobExecutor {

	@CheckForNull
	<T> T execute(WriteJob<T> job);

	/** Replaces the index of the pool (keyed by its index interface) and announces the change. */
	<C extends IIndexChange> void updateIndex(IIndex<C> index, C change);
}
