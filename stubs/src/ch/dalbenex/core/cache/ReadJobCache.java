/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the read job results of one session. */
package ch.dalbenex.core.cache;

import ch.dalbenex.core.resourcepool.IResourcePool;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * Keeps the results of cacheable read jobs (keyed by the job's equals/hashCode) for one state of the pool; the least
 * recently used results go first. A different state empties the cache. For one thread.
 */
public class ReadJobCache {

	private final int fMaximumSize;
	@CheckForNull
	private IResourcePool fState;
	private final LinkedHashMap<Object, Object> fResults = new LinkedHashMap<Object, Object>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
			return size() > fMaximumSize;
		}
	};

	public ReadJobCache(ISharedLRUListReadJobCache sharedCache) {
		this(sharedCache.getMaximumSize());
	}

	protected ReadJobCache(int maximumSize) {
		fMaximumSize = maximumSize;
	}

	/** @return the result of the job cached for the state, or null */
	@CheckForNull
	public Object get(Object job, IResourcePool state) {
		if (state != fState) {
			return null;
		}
		return fResults.get(job);
	}

	public void put(Object job, IResourcePool state, Object result) {
		if (state != fState) {
			fResults.clear();
			fState = state;
		}
		fResults.put(job, result);
	}

	public void clear() {
		fResults.clear();
		fState = null;
	}
}
