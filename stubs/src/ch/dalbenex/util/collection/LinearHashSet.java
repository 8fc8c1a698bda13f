/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

import java.util.HashSet;

/**
 * A hash set for many small elements; here a {@link HashSet}.
 */
public class LinearHashSet<T> extends HashSet<T> implements IUnOrderedSet<T>, IFastContainment<T> {

	private static final long serialVersionUID = 1L;

	public LinearHashSet() {
	}

	/**
	 * @return whether the set changed
	 */
	public boolean addAll(Iterable<? extends T> elements) {
		boolean changed = false;
		for (T element : elements) {
			changed |= add(element);
		}
		return changed;
	}

	@Override
	public T getFirst() {
		return iterator().next();
	}
}
