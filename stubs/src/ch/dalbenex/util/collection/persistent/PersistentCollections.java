/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection.persistent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates persistent collections (each change gives a new collection; here by copying).
 */
public final class PersistentCollections {

	private static final PersistentMultiMapOrdered<Object, Object> EMPTY_MULTI_MAP_ORDERED = new PersistentMultiMapOrdered<>(
			Collections.emptyMap());

	private PersistentCollections() {
	}

	@SuppressWarnings("unchecked")
	public static <K, V> IPersistentMultiMapOrdered<K, V> emptyMultiMapOrdered() {
		return (IPersistentMultiMapOrdered<K, V>) EMPTY_MULTI_MAP_ORDERED;
	}

	private static final class PersistentMultiMapOrdered<K, V> implements IPersistentMultiMapOrdered<K, V> {

		private final Map<K, List<V>> fMap;

		PersistentMultiMapOrdered(Map<K, List<V>> map) {
			fMap = map;
		}

		@Override
		public IPersistentMultiMapOrdered<K, V> put(K key, V value) {
			Map<K, List<V>> map = new LinkedHashMap<>(fMap);
			List<V> values = new ArrayList<>(map.getOrDefault(key, Collections.<V>emptyList()));
			values.add(value);
			map.put(key, Collections.unmodifiableList(values));
			return new PersistentMultiMapOrdered<>(map);
		}

		@Override
		public Iterable<V> get(Object key) {
			List<V> values = fMap.get(key);
			return values == null ? Collections.<V>emptyList() : values;
		}

		@Override
		public String toString() {
			return fMap.toString();
		}
	}
}
