/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

import java.util.Map;

/**
 * The library's map type; a plain {@link Map}.
 */
public interface IMap<K, V> extends Map<K, V> {
}
