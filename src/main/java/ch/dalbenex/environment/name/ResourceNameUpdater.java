/*
 * Keeps a persistent resource-name index in step with a modifiable resource pool. Session
 * listeners put resources whose type, existence, ownership or class name aspect changed into two
 * pending sets. The notification dispatcher adds every named resource of added, created, removed
 * or disposed scopes to the same sets. When the notification queue drains outside a transaction,
 * pending resources are reprocessed in batches, and each batch publishes its collected
 * simple-name, full-name and namesake changes to the pool through updateIndex. A lock and
 * condition let callers block until that work is flushed.
 */
package ch.dalbenex.environment.name;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.cache.ConcurrentReadJobCache;
import ch.dalbenex.core.dependency.DependencyTracking;
import ch.dalbenex.core.dependency.IDependencyUpdater;
import ch.dalbenex.core.dependency.IInvalidationDependencyListener;
import ch.dalbenex.core.dependency.IInvalidationPath;
import ch.dalbenex.core.dependency.InvalidationDependencyCollector;
import ch.dalbenex.core.index.PersistentResourceNameIndex;
import ch.dalbenex.core.index.ResourceNameIndexChange;
import ch.dalbenex.core.index.SelectAllNamedResourcesInScope;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.listener.IOwnershipListener;
import ch.dalbenex.core.listener.IResourceListener;
import ch.dalbenex.core.listener.ITypeListener;
import ch.dalbenex.core.listener.TypeObserver;
import ch.dalbenex.core.lock.ILock;
import ch.dalbenex.core.notification.IQueueListener;
import ch.dalbenex.core.notification.IResourcePoolNotification;
import ch.dalbenex.core.notification.IResourcePoolNotificationVisitor;
import ch.dalbenex.core.notification.NotificationQueue;
import ch.dalbenex.core.notification.NotifyScopeCreated;
import ch.dalbenex.core.notification.NotifyScopeDisposed;
import ch.dalbenex.core.notification.NotifyStructureChange;
import ch.dalbenex.core.notification.NotifyTransactionBegin;
import ch.dalbenex.core.notification.NotifyTransactionFailed;
import ch.dalbenex.core.notification.NotifyTransactionSucceeded;
import ch.dalbenex.core.notification.ResourcePoolNotificationTransactionDetector;
import ch.dalbenex.core.notification.SuspendableNotificationQueue;
import ch.dalbenex.core.resourcepool.IModifiableResourcePool;
import ch.dalbenex.core.resourcepool.InvalidationScopeNotificationDispatcher;
import ch.dalbenex.core.resourcepool.PersistentResourcePool;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.select.SelectAllOwnedResourcesWithPackages;
import ch.dalbenex.core.select.SelectSimpleName;
import ch.dalbenex.core.session.GlobalSessionContext;
import ch.dalbenex.core.session.MultiThreadedSession;
import ch.dalbenex.core.set.INodeSet;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.NoResult;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.collection.LinearHashMap;
import ch.dalbenex.util.collection.LinearHashSet;
import ch.dalbenex.util.collection.immutable.IImmutableUnOrderedSet;
import ch.dalbenex.util.collection.immutable.ImmutableCollections;
import ch.dalbenex.util.collection.immutable.ImmutableUnOrderedSet;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.run.IWorkcycleExecutorFactory;
import ch.dalbenex.util.run.ThreadExecutorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.CheckForNull;

import net.jcip.annotations.NotThreadSafe;

/**
 * Updater for the {@link IResourceNameIndex}.
 */
@NotThreadSafe
public class ResourceNameUpdater {

	/**
	 * Milliseconds slept in the drain loop once more than five seconds have passed since the last
	 * pause, so long update runs pause at intervals.
	 */
	private static final int UPDATE_DELAY = 300;

	/**
	 * Queue size used by the one-argument constructor: the largest int value.
	 */
	public static final int DEFAULT_SIZE = Integer.MAX_VALUE;

