/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.run;

/**
 * Makes the threads on which workers (e.g. a notification queue) run their work cycle.
 */
public interface IWorkcycleExecutorFactory {

	/**
	 * @return a new thread, not yet started, that runs the work cycle
	 */
	Thread createThread(String name, Runnable workcycle);
}
