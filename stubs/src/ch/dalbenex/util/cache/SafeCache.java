/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.cache;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * A thread-safe cache that computes the value of each key once, with {@link #uncachedGet(Object)}.
 */
public abstract class SafeCache<K, V> {

	private final Map<K, V> fValues = new HashMap<>();

	protected abstract V uncachedGet(K key);

	public synchronized V get(K key) {
		V value = fValues.get(key);
		if (value == null) {
			value = uncachedGet(key);
			fValues.put(key, value);
		}
		return value;
	}

	@CheckForNull
	public synchronized V getIfPresent(K key) {
		return fValues.get(key);
	}

	/**
	 * Forgets the value of the key; the next {@link #get(Object)} computes it again.
	 */
	public synchronized void clear(K key) {
		fValues.remove(key);
	}
}
