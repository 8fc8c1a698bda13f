/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.filter;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A lazy view of the elements of an iterable that a filter includes.
 */
public class FilteredIterable<T> implements Iterable<T> {

	private final Iterable<T> fElements;
	private final IFilter<? super T> fFilter;

	public FilteredIterable(Iterable<T> elements, IFilter<? super T> filter) {
		fElements = elements;
		fFilter = filter;
	}

	@Override
	public Iterator<T> iterator() {
		final Iterator<T> it = fElements.iterator();
		return new Iterator<T>() {

			private T fNext;
			private boolean fHasNext;

			@Override
			public boolean hasNext() {
				while (!fHasNext && it.hasNext()) {
					T candidate = it.next();
					if (fFilter.include(candidate)) {
						fNext = candidate;
						fHasNext = true;
					}
				}
				return fHasNext;
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				fHasNext = false;
				T result = fNext;
				fNext = null;
				return result;
			}
		};
	}
}
