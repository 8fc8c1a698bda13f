/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: failure of a pool operation. */
package ch.dalbenex.core.resourcepool.exceptions;

/**
 * A pool operation failed (unknown scope, a change that does not fit the model, a failed save). Unchecked.
 */
public class ResourcePoolException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ResourcePoolException(String message) {
		super(message);
	}

	public ResourcePoolException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResourcePoolException(Throwable cause) {
		super(cause);
	}
}
