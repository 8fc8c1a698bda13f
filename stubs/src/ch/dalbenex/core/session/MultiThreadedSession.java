/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a read session usable from any thread. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.cache.ConcurrentReadJobCache;
import ch.dalbenex.core.dependency.IDependencyUpdater;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.resourcepool.IInvalidationScopeNotificationObservable;

/**
 * A read session whose snapshot follows the notifications of its observable (delivered on whatever thread drives
 * the observable). Reads may come from any thread; they see the snapshot of the last notification.
 */
public class MultiThreadedSession extends AbstractSession {

	public MultiThreadedSession(ConcurrentReadJobCache cache, IDependencyUpdater dependencyUpdater, IImmutableResourcePool initialPool,
			ISessionContext sessionContext, IInvalidationScopeNotificationObservable notificationObservable) {
		super(cache, dependencyUpdater, initialPool);
		follow(notificationObservable, sessionContext);
	}

	/**
	 * @return the snapshot the reads see
	 */
	public IImmutableResourcePool getCurrentPool() {
		return fCurrentPool;
	}

	/**
	 * Stops following the notifications and drops the listeners.
	 */
	public void dispose() {
		stopFollowing();
	}
}
