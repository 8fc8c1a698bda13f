/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.run;

/**
 * Runs each work cycle on its own daemon thread.
 */
public class ThreadExecutorFactory implements IWorkcycleExecutorFactory {

	public static final ThreadExecutorFactory INSTANCE = new ThreadExecutorFactory();

	public ThreadExecutorFactory() {
	}

	@Override
	public Thread createThread(String name, Runnable workcycle) {
		Thread thread = new Thread(workcycle, name);
		thread.setDaemon(true);
		return thread;
	}
}
