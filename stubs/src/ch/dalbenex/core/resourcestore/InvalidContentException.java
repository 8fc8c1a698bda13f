/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a resource file cannot be read. */
package ch.dalbenex.core.resourcestore;

/** The content of a resource file is not valid. Checked. */
public class InvalidContentException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidContentException(String message) {
		super(message);
	}

	public InvalidContentException(Throwable cause) {
		super(cause);
	}

	public InvalidContentException(String message, Throwable cause) {
		super(message, cause);
	}
}
