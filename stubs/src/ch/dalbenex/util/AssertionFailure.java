/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

/**
 * A violated check (see {@link Assert}).
 */
public class AssertionFailure extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AssertionFailure(String message) {
		super(message);
	}

	public AssertionFailure(Throwable cause) {
		super(cause);
	}
}
