/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.log;

/**
 * Debug aid for leaks: at shutdown {@link #printMissingDisposals(boolean)} lists the objects that need disposal and
 * were never disposed. No object of the stand-ins reports its creation, so there are none to list.
 */
public final class DisposalLogger {

	private DisposalLogger() {
	}

	/** @param reset whether to forget the listed objects afterwards */
	public static void printMissingDisposals(boolean reset) {
		// no object reports its creation
	}
}
