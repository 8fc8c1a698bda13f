/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a collector whose listener comes later. */
package ch.dalbenex.core.dependency;

import ch.dalbenex.util.listener.IListenerHandle;

import javax.annotation.CheckForNull;

/**
 * Collects the dependencies of a read job; the listener is given after the job ran
 * ({@link #getRemovalHandle(IInvalidationDependencyListener)}). A change before that is passed on when the listener
 * is given.
 */
public class InvalidationDependencyCollector extends AbstractDependencyCollector {

	@CheckForNull
	private IInvalidationDependencyListener fListener;

	public InvalidationDependencyCollector() {
		// the listener follows
	}

	/** @return the handle that stops watching; the listener hears of the first change */
	public IListenerHandle getRemovalHandle(IInvalidationDependencyListener listener) {
		boolean changedAlready;
		synchronized (this) {
			fListener = listener;
			changedAlready = hasChanged();
		}
		if (changedAlready) {
			listener.dependencyChanged();
		}
		return createRemovalHandle();
	}

	/** Stops watching if no listener was given (the job failed). */
	public void cleanup() {
		synchronized (this) {
			if (fListener != null) {
				return;
			}
		}
		stop();
	}

	@Override
	protected void dependencyChanged() {
		IInvalidationDependencyListener listener;
		synchronized (this) {
			listener = fListener;
		}
		if (listener != null) {
			listener.dependencyChanged();
		}
	}
}
