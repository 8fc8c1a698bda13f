/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection.immutable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ch.dalbenex.util.collection.IFastContainment;

/**
 * An unordered set that cannot be changed; made with a {@link Builder}.
 */
public final class ImmutableUnOrderedSet<T> extends ImmutableSet<T> implements IImmutableUnOrderedSet<T>, IFastContainment<T> {

	private static final ImmutableUnOrderedSet<Object> EMPTY = new ImmutableUnOrderedSet<>(Collections.emptyList());

	ImmutableUnOrderedSet(Iterable<? extends T> elements) {
		super(elements);
	}

	@SuppressWarnings("unchecked")
	static <T> ImmutableUnOrderedSet<T> empty() {
		return (ImmutableUnOrderedSet<T>) EMPTY;
	}

	public static <T> Builder<T> buildUnOrderedSet() {
		return new Builder<>();
	}

	/**
	 * Collects elements; {@link #createCollection()} makes a set of them and starts over empty.
	 */
	public static final class Builder<T> {

		private List<T> fElements = new ArrayList<>();

		Builder() {
		}

		public Builder<T> add(T element) {
			fElements.add(element);
			return this;
		}

		public Builder<T> addAll(Iterable<? extends T> elements) {
			for (T element : elements) {
				fElements.add(element);
			}
			return this;
		}

		/**
		 * @return the set of the elements added since the last call; the builder is empty again afterwards
		 */
		public IImmutableUnOrderedSet<T> createCollection() {
			List<T> elements = fElements;
			fElements = new ArrayList<>();
			return elements.isEmpty() ? ImmutableUnOrderedSet.<T>empty() : new ImmutableUnOrderedSet<>(elements);
		}
	}
}
