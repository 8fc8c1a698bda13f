/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.filter;

/**
 * Decides which elements to keep.
 */
public interface IFilter<T> {

	boolean include(T element);
}
