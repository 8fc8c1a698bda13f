/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

/**
 * A runnable that does nothing.
 */
public final class DummyRunnable implements Runnable {

	public static final Runnable INSTANCE = new DummyRunnable();

	private DummyRunnable() {
	}

	@Override
	public void run() {
	}
}
