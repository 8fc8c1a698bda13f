/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

import java.util.List;

/**
 * A map from keys to lists of values; keys keep the order in which they were added.
 */
public interface IMultiMapOrdered<K, V> {

	Iterable<K> keyIterable();

	/**
	 * @return the values of the key, in order; empty if there are none
	 */
	List<V> get(K key);

	boolean isEmpty();
}
