/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A map that keeps the order in which its keys were added.
 */
public class OrderedMap<K, V> extends LinkedHashMap<K, V> implements IMap<K, V> {

	private static final long serialVersionUID = 1L;

	public OrderedMap() {
	}

	public Iterable<K> keyIterable() {
		return Collections.unmodifiableSet(keySet());
	}

	/**
	 * @return the values in key order; a copy, not a view of the map
	 */
	@Override
	public List<V> values() {
		return Collections.unmodifiableList(new ArrayList<>(super.values()));
	}
}
