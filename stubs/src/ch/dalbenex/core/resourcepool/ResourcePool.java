/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the live in-memory model database. */
package ch.dalbenex.core.resourcepool;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.classloader.IClassProviderObserver;
import ch.dalbenex.core.index.IIndex;
import ch.dalbenex.core.index.IIndexChange;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.lock.ILock;
import ch.dalbenex.core.notification.INotificationListener;
import ch.dalbenex.core.notification.IResourcePoolNotification;
import ch.dalbenex.core.notification.NotifyScopeCreated;
import ch.dalbenex.core.notification.NotifyScopeDisposed;
import ch.dalbenex.core.notification.NotifyStructureChange;
import ch.dalbenex.core.notification.NotifyTransactionBegin;
import ch.dalbenex.core.notification.NotifyTransactionFailed;
import ch.dalbenex.core.notification.NotifyTransactionSucceeded;
import ch.dalbenex.core.patch.CompositePatch;
import ch.dalbenex.core.patch.ISimplePatch;
import ch.dalbenex.core.patch.ISimplePatchVisitor;
import ch.dalbenex.core.patch.IStatementPosition;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.collection.immutable.IImmutableUnOrderedSet;
import ch.dalbenex.util.collection.immutable.ImmutableCollections;
import ch.dalbenex.util.collection.immutable.ImmutableUnOrderedSet;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.CheckForNull;

/**
 * The live model database: the current {@link PersistentResourcePool} snapshot, replaced by every transaction. One
 * writer at a time (a write lock); readers use snapshots and need no lock. A transaction runs its write job on a
 * working copy ({@link ResourcePoolModifiable}); on success the working copy becomes the current snapshot. The
 * notification listeners hear, in order and on the committing thread while no other transaction can start:
 * <ul>
 * <li>a transaction: NotifyTransactionBegin, then NotifyTransactionSucceeded (patch, index changes) or
 * NotifyTransactionFailed;</li>
 * <li>a scope added: NotifyScopeCreated, then NotifyStructureChange (added); removed: NotifyScopeDisposed, then
 * NotifyStructureChange (removed);</li>
 * <li>{@link #updateDependencies(IResourceScope)}: NotifyStructureChange without added or removed scopes (the stand-in
 * has no dependencies between scopes: every scope sees all scopes).</li>
 * </ul>
 */
public class ResourcePool implements IModifiableResourcePool {

	/** The running transaction; the pool's {@link ITransactionContext}. */
	private static final class Transaction implements ITransactionContext {

		private final PersistentResourcePool fPre;

		private final ResourcePoolModifiable fModifiable;

		private final List<IIndexChange> fIndexChanges = new ArrayList<IIndexChange>();

		Transaction(PersistentResourcePool pre, boolean synchronization) {
			fPre = pre;
			fModifiable = new ResourcePoolModifiable(pre.createWorkingCopy(), synchronization);
		}
	}

	private final ReentrantReadWriteLock fLock = new ReentrantReadWriteLock();

	private final CopyOnWriteArrayList<INotificationListener<IResourcePoolNotification>> fListeners = new CopyOnWriteArrayList<INotificationListener<IResourcePoolNotification>>();

	/** the transaction of the thread holding the write lock */
	private final ThreadLocal<Transaction> fThreadTransaction = new ThreadLocal<Transaction>();

	private volatile PersistentResourcePool fCurrent = PersistentResourcePool.EMPTY;

	@CheckForNull
	private volatile Transaction fRunningTransaction;

	private volatile boolean fDisposed = false;

	public ResourcePool() {
		// empty pool
	}

	@Override
	public IImmutableResourcePool getCurrentSnapshot() {
		return fCurrent;
	}

	/** @return the snapshot made by the last committed change */
	public IImmutableResourcePool getLastTransactionSnapshot() {
		return fCurrent;
	}

	@Override
	public Collection<IResourceScope> getAllScopes() {
		return fCurrent.getAllScopes();
	}

	@Override
	public boolean contains(IResourceScope scope) {
		return fCurrent.contains(scope);
	}

	@Override
	@CheckForNull
	public ITransactionContext getCurrentTransactionContextOrNull() {
		return fRunningTransaction;
	}

	@Override
	public ILock acquireReadLock() {
		final ReentrantReadWriteLock.ReadLock readLock = fLock.readLock();
		readLock.lock();
		final AtomicBoolean released = new AtomicBoolean(false);
		return new ILock() {
			@Override
			public void release() {
				if (released.compareAndSet(false, true)) {
					readLock.unlock();
				}
			}
		};
	}

	@Override
	public IListenerHandle addNotificationListener(final INotificationListener<IResourcePoolNotification> listener) {
		fListeners.add(listener);
		return new IListenerHandle() {
			@Override
			public void remove() {
				fListeners.remove(listener);
			}
		};
	}

	// transactions

