/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: runs read jobs on the current state of the pool from any thread. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.cache.ConcurrentReadJobCache;
import ch.dalbenex.core.dependency.DependencyTracking;
import ch.dalbenex.core.dependency.IDependencyUpdater;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.ReadJobCheckForNull;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.notification.INotificationListener;
import ch.dalbenex.core.notification.IResourcePoolNotification;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.resourcepool.IModifiableResourcePool;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.util.listener.IListenerHandle;

import javax.annotation.CheckForNull;

/**
 * Each job runs on the latest snapshot of the pool (results of cacheable jobs are kept per snapshot). The dependency
 * updater follows the pool's notifications until {@link #dispose()}.
 */
public class ReadJobExecutor implements IReadJobExecutor {

	private final IModifiableResourcePool fResourcePool;

	private final ISessionContext fSessionContext;

	private final ConcurrentReadJobCache fCache;

	private final IListenerHandle fNotificationHandle;

	public ReadJobExecutor(IModifiableResourcePool resourcePool, ISessionContext sessionContext, int cacheSize, final IDependencyUpdater dependencyUpdater) {
		fResourcePool = resourcePool;
		fSessionContext = sessionContext;
		fCache = new ConcurrentReadJobCache(cacheSize);
		fNotificationHandle = resourcePool.addNotificationListener(new INotificationListener<IResourcePoolNotification>() {

			@Override
			public void handle(IResourcePoolNotification notification) {
				DependencyTracking.update(dependencyUpdater, notification);
			}
		});
	}

	private IImmutableResourcePool snapshot() throws UnknownScopeException {
		final IImmutableResourcePool snapshot = fResourcePool.getCurrentSnapshot();
		SessionChanges.checkScope(fSessionContext, snapshot);
		return snapshot;
	}

	@Override
	public <T> T execute(ReadJobNonNull<T> job) {
		return SessionReads.execute(job, snapshot(), fCache);
	}

	@Override
	@CheckForNull
	public <T> T execute(ReadJobCheckForNull<T> job) {
		return SessionReads.execute(job, snapshot(), fCache);
	}

	public void dispose() {
		fNotificationHandle.remove();
		fCache.dispose();
	}
}
