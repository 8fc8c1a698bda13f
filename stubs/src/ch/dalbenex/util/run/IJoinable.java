/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.run;

/**
 * Work that was started and can be waited for.
 */
public interface IJoinable {

	/**
	 * Blocks until the work is done.
	 */
	void join();
}
