/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection.immutable;

import java.util.Collections;

import ch.dalbenex.util.collection.IOrderedSet;
import ch.dalbenex.util.collection.IUnOrderedSet;

/**
 * Creates sets that cannot be changed.
 */
public final class ImmutableCollections {

	private ImmutableCollections() {
	}

	/**
	 * @return an ordered set of the elements (duplicates dropped), as a copy that cannot be changed
	 */
	public static <T> IOrderedSet<T> asOrderedSet(Iterable<? extends T> elements) {
		return new ImmutableOrderedSet<>(elements);
	}

	public static <T> IImmutableUnOrderedSet<T> emptyUnOrderedSet() {
		return ImmutableUnOrderedSet.empty();
	}

	public static <T> IUnOrderedSet<T> asUnOrderedSet(T element) {
		return new ImmutableUnOrderedSet<>(Collections.singletonList(element));
	}

	public static <T> IUnOrderedSet<T> asUnOrderedSet(Iterable<? extends T> elements) {
		return new ImmutableUnOrderedSet<>(elements);
	}

	private static final class ImmutableOrderedSet<T> extends ImmutableSet<T> implements IOrderedSet<T> {

		ImmutableOrderedSet(Iterable<? extends T> elements) {
			super(elements);
		}
	}
}
