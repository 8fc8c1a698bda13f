/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

import ch.dalbenex.util.log.Logger;

/**
 * Checks and logging. A failed check creates an {@link AssertionFailure}, hands it to the log handler of
 * {@link Logger} and throws it. The log methods delegate to that handler.
 */
public final class Assert {

	private Assert() {
	}

	public static void assertTrue(String message, boolean condition) {
		if (!condition) {
			throw fail(message);
		}
	}

	public static void assertFalse(String message, boolean condition) {
		if (condition) {
			throw fail(message);
		}
	}

	public static void assertNotNull(Object object) {
		assertNotNull("unexpected null", object);
	}

	public static void assertNotNull(String message, Object object) {
		if (object == null) {
			throw fail(message);
		}
	}

	public static void assertNull(String message, Object object) {
		if (object != null) {
			throw fail(message + " (found: " + object + ")");
		}
	}

	public static void assertEquals(Object expected, Object actual) {
		if (!ObjectUtil.objectEquals(expected, actual)) {
			throw fail("expected <" + expected + "> but was <" + actual + ">");
		}
	}

	public static void assertSame(String message, Object expected, Object actual) {
		if (expected != actual) {
			throw fail(message + " (expected <" + expected + "> but was <" + actual + ">)");
		}
	}

	public static void assertInstanceOf(Object object, Class<?> type) {
		if (!type.isInstance(object)) {
			throw fail("expected an instance of " + type.getName() + " but was " + (object == null ? "null" : object.getClass().getName()));
		}
	}

	/**
	 * Reports the failure to the log handler and throws it. Declared to return it so that callers can write
	 * <code>throw Assert.fail(..)</code>.
	 */
	public static AssertionFailure fail(String message) {
		return fail(new AssertionFailure(message));
	}

	public static AssertionFailure fail(Throwable cause) {
		if (cause instanceof AssertionFailure) {
			return fail((AssertionFailure) cause);
		}
		return fail(new AssertionFailure(cause));
	}

	private static AssertionFailure fail(AssertionFailure failure) {
		Logger.instance().getLogHandler().fail(failure);
		throw failure;
	}

	public static void logError(String message) {
		Logger.instance().getLogHandler().logError(message);
	}

	public static void logError(Throwable t) {
		Logger.instance().getLogHandler().logError(t);
	}

	public static void logWarning(String message) {
		Logger.instance().getLogHandler().logWarning(message);
	}

	public static void logWarning(Throwable t) {
		Logger.instance().getLogHandler().logWarning(t);
	}

	public static void logInfo(String message) {
		Logger.instance().getLogHandler().logInfo(message);
	}

	public static void logInfo(Throwable t) {
		Logger.instance().getLogHandler().logInfo(t);
	}

	public static void logVerbose(String message) {
		Logger.instance().getLogHandler().logVerbose(message);
	}
}