	private final IDependencyUpdater fDependencyUpdater;
	private final IListenerHandle fTypeObserverListenerHandle;
	private final IListenerHandle fResourceListenerHandle;
	private final IListenerHandle fOwnershipListenerHandle;
	private final AllAspectImplObserver fAllAspectImplObserver;
	private final IListenerHandle fNotificationListenerHandle;
	/**
	 * Carries pool notifications to the dispatcher; its pending count is also polled to cut update
	 * batches short.
	 */
	private final SuspendableNotificationQueue<IResourcePoolNotification> fNotificationQueue;
	private final ConcurrentReadJobCache fCache;
	private final MultiThreadedSession fSession;

	/**
	 * Changes gathered since the last notifyChanges, which turns these builders into one
	 * ResourceNameIndexChange.
	 */
	private final ImmutableUnOrderedSet.Builder<INode> fChangedSimpleNames = ImmutableUnOrderedSet.buildUnOrderedSet();
	private final ImmutableUnOrderedSet.Builder<PackagedResource> fChangedFullNames = ImmutableUnOrderedSet
			.buildUnOrderedSet();
	private final ImmutableUnOrderedSet.Builder<String> fChangedNamesakes = ImmutableUnOrderedSet.buildUnOrderedSet();

	/**
	 * Resources waiting for their simple name to be recomputed; entries are removed only after
	 * updatePendingResources has processed them.
	 */
	private final LinearHashSet<INode> fPendingResourceUpdates = new LinearHashSet<INode>();
	/**
	 * Package/resource pairs waiting for their full name to be recomputed.
	 */
	private final LinearHashSet<PackagedResource> fPendingPackagedResourceUpdates = new LinearHashSet<PackagedResource>();
	private final Lock fLock = new ReentrantLock();
	/**
	 * Signalled by setNoPendingUpdates and awaited by awaitNoPendingUpdates, both under fLock.
	 */
	private final Condition fNoPendingUpdates = fLock.newCondition();

	private final IModifiableResourcePool fModifiableResourcePool;
	/**
	 * Replaced rather than changed: updateSimpleName and updateFullName return a new index that is
	 * assigned back here.
	 */
	private PersistentResourceNameIndex fResourceNameIndex = new PersistentResourceNameIndex();
	/**
	 * Set on transaction begin and cleared on success or failure; while set, the drain callback
	 * does no work.
	 */
	private boolean fInsideTransaction = false;
	/**
	 * Set when a resource gains or loses a simple name, meaning one side is null; reset once
	 * notifyChanges publishes a change.
	 */
	private boolean fNamedResourceSetChanged = false;
	/**
	 * Set whenever work is queued, and by the dispatcher while the aspect observer has pending
	 * changes; cleared only in setNoPendingUpdates.
	 */
	private volatile boolean fHasPendingUpdates = false;
	/**
	 * One dependency listener handle for each resource whose simple name is tracked;
	 * updateResource replaces it, and an invalidated dependency drops it.
	 */
	private final LinearHashMap<INode, IListenerHandle> fListenerHandles = new LinearHashMap<INode, IListenerHandle>();
	/**
	 * Index updates since the last notifyChanges; with limit 100, a batch stops right after the
	 * 101st update.
	 */
	private int fChanges;

	/**
	 * Uses DEFAULT_SIZE as the queue size and the shared thread executor factory.
	 */
	public ResourceNameUpdater(IModifiableResourcePool resourcePool) {
		this(resourcePool, DEFAULT_SIZE);
	}

	public ResourceNameUpdater(IModifiableResourcePool resourcePool, int queueSize) {
		this(resourcePool, queueSize, ThreadExecutorFactory.INSTANCE);
	}

