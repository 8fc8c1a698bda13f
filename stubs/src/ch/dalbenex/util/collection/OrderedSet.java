/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A set that keeps the order in which its elements were added.
 */
public class OrderedSet<T> extends LinkedHashSet<T> implements IOrderedSet<T> {

	private static final long serialVersionUID = 1L;

	public OrderedSet() {
	}

	public OrderedSet(Iterable<? extends T> elements) {
		for (T element : elements) {
			add(element);
		}
	}

	/**
	 * Replaces an element by another one at the same position. If the new element is already in the set, the old
	 * one is only removed.
	 *
	 * @return whether the old element was in the set
	 */
	public boolean replace(T oldElement, T newElement) {
		if (!contains(oldElement)) {
			return false;
		}
		List<T> elements = new ArrayList<>(this);
		clear();
		for (T element : elements) {
			add(element.equals(oldElement) ? newElement : element);
		}
		return true;
	}

	/**
	 * @return the elements in order, as an unmodifiable copy
	 */
	public List<T> asUnmodifiableList() {
		return Collections.unmodifiableList(new ArrayList<>(this));
	}
}
