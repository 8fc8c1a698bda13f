/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: read job results shared by threads. */
package ch.dalbenex.core.cache;

import ch.dalbenex.core.resourcepool.IResourcePool;

import javax.annotation.CheckForNull;

/** A {@link ReadJobCache} for several threads. */
public class ConcurrentReadJobCache extends ReadJobCache {

	public ConcurrentReadJobCache(int maximumSize) {
		super(maximumSize);
	}

	@Override
	@CheckForNull
	public synchronized Object get(Object job, IResourcePool state) {
		return super.get(job, state);
	}

	@Override
	public synchronized void put(Object job, IResourcePool state, Object result) {
		super.put(job, state, result);
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

	/** Forgets all results. */
	public void dispose() {
		clear();
	}
}
