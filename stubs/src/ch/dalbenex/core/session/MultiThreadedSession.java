/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a read session usable from any thread. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.cache.ConcurrentReadJobCache;
import ch.dalbenex.core.dependency.DependencyTracking;
import ch.dalbenex.core.dependency.IDependencyCollector;
import ch.dalbenex.core.dependency.IDependencyUpdater;
import ch.dalbenex.core.job.ReadJobCheckForNull;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.listener.IChangeListener;
import ch.dalbenex.core.listener.IOwnershipListener;
import ch.dalbenex.core.listener.IPatchUpdateListener;
import ch.dalbenex.core.listener.IResourceListener;
import ch.dalbenex.core.listener.IStructureListener;
import ch.dalbenex.core.listener.ITransactionListener;
import ch.dalbenex.core.notification.INotificationListener;
import ch.dalbenex.core.notification.IResourcePoolNotification;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.resourcepool.IInvalidationScopeNotificationObservable;
import ch.dalbenex.util.listener.IListenerHandle;

import javax.annotation.CheckForNull;

/**
 * A read session whose snapshot follows the notifications of its observable (delivered on whatever thread drives
 * the observable). Reads may come from any thread; they see the snapshot of the last notification.
 */
public class MultiThreadedSession implements IReadSession {

	private final ConcurrentReadJobCache fCache;

	private final IDependencyUpdater fDependencyUpdater;

	private final SessionListeners fListeners = new SessionListeners();

	private final IListenerHandle fNotificationHandle;

	private volatile IImmutableResourcePool fCurrentPool;

	private volatile boolean fDisposed = false;

	public MultiThreadedSession(ConcurrentReadJobCache cache, IDependencyUpdater dependencyUpdater, IImmutableResourcePool initialPool,
			ISessionContext sessionContext, IInvalidationScopeNotificationObservable notificationObservable) {
		fCache = cache;
		fDependencyUpdater = dependencyUpdater;
		fCurrentPool = initialPool;
		fNotificationHandle = notificationObservable.addNotificationListener(sessionContext, new INotificationListener<IResourcePoolNotification>() {

			@Override
			public void handle(IResourcePoolNotification notification) {
				if (fDisposed) {
					return;
				}
				fCurrentPool = notification.getPostModificationPool();
				DependencyTracking.update(fDependencyUpdater, notification);
				fListeners.dispatch(notification);
			}
		});
	}

	/**
	 * @return the snapshot the reads see
	 */
	public IImmutableResourcePool getCurrentPool() {
		return fCurrentPool;
	}

	@Override
	public <T> T execute(ReadJobNonNull<T> job) {
		return SessionReads.execute(job, fCurrentPool, fCache);
	}

	@Override
	@CheckForNull
	public <T> T execute(ReadJobCheckForNull<T> job) {
		return SessionReads.execute(job, fCurrentPool, fCache);
	}

	/**
	 * Runs the job; the collector then watches for the next notification that changes content.
	 */
	@Override
	@CheckForNull
	public <T> T execute(ReadJobCheckForNull<T> job, IDependencyCollector dependencyCollector) {
		try {
			return execute(job);
		}
		finally {
			collect(dependencyCollector);
		}
	}

	@Override
	public <T> T execute(ReadJobNonNull<T> job, IDependencyCollector dependencyCollector) {
		try {
			return execute(job);
		}
		finally {
			collect(dependencyCollector);
		}
	}

	private void collect(IDependencyCollector dependencyCollector) {
		dependencyCollector.add(DependencyTracking.createDependency(fDependencyUpdater));
		dependencyCollector.close(DependencyTracking.getDependencyFactory(fDependencyUpdater));
	}

	@Override
	public IListenerHandle addResourceListener(IResourceListener listener) {
		return SessionListeners.add(fListeners.fResourceListeners, listener);
	}

	@Override
	public IListenerHandle addOwnershipListener(IOwnershipListener listener) {
		return SessionListeners.add(fListeners.fOwnershipListeners, listener);
	}

	@Override
	public IListenerHandle addPatchUpdateListener(IPatchUpdateListener listener) {
		return SessionListeners.add(fListeners.fPatchUpdateListeners, listener);
	}

	@Override
	public IListenerHandle addPredicateListener(INode predicate, IChangeListener listener) {
		return SessionListeners.add(fListeners.fPredicateListeners, predicate, listener);
	}

	@Override
	public IListenerHandle addTransactionListener(ITransactionListener listener) {
		return SessionListeners.add(fListeners.fTransactionListeners, listener);
	}

	@Override
	public IListenerHandle addStructureListener(IStructureListener listener) {
		return SessionListeners.add(fListeners.fStructureListeners, listener);
	}

	/**
	 * Stops following the notifications and drops the listeners.
	 */
	public void dispose() {
		fDisposed = true;
		fNotificationHandle.remove();
		fListeners.clear();
	}
}
