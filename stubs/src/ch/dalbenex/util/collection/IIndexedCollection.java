/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

/**
 * A collection whose elements are reached by position.
 */
public interface IIndexedCollection<T> extends ICollection<T> {

	T get(int index);
}
