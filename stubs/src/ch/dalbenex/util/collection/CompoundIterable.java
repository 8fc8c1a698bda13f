/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over several iterables one after the other (a lazy view).
 */
public class CompoundIterable<T> implements Iterable<T> {

	private final Iterable<? extends Iterable<? extends T>> fParts;

	public CompoundIterable(Iterable<? extends Iterable<? extends T>> parts) {
		fParts = parts;
	}

	@SafeVarargs
	public static <T> CompoundIterable<T> create(Iterable<? extends T>... parts) {
		return new CompoundIterable<>(Arrays.asList(parts));
	}

	@Override
	public Iterator<T> iterator() {
		final Iterator<? extends Iterable<? extends T>> itParts = fParts.iterator();
		return new Iterator<T>() {

			private Iterator<? extends T> fCurrent = Collections.emptyIterator();

			@Override
			public boolean hasNext() {
				while (!fCurrent.hasNext()) {
					if (!itParts.hasNext()) {
						return false;
					}
					fCurrent = itParts.next().iterator();
				}
				return true;
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return fCurrent.next();
			}
		};
	}
}
