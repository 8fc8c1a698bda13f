/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ch.dalbenex.util.IMergeable;

/**
 * A map from keys to lists of values. Keys and values keep the order in which they were added.
 */
public class MultiMapOrdered<K, V> implements IMultiMapOrdered<K, V> {

	private final Map<K, List<V>> fMap = new LinkedHashMap<>();

	public MultiMapOrdered() {
	}

	/**
	 * @return a map with the one value under the key
	 */
	public static <K, V> MultiMapOrdered<K, V> singleton(K key, V value) {
		MultiMapOrdered<K, V> map = new MultiMapOrdered<>();
		map.putAtEnd(key, value);
		return map;
	}

	/**
	 * @return a map with each of the values under the key. Overloads {@link #singleton(Object, Object)} for
	 *         mergeable lists of values, which are taken apart; other iterables stay one value.
	 */
	public static <K, V, L extends Iterable<? extends V> & IMergeable<?>> MultiMapOrdered<K, V> singleton(K key, L values) {
		MultiMapOrdered<K, V> map = new MultiMapOrdered<>();
		for (V value : values) {
			map.putAtEnd(key, value);
		}
		return map;
	}

	/**
	 * Adds the value at the end of the key's values, unless it is there already.
	 *
	 * @return whether it was added
	 */
	public boolean put(K key, V value) {
		List<V> values = fMap.computeIfAbsent(key, k -> new ArrayList<>());
		if (values.contains(value)) {
			return false;
		}
		return values.add(value);
	}

	/**
	 * Appends the value at the end of the key's values, also when it is there already.
	 */
	public void putAtEnd(K key, V value) {
		fMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}

	public Iterable<K> keyIterable() {
		return Collections.unmodifiableSet(fMap.keySet());
	}

	/**
	 * @return the values of the key, in order; empty if there are none
	 */
	public List<V> get(K key) {
		List<V> values = fMap.get(key);
		return values == null ? Collections.<V>emptyList() : Collections.unmodifiableList(values);
	}

	@Override
	public String toString() {
		return fMap.toString();
	}
}
