/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.log;

import ch.dalbenex.util.AssertionFailure;

/**
 * Receives failures and log messages of {@link ch.dalbenex.util.Assert}; set with {@link Logger#setLogHandler}.
 */
public interface ILogHandler {

	/**
	 * Called for a failed check before the failure is thrown; the handler may throw it itself.
	 */
	void fail(AssertionFailure failure);

	void logError(String message);

	void logError(Throwable t);

	void logWarning(String message);

	void logWarning(Throwable t);

	void logInfo(String message);

	void logInfo(Throwable t);

	boolean inDebugMode();

	/**
	 * Logs the message as info, but only in debug mode.
	 */
	default void logVerbose(String message) {
		if (inDebugMode()) {
			logInfo(message);
		}
	}
}
