/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

/**
 * Measures elapsed wall-clock time; can be started again after stopping.
 */
public class Timer {

	private long fStart;

	public void start() {
		fStart = System.nanoTime();
	}

	/**
	 * @return the milliseconds since the last {@link #start()}
	 */
	public long stop() {
		return (System.nanoTime() - fStart) / 1_000_000L;
	}
}
