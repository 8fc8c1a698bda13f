/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

/**
 * A set without a defined order.
 */
public interface IUnOrderedSet<T> extends ICollection<T> {

	/**
	 * @return some element of the set (the first one its iteration gives)
	 * @throws java.util.NoSuchElementException if the set is empty
	 */
	T getFirst();
}
