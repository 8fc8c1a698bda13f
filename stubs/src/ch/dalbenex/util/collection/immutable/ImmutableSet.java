/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection.immutable;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base of the immutable sets here: an unmodifiable copy of the elements, iterated in the order they were given.
 */
abstract class ImmutableSet<T> extends AbstractSet<T> {

	private final Set<T> fElements;

	ImmutableSet(Iterable<? extends T> elements) {
		Set<T> copy = new LinkedHashSet<>();
		for (T element : elements) {
			copy.add(element);
		}
		fElements = Collections.unmodifiableSet(copy);
	}

	@Override
	public Iterator<T> iterator() {
		return fElements.iterator();
	}

	@Override
	public int size() {
		return fElements.size();
	}

	@Override
	public boolean contains(Object o) {
		return fElements.contains(o);
	}

	public T getFirst() {
		return fElements.iterator().next();
	}
}