	public ResourceNameUpdater(IModifiableResourcePool resourcePool, int queueSize,
			IWorkcycleExecutorFactory processor) {
		fModifiableResourcePool = resourcePool;

		// create lock to prevent resource pool update at initialization
		final ILock lock = resourcePool.acquireReadLock();
		try {
			fDependencyUpdater = DependencyTracking.createDefaultConcurrentDependencyUpdater(resourcePool
					.getCurrentSnapshot());
			fCache = new ConcurrentReadJobCache(10000);
			final InvalidationScopeNotificationDispatcher invalidationScopeNotificationDispatcher = new InvalidationScopeNotificationDispatcher(
					resourcePool.getCurrentSnapshot(), resourcePool.getCurrentTransactionContextOrNull()) {
				@Override
				public void handle(IResourcePoolNotification notification) {

					// This pass runs before the base dispatcher handles the notification and
					// queues the named resources of removed and disposed scopes.
					notification.accept(new IResourcePoolNotificationVisitor.Stub() {

						@Override
						public NoResult visit(NotifyStructureChange notifyStructureChange) {
							for (final IResourceScope scope : notifyStructureChange.getScopesRemoved()) {
								unregisterScope(scope);
							}
							return NoResult.NO_RESULT;
						}

						@Override
						public NoResult visit(NotifyScopeDisposed notifyScopeDisposed) {
							unregisterScope(notifyScopeDisposed.getResourceScope());
							return NoResult.NO_RESULT;
						}

						@Override
						public NoResult visit(NotifyTransactionFailed notifyTransactionFailed) {
							return NoResult.NO_RESULT;
						}

						@Override
						public NoResult visit(NotifyTransactionSucceeded notifyTransactionSucceeded) {
							return NoResult.NO_RESULT;
						}

						@Override
						public NoResult visit(NotifyTransactionBegin notifyTransactionBegin) {
							return NoResult.NO_RESULT;
						}

						@Override
						public NoResult visit(NotifyScopeCreated notifyScopeCreated) {
							return NoResult.NO_RESULT;
						}

					});

					super.handle(notification);

					// This pass runs after base handling: it queues resources of added or created
					// scopes and tracks whether a transaction is open.
					notification.accept(new IResourcePoolNotificationVisitor.Stub() {

						@Override
						public NoResult visit(NotifyStructureChange notifyStructureChange) {
							for (final IResourceScope scope : notifyStructureChange.getScopesAdded()) {
								registerScope(scope);
							}
							return NoResult.NO_RESULT;
						}

						@Override
						public NoResult visit(NotifyScopeDisposed notifyScopeDisposed) {
							return NoResult.NO_RESULT;
						}

						@Override
						public NoResult visit(NotifyScopeCreated notifyScopeCreated) {
							registerScope(notifyScopeCreated.getResourceScope());
							return NoResult.NO_RESULT;
						}

						@Override
						public NoResult visit(NotifyTransactionFailed notifyTransactionFailed) {
							fInsideTransaction = false;
							return NoResult.NO_RESULT;
						}

						@Override
						public NoResult visit(NotifyTransactionSucceeded notifyTransactionSucceeded) {
							fInsideTransaction = false;
							return NoResult.NO_RESULT;
						}

						@Override
						public NoResult visit(NotifyTransactionBegin notifyTransactionBegin) {
							fInsideTransaction = true;
							return NoResult.NO_RESULT;
						}

					});
					// OR-assigned so that a pending flag already set by the listeners is never
					// cleared here.
					fHasPendingUpdates |= fAllAspectImplObserver.hasPendingChanges();
				}
			};

			fSession = new MultiThreadedSession(fCache, fDependencyUpdater, resourcePool.getCurrentSnapshot(),
					GlobalSessionContext.DEFAULT, invalidationScopeNotificationDispatcher);

			// A type change can change names of every resource in the set, so all of them are
			// queued.
			fTypeObserverListenerHandle = TypeObserver.create(fSession, new ITypeListener() {

				@Override
				public void typeChanged(INodeSet resources) {
					addToPendingResourceUpdates(resources);
				}
			});

			// Creation or disposal affects both the resource's simple name and its full name
			// within the package.
			fResourceListenerHandle = fSession.addResourceListener(new IResourceListener() {

				@Override
				public void disposed(ch.dalbenex.core.Package package_, INode resource) {
					addToPendingResourceUpdates(resource);
					addToPendingResourceUpdates(package_, resource);
				}

				@Override
				public void created(ch.dalbenex.core.Package package_, INode resource) {
					addToPendingResourceUpdates(resource);
					addToPendingResourceUpdates(package_, resource);
				}

			});

			// An ownership change affects the full name of the owned object within the statement's
			// package.
			fOwnershipListenerHandle = fSession.addOwnershipListener(new IOwnershipListener() {

				@Override
				public void ownStatementAdded(Statement statement) {

					addToPendingResourceUpdates(statement.getPackage(), statement.object());
				}

				@Override
				public void ownStatementRemoved(Statement statement) {

					addToPendingResourceUpdates(statement.getPackage(), statement.object());
				}

			});

			// When a class's name aspect changes, each of its instances is queued for a
			// simple-name recompute.
			fAllAspectImplObserver = new AllAspectImplObserver(fSession, CorePackage.Class_NameAspect) {

				@Override
				protected void notifyAspectChanged(INode class_) {
					addToPendingResourceUpdates(Select.instances(fSession, class_));
				}

			};

			fNotificationQueue = new SuspendableNotificationQueue<IResourcePoolNotification>(
					invalidationScopeNotificationDispatcher, queueSize, processor,
					NotificationQueue.createDefaultNotificationCorrelatior(),
					ResourcePoolNotificationTransactionDetector.INSTANCE);
			fNotificationListenerHandle = resourcePool.addNotificationListener(fNotificationQueue);

			// Runs when the queue has no pending notifications; this is the only place queued
			// resources are processed.
			fNotificationQueue.addQueueListener(new IQueueListener() {

				@Override
				public void noPendingNotifications() {
					// Work stays queued during a transaction and is processed on a later drain.
					if (fInsideTransaction) {
						return;
					}

					// Runs before processing so that aspect changes found here can still queue
					// instances for this drain.
					fAllAspectImplObserver.update();

					long lastSleep = System.currentTimeMillis();

					// Each call handles one batch and returns false only when both pending sets
					// were empty at its start; each batch is published right away.
					while (updatePendingResources(100)) {

						notifyChanges();

						if (System.currentTimeMillis() - lastSleep > 1000 * 5) {
							try {
								Thread.sleep(UPDATE_DELAY);
							} catch (InterruptedException e) {
								/* ignore */
							}
							lastSleep = System.currentTimeMillis();
						}

					}

					// If notifications arrived meanwhile, the flag stays set and the next drain
					// clears it.
					if (fNotificationQueue.getPendingNotificationsCount() == 0) {
						setNoPendingUpdates();
					}
				}
			});

			// Seed notification going from an empty pool to the current snapshot with all current
			// scopes, so once the queue runs, every existing scope's named resources get queued.
			fNotificationQueue.add(new NotifyStructureChange(PersistentResourcePool.EMPTY, resourcePool
					.getCurrentSnapshot(), resourcePool.getAllScopes(), ImmutableCollections.emptyUnOrderedSet()));
		}
		finally {
			lock.release();
		}
	}

