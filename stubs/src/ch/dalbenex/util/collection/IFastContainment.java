/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

/**
 * A collection whose {@link #contains(Object)} takes constant time.
 */
public interface IFastContainment<T> extends ICollection<T> {
}
