/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

import java.util.Objects;

/**
 * Compound map keys, compared by value.
 */
public final class MultiKey {

	private MultiKey() {
	}

	public static final class MultiKey2<A, B> {

		private final A fFirst;
		private final B fSecond;

		public MultiKey2(A first, B second) {
			fFirst = first;
			fSecond = second;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof MultiKey2)) {
				return false;
			}
			MultiKey2<?, ?> other = (MultiKey2<?, ?>) obj;
			return Objects.equals(fFirst, other.fFirst) && Objects.equals(fSecond, other.fSecond);
		}

		@Override
		public int hashCode() {
			return Objects.hash(fFirst, fSecond);
		}

		@Override
		public String toString() {
			return "(" + fFirst + ", " + fSecond + ")";
		}
	}
}
