/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.log;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Debug aid for leaks: objects that need disposal report their creation and disposal here; at shutdown
 * {@link #printMissingDisposals(boolean)} lists those never disposed.
 */
public final class DisposalLogger {

	private static final Map<Object, Throwable> sUndisposed = new IdentityHashMap<>();

	private DisposalLogger() {
	}

	public static void created(Object object) {
		synchronized (sUndisposed) {
			sUndisposed.put(object, new Throwable("created here: " + object.getClass().getName()));
		}
	}

	public static void disposed(Object object) {
		synchronized (sUndisposed) {
			sUndisposed.remove(object);
		}
	}

	/**
	 * Prints the objects created but not disposed, with the stack of their creation, through the log handler.
	 *
	 * @param reset whether to forget them afterwards
	 */
	public static void printMissingDisposals(boolean reset) {
		List<Throwable> missing;
		synchronized (sUndisposed) {
			missing = new ArrayList<>(sUndisposed.values());
			if (reset) {
				sUndisposed.clear();
			}
		}
		for (Throwable creation : missing) {
			Logger.instance().getLogHandler().logWarning(creation);
		}
	}
}