	@Override
	@CheckForNull
	public <T> T executeTransaction(WriteJob<T> job, IEditContext editContext, @CheckForNull ISimplePatchVisitor changes)
			throws ResourcePoolException {
		return execute(job, editContext, changes, false);
	}

	/**
	 * Runs the job as a transaction that loads files: it may change read-only scopes, and its notifications carry no edit
	 * context (loaded content is no unsaved change).
	 */
	public void executeSynchronizationJob(SynchronizationJob job) throws ResourcePoolException {
		execute(job, job.getEditContext(), null, true);
	}

	@CheckForNull
	private <T> T execute(WriteJob<T> job, IEditContext editContext, @CheckForNull ISimplePatchVisitor changes,
			boolean synchronization) {
		Transaction running = fThreadTransaction.get();
		if (running != null) {
			return executeNested(running, job, changes, synchronization);
		}
		lockForWriting();
		try {
			checkNotDisposed();
			PersistentResourcePool pre = fCurrent;
			Transaction transaction = new Transaction(pre, synchronization);
			IEditContext notifiedContext = synchronization ? null : editContext;
			fThreadTransaction.set(transaction);
			fRunningTransaction = transaction;
			T result;
			try {
				fire(new NotifyTransactionBegin(pre));
				result = transaction.fModifiable.execute(job);
			} catch (RuntimeException | Error e) {
				endTransaction();
				fire(new NotifyTransactionFailed(pre));
				throw e;
			}
			endTransaction();
			PersistentResourcePool post = commit(transaction);
			if (changes != null) {
				transaction.fModifiable.getAppliedPatch().iterateAllPatches(changes);
			}
			fire(new NotifyTransactionSucceeded(pre, post, transaction.fModifiable.getAppliedPatch(), notifiedContext,
					transaction.fIndexChanges));
			return result;
		} finally {
			fLock.writeLock().unlock();
		}
	}

	@CheckForNull
	private static <T> T executeNested(Transaction running, WriteJob<T> job, @CheckForNull ISimplePatchVisitor changes,
			boolean synchronization) {
		ResourcePoolModifiable modifiable = running.fModifiable;
		int before = ((CompositePatch) modifiable.getAppliedPatch()).size();
		T result = synchronization ? modifiable.executeSynchronization(job) : modifiable.execute(job);
		if (changes != null) {
			Iterator<? extends ISimplePatch> iterator = modifiable.getAppliedPatch().getSimplePatchIterator();
			for (int i = 0; iterator.hasNext(); i++) {
				ISimplePatch patch = iterator.next();
				if (i >= before) {
					patch.accept(changes);
				}
			}
		}
		return result;
	}

	private void endTransaction() {
		fThreadTransaction.remove();
		fRunningTransaction = null;
	}

	/** @return the new current snapshot (the old one if nothing changed) */
	private PersistentResourcePool commit(Transaction transaction) {
		PersistentResourcePool workingCopy = transaction.fModifiable.getContent();
		workingCopy.updateIndexes(transaction.fModifiable.getAppliedPatch());
		workingCopy.freeze();
		if (transaction.fModifiable.getAppliedPatch().isEmpty() && transaction.fIndexChanges.isEmpty()) {
			return transaction.fPre;
		}
		fCurrent = workingCopy;
		return workingCopy;
	}

	private void lockForWriting() {
		if (fLock.getReadHoldCount() > 0 && !fLock.isWriteLockedByCurrentThread()) {
			throw new IllegalStateException("A change of the resource pool needs the read lock released first");
		}
		fLock.writeLock().lock();
	}

	private void checkNotDisposed() {
		if (fDisposed) {
			throw new ResourcePoolException("The resource pool is disposed");
		}
	}

	private void fire(IResourcePoolNotification notification) {
		for (INotificationListener<IResourcePoolNotification> listener : fListeners) {
			try {
				listener.handle(notification);
			} catch (RuntimeException e) {
				Assert.logError(e);
			}
		}
	}

	@Override
	public <C extends IIndexChange> void updateIndex(final IIndex<C> index, C change) {
		Transaction running = fThreadTransaction.get();
		if (running != null) {
			running.fModifiable.getContent().putIndex(index);
			running.fIndexChanges.add(change);
			return;
		}
		lockForWriting();
		try {
			checkNotDisposed();
			PersistentResourcePool pre = fCurrent;
			fire(new NotifyTransactionBegin(pre));
			Transaction transaction = new Transaction(pre, true);
			transaction.fModifiable.getContent().putIndex(index);
			transaction.fIndexChanges.add(change);
			PersistentResourcePool post = commit(transaction);
			fire(new NotifyTransactionSucceeded(pre, post, transaction.fModifiable.getAppliedPatch(), null,
					transaction.fIndexChanges));
		} finally {
			fLock.writeLock().unlock();
		}
	}

	// scopes

