/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

/**
 * The result type of jobs and handlers that give no result.
 */
public final class NoResult {

	public static final NoResult NO_RESULT = new NoResult();

	private NoResult() {
	}

	@Override
	public String toString() {
		return "NO_RESULT";
	}
}
