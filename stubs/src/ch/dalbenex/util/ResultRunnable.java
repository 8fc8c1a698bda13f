/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

/**
 * A runnable that keeps the result of {@link #resultRun()}, e.g. for running on another thread.
 */
public abstract class ResultRunnable<T> implements Runnable {

	private volatile T fResult;
	private volatile boolean fExecuted;

	protected abstract T resultRun();

	@Override
	public void run() {
		fResult = resultRun();
		fExecuted = true;
	}

	/**
	 * @return the result of the last run (null before the first)
	 */
	public T getResult() {
		return fResult;
	}

	public boolean isExecuted() {
		return fExecuted;
	}
}
