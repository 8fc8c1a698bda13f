/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.listener;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thread-safe list of listeners. Iteration runs over a snapshot, so listeners may add or remove listeners
 * (themselves included) while being notified.
 */
public class ListenerList<L> implements Iterable<L> {

	private final CopyOnWriteArrayList<L> fListeners = new CopyOnWriteArrayList<>();

	/**
	 * Adds the listener (again, if it is there already).
	 *
	 * @return a handle that removes this registration
	 */
	public IListenerHandle add(final L listener) {
		final Registration registration = new Registration(listener);
		fListeners.add(listener);
		return registration;
	}

	public boolean isEmpty() {
		return fListeners.isEmpty();
	}

	@Override
	public Iterator<L> iterator() {
		return fListeners.iterator();
	}

	private final class Registration implements IListenerHandle {

		private final L fListener;
		private boolean fRemoved;

		Registration(L listener) {
			fListener = listener;
		}

		@Override
		public void remove() {
			synchronized (this) {
				if (fRemoved) {
					return;
				}
				fRemoved = true;
			}
			fListeners.remove(fListener);
		}
	}
}
