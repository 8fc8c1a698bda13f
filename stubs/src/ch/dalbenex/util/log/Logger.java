/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.log;

import java.io.PrintStream;

import ch.dalbenex.util.AssertionFailure;

/**
 * Holds the log handler used by {@link ch.dalbenex.util.Assert}. Until one is set, everything goes to stderr.
 */
public final class Logger {

	private static final Logger sInstance = new Logger();

	private volatile ILogHandler fLogHandler = new StdErrLogHandler();

	private Logger() {
	}

	public static Logger instance() {
		return sInstance;
	}

	public ILogHandler getLogHandler() {
		return fLogHandler;
	}

	/**
	 * @param handler the new handler; null restores the stderr handler
	 */
	public void setLogHandler(ILogHandler handler) {
		fLogHandler = handler == null ? new StdErrLogHandler() : handler;
	}

	/**
	 * Whether errors are to be suppressed; nothing switches that on.
	 */
	public boolean isErrorLoggingDisabled() {
		return false;
	}

	private final class StdErrLogHandler implements ILogHandler {

		private final PrintStream fOut = System.err;

		@Override
		public void fail(AssertionFailure failure) {
			logError(failure);
		}

		@Override
		public void logError(String message) {
			fOut.println("ERROR: " + message);
		}

		@Override
		public void logError(Throwable t) {
			fOut.print("ERROR: ");
			t.printStackTrace(fOut);
		}

		@Override
		public void logWarning(String message) {
			fOut.println("WARNING: " + message);
		}

		@Override
		public void logWarning(Throwable t) {
			fOut.print("WARNING: ");
			t.printStackTrace(fOut);
		}

		@Override
		public void logInfo(String message) {
			fOut.println("INFO: " + message);
		}

		@Override
		public void logInfo(Throwable t) {
			fOut.print("INFO: ");
			t.printStackTrace(fOut);
		}

		@Override
		public boolean inDebugMode() {
			return false;
		}
	}
}
