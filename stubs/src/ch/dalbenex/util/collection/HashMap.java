/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

/**
 * {@link java.util.HashMap} as an {@link IMap}.
 */
public class HashMap<K, V> extends java.util.HashMap<K, V> implements IMap<K, V> {

	private static final long serialVersionUID = 1L;

	public HashMap() {
	}
}
