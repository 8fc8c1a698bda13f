/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

/**
 * A set that keeps the order in which its elements were added.
 */
public interface IOrderedSet<T> extends IFastContainment<T> {
}
