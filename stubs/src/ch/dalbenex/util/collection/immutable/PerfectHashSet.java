/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection.immutable;

import java.util.Arrays;

import ch.dalbenex.util.collection.IFastContainment;

/**
 * A constant set with fast containment checks.
 */
public final class PerfectHashSet<T> extends ImmutableSet<T> implements IFastContainment<T> {

	private PerfectHashSet(Iterable<? extends T> elements) {
		super(elements);
	}

	@SafeVarargs
	public static <T> PerfectHashSet<T> create(T... elements) {
		return new PerfectHashSet<>(Arrays.asList(elements));
	}
}