	/**
	 * Notifications are only processed after this call, so the index stays empty until then.
	 */
	public void start() {
		fNotificationQueue.start();
	}

	/**
	 * Waits in two stages: first the queue is drained, then the flag cleared after the last drain.
	 * Interrupts don't end the wait.
	 */
	public void awaitNoPendingUpdates() {
		fNotificationQueue.awaitNoPendingNotifications();

		fLock.lock();
		try {
			while (fHasPendingUpdates) {
				fNoPendingUpdates.awaitUninterruptibly();
			}
		}
		finally {
			fLock.unlock();
		}
	}

	private void addToPendingResourceUpdates(INode resource) {
		fPendingResourceUpdates.add(resource);
		fHasPendingUpdates = true;
	}

	private void addToPendingResourceUpdates(ch.dalbenex.core.Package package_, INode object) {
		fPendingPackagedResourceUpdates.add(new PackagedResource(package_, object));
		fHasPendingUpdates = true;
	}

	private void addToPendingResourceUpdates(Iterable<INode> resources) {
		fPendingResourceUpdates.addAll(resources);
		fHasPendingUpdates = true;
	}

	/**
	 * Clearing and signalling under fLock means a waiter can't check the flag and then miss the
	 * signal.
	 */
	private void setNoPendingUpdates() {
		fLock.lock();
		try {
			fHasPendingUpdates = false;
			fNoPendingUpdates.signalAll();
		}
		finally {
			fLock.unlock();
		}
	}

