/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: coarse dependency tracking. */
package ch.dalbenex.core.dependency;

import ch.dalbenex.core.notification.IResourcePoolNotification;
import ch.dalbenex.core.notification.IResourcePoolNotificationVisitor;
import ch.dalbenex.core.notification.NotifyScopeCreated;
import ch.dalbenex.core.notification.NotifyScopeDisposed;
import ch.dalbenex.core.notification.NotifyStructureChange;
import ch.dalbenex.core.notification.NotifyTransactionBegin;
import ch.dalbenex.core.notification.NotifyTransactionFailed;
import ch.dalbenex.core.notification.NotifyTransactionSucceeded;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Coarse dependency tracking: a read job depends on the whole pool. A session (or executor) owns an
 * {@link IDependencyUpdater}; after running a read job with a collector it adds {@link #createDependency} to the
 * collector and closes it with {@link #getDependencyFactory}; for every notification it handles it calls
 * {@link #update}. Every dependency made before a notification that changed anything (a committed patch or index
 * change, a scope added or removed) then changes: its watchers run once.
 */
public final class DependencyTracking {

	private DependencyTracking() {
		// static only
	}

	/** @return a new updater for a session or executor that starts at the snapshot; safe for several threads */
	public static IDependencyUpdater createDefaultConcurrentDependencyUpdater(IImmutableResourcePool pool) {
		return new Updater(pool);
	}

	/** @return the dependency factory of the updater's session */
	public static IDependencyFactory getDependencyFactory(IDependencyUpdater updater) {
		return (Updater) updater;
	}

	/** @return the dependency of a read job on the state the updater is at: it changes with the next change */
	public static IDependency createDependency(IDependencyUpdater updater) {
		return new PoolDependency((Updater) updater);
	}

	/** Passes a notification the session handled to the updater: dependencies change if the pool changed. */
	public static void update(IDependencyUpdater updater, IResourcePoolNotification notification) {
		((Updater) updater).update(notification);
	}

	/** @return true if the notification says that the content of the pool changed */
	static boolean changesContent(IResourcePoolNotification notification) {
		return notification.accept(new IResourcePoolNotificationVisitor<Boolean>() {
			@Override
			public Boolean visit(NotifyStructureChange notifyStructureChange) {
				return notifyStructureChange.getScopesAdded().iterator().hasNext()
						|| !notifyStructureChange.getScopesRemoved().isEmpty();
			}

			@Override
			public Boolean visit(NotifyScopeCreated notifyScopeCreated) {
				return Boolean.TRUE;
			}

			@Override
			public Boolean visit(NotifyScopeDisposed notifyScopeDisposed) {
				return Boolean.TRUE;
			}

			@Override
			public Boolean visit(NotifyTransactionBegin notifyTransactionBegin) {
				return Boolean.FALSE;
			}

			@Override
			public Boolean visit(NotifyTransactionFailed notifyTransactionFailed) {
				return Boolean.FALSE;
			}

			@Override
			public Boolean visit(NotifyTransactionSucceeded notifyTransactionSucceeded) {
				return !notifyTransactionSucceeded.getPatch().isEmpty()
						|| !notifyTransactionSucceeded.getIndexChanges().isEmpty();
			}
		}).booleanValue();
	}

	/** The updater of one session: the watchers of its dependencies. */
	private static final class Updater implements IDependencyUpdater, IDependencyFactory {

		private final Set<Runnable> fWatchers = new LinkedHashSet<Runnable>();

		private volatile IImmutableResourcePool fPool;

		Updater(IImmutableResourcePool pool) {
			fPool = pool;
		}

		@Override
		public IDependency createNotificationHandlerDependency(IDependency dependency,
				NotificationHandlerDependency.INotificationHandler handler) {
			return new NotificationHandlerDependency(dependency, handler);
		}

		IListenerHandle add(final Runnable watcher) {
			synchronized (fWatchers) {
				fWatchers.add(watcher);
			}
			return new IListenerHandle() {
				@Override
				public void remove() {
					synchronized (fWatchers) {
						fWatchers.remove(watcher);
					}
				}
			};
		}

		void update(IResourcePoolNotification notification) {
			fPool = notification.getPostModificationPool();
			if (!changesContent(notification)) {
				return;
			}
			List<Runnable> watchers;
			synchronized (fWatchers) {
				watchers = new ArrayList<Runnable>(fWatchers);
				fWatchers.clear();
			}
			for (Runnable watcher : watchers) {
				watcher.run();
			}
		}

		@Override
		public String toString() {
			return "DependencyUpdater at " + fPool;
		}
	}

	/** Depends on the whole pool of an updater. */
	private static final class PoolDependency extends TrackedDependency {

		private final Updater fUpdater;

		PoolDependency(Updater updater) {
			fUpdater = updater;
		}

		@Override
		IListenerHandle watch(Runnable onChange) {
			return fUpdater.add(onChange);
		}
	}
}
