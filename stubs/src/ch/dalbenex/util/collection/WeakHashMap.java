/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

/**
 * {@link java.util.WeakHashMap} as an {@link IMap}.
 */
public class WeakHashMap<K, V> extends java.util.WeakHashMap<K, V> implements IMap<K, V> {

	public WeakHashMap() {
	}
}