	/**
	 * Takes the changes collected since the last publish. fChanges is reset even on the early
	 * return, so the batch limit counts per batch. A change is published when any set is non-empty
	 * or the named set changed.
	 */
	private void notifyChanges() {
		final IImmutableUnOrderedSet<String> changedNamesakes = fChangedNamesakes.createCollection();
		final IImmutableUnOrderedSet<PackagedResource> changedFullNames = fChangedFullNames.createCollection();
		final IImmutableUnOrderedSet<INode> changedSimpleNames = fChangedSimpleNames.createCollection();

		fChanges = 0;
		if (changedNamesakes.isEmpty() && changedFullNames.isEmpty() && changedSimpleNames.isEmpty()
				&& !fNamedResourceSetChanged) {
			return;
		}

		final ResourceNameIndexChange change = new ResourceNameIndexChange(changedSimpleNames, changedFullNames,
				changedNamesakes, fNamedResourceSetChanged);

		fModifiableResourcePool.updateIndex(fResourceNameIndex, change);

		fNamedResourceSetChanged = false;
	}

	/**
	 * Simple names are processed before full names. It returns early once notifications arrive or
	 * fChanges exceeds limit; a resource can add two changes, one for its simple name and one for
	 * its full name. The finally blocks remove only processed entries, including the one that
	 * triggered the early return, so the rest stay queued.
	 */
	private boolean updatePendingResources(int limit) {
		if (fPendingResourceUpdates.isEmpty() && fPendingPackagedResourceUpdates.isEmpty()) {
			return false;
		}

		final List<INode> updatedResources = new ArrayList<INode>();
		try {
			for (final INode resource : fPendingResourceUpdates) {
				updateResource(resource);
				updatedResources.add(resource);
				if (fNotificationQueue.getPendingNotificationsCount() > 0 || fChanges > limit) {
					return true;
				}
			}

		}
		finally {
			fPendingResourceUpdates.removeAll(updatedResources);
		}

		final List<PackagedResource> updatedPackagedResources = new ArrayList<PackagedResource>();
		try {
			for (final PackagedResource resource : fPendingPackagedResourceUpdates) {
				updatePackagedResource(resource);
				updatedPackagedResources.add(resource);
				if (fNotificationQueue.getPendingNotificationsCount() > 0 || fChanges > limit) {
					return true;
				}
			}

		}
		finally {
			fPendingPackagedResourceUpdates.removeAll(updatedPackagedResources);
		}

		// Returns true even when everything was processed, so the caller calls again, and that
		// call returns false if no new work arrived.
		return true;
	}

	/**
	 * Queues every named resource of the scope so its names are recomputed against the new state.
	 */
	private void registerScope(IResourceScope scope) {
		addToPendingResourceUpdates(selectNamedResources(scope));
	}

	/**
	 * Same selection as registerScope, so resources of the outgoing scope are recomputed.
	 */
	private void unregisterScope(IResourceScope scope) {
		addToPendingResourceUpdates(selectNamedResources(scope));
	}

	private Iterable<INode> selectNamedResources(IResourceScope scope) {
		return fSession.execute(new SelectAllNamedResourcesInScope(scope));
	}

