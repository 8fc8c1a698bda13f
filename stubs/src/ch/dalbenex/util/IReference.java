/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

/**
 * Gives access to a value.
 */
public interface IReference<T> {

	T get();
}
