/* Stand-in for the maker's library ch.dalbenex.platform, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.platform;

/**
 * The project settings ({@code .asproject}) cannot be read or written. Carries the line of the settings file the error
 * is in, or -1 if the error belongs to no line.
 */
public class ProjectPreferencesException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int fLineNumber;

	public ProjectPreferencesException(String message, int lineNumber) {
		super(message);
		fLineNumber = lineNumber;
	}

	public ProjectPreferencesException(String message, Throwable cause) {
		super(message, cause);
		fLineNumber = -1;
	}

	/** @return the line of the settings file the error is in, or -1 */
	public int getLineNumber() {
		return fLineNumber;
	}
}