	private void updateResource(INode resource) {
		// The old listener is removed first, so a resource has at most one; the assertion below
		// relies on this.
		final IListenerHandle oldListener = fListenerHandles.remove(resource);
		if (oldListener != null) {
			oldListener.remove();
		}

		final ch.dalbenex.core.Package package_ = Select.mainPackage(fSession, resource);

		// Without a main package in a modifiable scope, read the simple name
		// without tracking its dependencies.
		if (package_ == null || !package_.getScope().isModifiable()) {
			// No dependency listener is registered here, so later changes reach this resource only
			// through the session listeners.
			final String newName = fSession.execute(new SelectSimpleName(resource, false));
			final String oldName = fResourceNameIndex.getSimpleName(resource);
			if (!ObjectUtil.objectEquals(newName, oldName)) {
				simpleNameChanged(resource, newName, oldName);
			}

			return;
		}

		// The collector records what the name read depended on; the returned handle registers a
		// listener that queues the resource again when any of that changes.
		final InvalidationDependencyCollector collector = new InvalidationDependencyCollector();
		try {

			final String newName = fSession.execute(new SelectSimpleName(resource, false), collector);
			Assert.assertNull("expected no listener added in between", fListenerHandles.put(resource,
					collector.getRemovalHandle(new SimpleNameDependencyListener(resource))));
			final String oldName = fResourceNameIndex.getSimpleName(resource);
			if (!ObjectUtil.objectEquals(newName, oldName)) {
				simpleNameChanged(resource, newName, oldName);
			}
		}
		catch (UnknownScopeException e) {
			// The error is logged and the resource is left without a listener; collector.cleanup
			// still runs.
			Assert.logError(e);
		}
		finally {
			collector.cleanup();
		}
	}
	/**
	 * Reacts to a tracked dependency: invalidation only forgets the handle, while a change puts
	 * the resource back on the pending list.
	 */
	private class SimpleNameDependencyListener implements IInvalidationDependencyListener {

		private final INode fResource;

		public SimpleNameDependencyListener(INode resource) {
			fResource = resource;
		}

		@Override
		public void dependencyInvalid(IInvalidationPath invalidationPath) {
			fListenerHandles.remove(fResource);
		}

		@Override
		public void dependencyChanged() {
			addToPendingResourceUpdates(fResource);
		}

		/**
		 * Identity hashCode and equals, made final so each listener instance stays distinct.
		 */
		@Override
		public final int hashCode() {
			return super.hashCode();
		}

		@Override
		public final boolean equals(Object obj) {
			return super.equals(obj);
		}

	}

	/**
	 * Marks every owned resource with its package as a changed full name, recomputes the
	 * resource's full name against the session pool, and counts one change.
	 */
	private void updatePackagedResource(PackagedResource resource) {
		// update full name
		fChangedFullNames.addAll(fSession.execute(new SelectAllOwnedResourcesWithPackages(resource)));
		fResourceNameIndex = fResourceNameIndex.updateFullName(resource.getResource(), fSession.getCurrentPool());
		fChanges++;
	}

	/**
	 * Renaming "a" to "b" adds both as namesakes and leaves the named set unchanged; a new name
	 * null adds only the old name and sets fNamedResourceSetChanged. The full name is then
	 * recomputed if there is a main package.
	 */
	private void simpleNameChanged(INode resource, @CheckForNull String newName, @CheckForNull String oldName) {
		fResourceNameIndex = fResourceNameIndex.updateSimpleName(resource, newName, oldName, fSession.getCurrentPool());
		fChanges++;
		fChangedSimpleNames.add(resource);
		if (newName != null) {
			fChangedNamesakes.add(newName);
		}

		if (oldName != null) {
			fChangedNamesakes.add(oldName);
		}
		if (newName == null || oldName == null) {
			fNamedResourceSetChanged = true;
		}

		// update full name
		final ch.dalbenex.core.Package mainPackage = Select.mainPackage(fSession, resource);
		if (mainPackage != null) {
			updatePackagedResource(new PackagedResource(mainPackage, resource));
		}
	}

	/**
	 * Removes dependency listeners and session and pool listeners first, then stops the queue and
	 * waits for its thread, and only then disposes the session and cache it used.
	 */
	public void dispose() {
		for (final IListenerHandle listenerHandle : fListenerHandles.values()) {
			listenerHandle.remove();
		}
		fListenerHandles.clear();

		fNotificationListenerHandle.remove();
		fTypeObserverListenerHandle.remove();
		fOwnershipListenerHandle.remove();
		fResourceListenerHandle.remove();
		fAllAspectImplObserver.dispose();

		fNotificationQueue.dispose(true);
		fNotificationQueue.joinNotificationThreadTermination();

		fSession.dispose();
		fCache.dispose();
	}

}
