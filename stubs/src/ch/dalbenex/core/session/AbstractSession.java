/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: what the read and the write sessions share. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.cache.ReadJobCache;
import ch.dalbenex.core.dependency.DependencyTracking;
import ch.dalbenex.core.dependency.IDependencyCollector;
import ch.dalbenex.core.dependency.IDependencyUpdater;
import ch.dalbenex.core.job.AbstractReadJob;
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
import ch.dalbenex.core.select.ISelectable;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.CheckForNull;

/**
 * A session whose snapshot of the pool follows the notifications of its observable. Every notification is turned into
 * listener callbacks (see {@link SessionListeners}). Reads run on the snapshot, or on the running transaction if there
 * is one; a read with a dependency collector adds the dependency on the session's data: it changes with the next
 * notification that changes content.
 */
abstract class AbstractSession implements IReadSession {

	final SessionListeners fListeners = new SessionListeners();

	final ReadJobCache fCache;

	private final IDependencyUpdater fDependencyUpdater;

	volatile IImmutableResourcePool fCurrentPool;

	volatile boolean fDisposed = false;

	private IListenerHandle fNotificationHandle = IListenerHandle.DUMMY;

	AbstractSession(ReadJobCache cache, IDependencyUpdater dependencyUpdater, IImmutableResourcePool initialPool) {
		fCache = cache;
		fDependencyUpdater = dependencyUpdater;
		fCurrentPool = initialPool;
	}

	/**
	 * Starts to follow the notifications of the session context.
	 */
	void follow(IInvalidationScopeNotificationObservable notificationObservable, ISessionContext sessionContext) {
		fNotificationHandle = notificationObservable.addNotificationListener(sessionContext,
				new INotificationListener<IResourcePoolNotification>() {

					@Override
					public void handle(IResourcePoolNotification notification) {
						if (fDisposed) {
							return;
						}
						fCurrentPool = notification.getPostModificationPool();
						notified(notification);
						DependencyTracking.update(fDependencyUpdater, notification);
						fListeners.dispatch(notification);
					}
				});
	}

	/**
	 * Hears a notification once the snapshot follows it, before the listeners do.
	 */
	void notified(IResourcePoolNotification notification) {
		// nothing more to follow
	}

	/**
	 * Stops following the notifications and drops the listeners.
	 */
	void stopFollowing() {
		fDisposed = true;
		fNotificationHandle.remove();
		fListeners.clear();
	}

	/**
	 * @return the transaction the reads run on instead of the snapshot, or null
	 */
	@CheckForNull
	ISelectable getRunningTransaction() {
		return null;
	}

	@Override
	public <T> T execute(ReadJobNonNull<T> job) {
		return read(job, job::executeOn);
	}

	@Override
	@CheckForNull
	public <T> T execute(ReadJobCheckForNull<T> job) {
		return read(job, job::executeOn);
	}

	@Override
	@CheckForNull
	public <T> T execute(ReadJobCheckForNull<T> job, IDependencyCollector dependencyCollector) {
		return collecting(dependencyCollector, () -> execute(job));
	}

	@Override
	public <T> T execute(ReadJobNonNull<T> job, IDependencyCollector dependencyCollector) {
		return collecting(dependencyCollector, () -> execute(job));
	}

	/**
	 * @param run
	 *           runs the job on a view: its executeOn
	 */
	@CheckForNull
	private <T> T read(AbstractReadJob job, Function<ISelectable, T> run) {
		final ISelectable transaction = getRunningTransaction();
		if (transaction != null) {
			return run.apply(transaction);
		}
		return SessionReads.cached(job, run, fCurrentPool, fCache);
	}

	@CheckForNull
	private <T> T collecting(IDependencyCollector dependencyCollector, Supplier<T> read) {
		try {
			return read.get();
		}
		finally {
			dependencyCollector.add(DependencyTracking.createDependency(fDependencyUpdater));
			dependencyCollector.close(DependencyTracking.getDependencyFactory(fDependencyUpdater));
		}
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
}
