/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

/**
 * An object (e.g. an extension) could not be created.
 */
public class ObjectCreationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ObjectCreationException(String message, Throwable cause) {
		super(message, cause);
	}
}
