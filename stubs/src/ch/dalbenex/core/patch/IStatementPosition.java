/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: where a statement goes. */
package ch.dalbenex.core.patch;

/**
 * The position of a statement among the statements with the same package, subject and predicate.
 */
public interface IStatementPosition {

	/** After all present statements. */
	IStatementPosition AT_END = new IStatementPosition() {
		@Override
		public int getIndex() {
			return -1;
		}

		@Override
		public String toString() {
			return "AT_END";
		}
	};

	/** @return the index among the statements with the same package, subject and predicate; -1 means at the end */
	int getIndex();

	/** @return the position at the index (0 = first) */
	static IStatementPosition atIndex(final int index) {
		if (index < 0) {
			throw new IllegalArgumentException("Negative statement index " + index);
		}
		return new IStatementPosition() {
			@Override
			public int getIndex() {
				return index;
			}

			@Override
			public String toString() {
				return "AT " + index;
			}
		};
	}
}