	@Override
	public void addScope(IResourceScope scope, IClassProviderObserver classProviderObserver,
			IInitialContents initialContents, boolean isInitialization) throws ResourcePoolException {
		lockForWriting();
		try {
			checkNotDisposed();
			if (fThreadTransaction.get() != null) {
				throw new ResourcePoolException("A scope cannot be added inside a transaction: " + scope.getName());
			}
			PersistentResourcePool pre = fCurrent;
			if (pre.contains(scope)) {
				throw new ResourcePoolException("The scope is already in the pool: " + scope.getName());
			}
			PersistentResourcePool workingCopy = pre.createWorkingCopy();
			workingCopy.addScope(scope);
			initialContents.fill(new InitialContentsFiller(workingCopy, scope));
			workingCopy.freeze();
			fCurrent = workingCopy;
			fire(new NotifyScopeCreated(pre, workingCopy, scope));
			fire(new NotifyStructureChange(pre, workingCopy, Collections.singletonList(scope), ImmutableCollections
					.<IResourceScope> emptyUnOrderedSet()));
		} finally {
			fLock.writeLock().unlock();
		}
	}

	/** Adds the scope with its initial contents (not during the first load of the workspace). */
	public void addScope(IResourceScope scope, IClassProviderObserver classProviderObserver,
			IInitialContents initialContents) throws ResourcePoolException {
		addScope(scope, classProviderObserver, initialContents, false);
	}

	@Override
	public void removeScope(IResourceScope scope) throws UnknownScopeException {
		lockForWriting();
		try {
			checkNotDisposed();
			if (fThreadTransaction.get() != null) {
				throw new ResourcePoolException("A scope cannot be removed inside a transaction: " + scope.getName());
			}
			PersistentResourcePool pre = fCurrent;
			if (!pre.contains(scope)) {
				throw new UnknownScopeException(scope);
			}
			PersistentResourcePool workingCopy = pre.createWorkingCopy();
			workingCopy.removeScope(scope);
			workingCopy.freeze();
			fCurrent = workingCopy;
			ImmutableUnOrderedSet.Builder<IResourceScope> removed = ImmutableUnOrderedSet.buildUnOrderedSet();
			removed.add(scope);
			IImmutableUnOrderedSet<IResourceScope> removedScopes = removed.createCollection();
			fire(new NotifyScopeDisposed(pre, workingCopy, scope));
			fire(new NotifyStructureChange(pre, workingCopy, Collections.<IResourceScope> emptyList(), removedScopes));
		} finally {
			fLock.writeLock().unlock();
		}
	}

	/**
	 * The dependencies of the scope may have changed: announces a structure change if the scope is in the pool. (The
	 * stand-in keeps no dependencies between scopes: each scope sees all scopes.)
	 */
	public void updateDependencies(IResourceScope scope) {
		lockForWriting();
		try {
			checkNotDisposed();
			PersistentResourcePool current = fCurrent;
			if (!current.contains(scope)) {
				return;
			}
			fire(new NotifyStructureChange(current, current, Collections.<IResourceScope> emptyList(),
					ImmutableCollections.<IResourceScope> emptyUnOrderedSet()));
		} finally {
			fLock.writeLock().unlock();
		}
	}

	public boolean isDisposed() {
		return fDisposed;
	}

	/** Drops the listeners; later changes fail. */
	public void dispose() {
		lockForWriting();
		try {
			fDisposed = true;
			fListeners.clear();
		} finally {
			fLock.writeLock().unlock();
		}
	}

	/**
	 * Puts the initial contents of a scope into the working copy. Creating a resource twice is no error (the header and
	 * the full content of a file both create the root resource).
	 */
	private static final class InitialContentsFiller implements ISimplePatchVisitor {

		private final PersistentResourcePool fWorkingCopy;

		private final IResourceScope fScope;

		InitialContentsFiller(PersistentResourcePool workingCopy, IResourceScope scope) {
			fWorkingCopy = workingCopy;
			fScope = scope;
		}

		private void checkScope(Package pkg) {
			if (!fScope.equals(pkg.getScope())) {
				throw new ResourcePoolException("Initial contents of " + fScope.getName() + " in another scope: " + pkg);
			}
		}

		@Override
		public void create(Package pkg, INode node) {
			checkScope(pkg);
			fWorkingCopy.createResource(pkg, node);
		}

		@Override
		public void dispose(Package pkg, INode node) {
			checkScope(pkg);
			fWorkingCopy.disposeResource(pkg, node);
		}

		@Override
		public void add(Statement statement, IStatementPosition position) {
			checkScope(statement.getPackage());
			fWorkingCopy.addStatement(statement, position.getIndex());
		}

		@Override
		public void remove(Statement statement, IStatementPosition position) {
			checkScope(statement.getPackage());
			fWorkingCopy.removeStatement(statement);
		}

		@Override
		public void modify(Statement oldStatement, Statement newStatement) {
			checkScope(newStatement.getPackage());
			fWorkingCopy.modifyStatement(oldStatement, newStatement);
		}
	}
}
