/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: runs read jobs on a snapshot with a result cache. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.cache.ReadJobCache;
import ch.dalbenex.core.job.AbstractReadJob;
import ch.dalbenex.core.job.ReadJobCheckForNull;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.select.ISelectable;

import java.util.function.Function;

import javax.annotation.CheckForNull;

/**
 * Runs read jobs on a snapshot; the results of cacheable jobs are kept in the cache for that snapshot.
 */
final class SessionReads {

	private SessionReads() {
		// static only
	}

	static <T> T execute(ReadJobNonNull<T> job, IImmutableResourcePool snapshot, ReadJobCache cache) {
		return cached(job, job::executeOn, snapshot, cache);
	}

	@CheckForNull
	static <T> T execute(ReadJobCheckForNull<T> job, IImmutableResourcePool snapshot, ReadJobCache cache) {
		return cached(job, job::executeOn, snapshot, cache);
	}

	/**
	 * @param run
	 *           runs the job on a view: its executeOn
	 */
	@CheckForNull
	static <T> T cached(AbstractReadJob job, Function<ISelectable, T> run, IImmutableResourcePool snapshot, ReadJobCache cache) {
		if (!job.isCacheable()) {
			return run.apply(snapshot);
		}
		@SuppressWarnings("unchecked")
		final T cached = (T) cache.get(job, snapshot);
		if (cached != null) {
			return cached;
		}
		final T result = run.apply(snapshot);
		if (result != null) {
			cache.put(job, snapshot, result);
		}
		return result;
	}
}
