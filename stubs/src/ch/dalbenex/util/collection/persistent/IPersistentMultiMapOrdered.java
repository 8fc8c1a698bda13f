/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection.persistent;

/**
 * A map from keys to ordered values that is never changed: {@link #put} gives a new map.
 */
public interface IPersistentMultiMapOrdered<K, V> {

	/**
	 * @return a new map that has the value added at the end of the key's values; this map stays as it is
	 */
	IPersistentMultiMapOrdered<K, V> put(K key, V value);

	/**
	 * @return the values of the key in the order they were put; empty if there are none
	 */
	Iterable<V> get(Object key);
}
