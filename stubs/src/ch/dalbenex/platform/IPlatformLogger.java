/* Stand-in for the maker's library ch.dalbenex.platform, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.platform;

/**
 * Receives the messages of a check (e.g. the validation of the project settings), by severity.
 */
public interface IPlatformLogger {

	void logError(String message);

	void logWarning(String message);

	void logInfo(String message);

	void logVerbose(String message);
}
