/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

/**
 * A map from keys to lists of values; keys keep the order in which they were added.
 */
public interface IMultiMapOrdered<K, V> {
	// the plug-in uses the type only
}
