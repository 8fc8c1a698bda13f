/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map from keys to sets of values. A key is present as long as it has values.
 */
public class MultiMapUnOrdered<K, V> {

	private final Map<K, Set<V>> fMap = new LinkedHashMap<>();

	public MultiMapUnOrdered() {
	}

	/**
	 * @return whether the value was not yet there
	 */
	public boolean put(K key, V value) {
		return fMap.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(value);
	}

	public void putAll(K key, Iterable<? extends V> values) {
		for (V value : values) {
			put(key, value);
		}
	}

	/**
	 * @return the values of the key, an unmodifiable view (empty if there are none); copy it before changing
	 *         the values of that key
	 */
	public Collection<V> get(K key) {
		Set<V> values = fMap.get(key);
		return values == null ? Collections.<V>emptySet() : Collections.unmodifiableSet(values);
	}

	public boolean contains(K key, V value) {
		Set<V> values = fMap.get(key);
		return values != null && values.contains(value);
	}

	/**
	 * Removes the key with all its values.
	 *
	 * @return whether the key was there
	 */
	public boolean remove(K key) {
		return fMap.remove(key) != null;
	}

	/**
	 * @return whether the value was there
	 */
	public boolean remove(K key, V value) {
		Set<V> values = fMap.get(key);
		if (values == null || !values.remove(value)) {
			return false;
		}
		if (values.isEmpty()) {
			fMap.remove(key);
		}
		return true;
	}

	/**
	 * Removes the given values of the key.
	 */
	public void removeAll(K key, Iterable<?> values) {
		Set<V> existing = fMap.get(key);
		if (existing == null) {
			return;
		}
		for (Object value : values) {
			existing.remove(value);
		}
		if (existing.isEmpty()) {
			fMap.remove(key);
		}
	}

	public void clear() {
		fMap.clear();
	}

	public int numberOfKeys() {
		return fMap.size();
	}

	/**
	 * @return the keys, an unmodifiable view
	 */
	public Iterable<K> keyIterable() {
		return Collections.unmodifiableSet(fMap.keySet());
	}

	/**
	 * @return a copy of the keys, so that the map can be changed while iterating it
	 */
	public Set<K> keySet() {
		return new LinkedHashSet<>(fMap.keySet());
	}

	@Override
	public String toString() {
		return fMap.toString();
	}
}
