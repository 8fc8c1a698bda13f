/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the write session engine used on one thread. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.cache.ReadJobCache;
import ch.dalbenex.core.classloader.IClassChangeListener;
import ch.dalbenex.core.dependency.DependencyTracking;
import ch.dalbenex.core.dependency.IDependencyFactory;
import ch.dalbenex.core.dependency.IDependencyUpdater;
import ch.dalbenex.core.index.IIndex;
import ch.dalbenex.core.index.IIndexChange;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.listener.IAddRemoveListener;
import ch.dalbenex.core.listener.IChangeListener;
import ch.dalbenex.core.notification.IResourcePoolNotification;
import ch.dalbenex.core.notification.NotificationQueue;
import ch.dalbenex.core.notification.NotifyTransactionSucceeded;
import ch.dalbenex.core.patch.CompositePatch;
import ch.dalbenex.core.patch.IPatch;
import ch.dalbenex.core.resourcepool.IEditContextListener;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.resourcepool.IInvalidationScopeNotificationObservable;
import ch.dalbenex.core.resourcepool.IJobExecutionContextBinding;
import ch.dalbenex.core.resourcepool.IModifiableResourcePool;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.resourcestore.IFinishCallback;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.core.undo.IJobOperationFactory;
import ch.dalbenex.core.undo.IJobOperationHistory;
import ch.dalbenex.core.undo.IJobUndoOperation;
import ch.dalbenex.core.undo.IUndoRedoParticipant;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.run.IJoinable;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.annotation.CheckForNull;

/**
 * A write session for one edit context, used on the thread of its {@link NotificationQueue}.
 * <p>
 * Reads run on the session's snapshot of the pool, which follows the notifications the session gets from its
 * {@link IInvalidationScopeNotificationObservable}; inside a write job they run on the transaction (see
 * {@link AbstractSession}). A write job runs as a transaction of the pool;
 * write jobs started inside it run nested in the same transaction. Each committed change becomes an undo operation
 * (the inverse patch, made by the {@link IJobOperationFactory}) registered in the {@link IJobOperationHistory}, or is
 * appended to the last one when merging. Root resources changed by transactions of the edit context are unsaved
 * changes until {@link #save()} writes them through the stores of their scopes, or {@link #discard()} reloads them.
 */
public class ThreadBoundSession extends AbstractSession implements IWriteSession {

	/**
	 * What the jobs of a session run with.
	 */
	public static final class ExecutionContext {

		private final IDependencyFactory fDependencyFactory;

		ExecutionContext(IDependencyFactory dependencyFactory) {
			fDependencyFactory = dependencyFactory;
		}

		public IDependencyFactory getDependencyFactory() {
			return fDependencyFactory;
		}
	}

	private final IEditContext fEditContext;

	private final IInvalidationScopeNotificationObservable fNotificationObservable;

	private final NotificationQueue<IResourcePoolNotification> fNotificationQueue;

	private final IModifiableResourcePool fResourcePool;

	private final IJobExecutionContextBinding fJobExecutionContextBinding;

	private final IJobOperationHistory fOperationHistory;

	private final IJobOperationFactory fOperationFactory;

	private final ExecutionContext fExecutionContext;

	private final SessionChanges fChanges;

	@CheckForNull
	private IModifiable fRunningTransaction;

	private boolean fExecuting = false;

	protected ThreadBoundSession(IEditContext editContext, IInvalidationScopeNotificationObservable notificationObservable,
			NotificationQueue<IResourcePoolNotification> notificationQueue, IModifiableResourcePool resourcePool,
			IJobExecutionContextBinding jobExecutionContextBinding, IImmutableResourcePool initialContents, IJobOperationHistory operationHistory,
			IJobOperationFactory operationFactory, ReadJobCache cache, IDependencyUpdater dependencyUpdater) {
		super(cache, dependencyUpdater, initialContents);
		fEditContext = editContext;
		fNotificationObservable = notificationObservable;
		fNotificationQueue = notificationQueue;
		fResourcePool = resourcePool;
		fJobExecutionContextBinding = jobExecutionContextBinding;
		fOperationHistory = operationHistory;
		fOperationFactory = operationFactory;
		fExecutionContext = new ExecutionContext(DependencyTracking.getDependencyFactory(dependencyUpdater));
		fChanges = new SessionChanges(editContext, resourcePool);
	}

	/**
	 * Starts to follow the notifications of the edit context's session context.
	 *
	 * @throws UnknownScopeException
	 *             if the scope of the edit context is not in the pool
	 */
	protected void init() throws UnknownScopeException {
		SessionChanges.checkScope(fEditContext.getSessionContext(), fCurrentPool);
		follow(fNotificationObservable, fEditContext.getSessionContext());
	}

	@Override
	void notified(IResourcePoolNotification notification) {
		if (notification instanceof NotifyTransactionSucceeded) {
			fChanges.committed((NotifyTransactionSucceeded) notification);
		}
	}

	protected ExecutionContext getExecutionContext() {
		return fExecutionContext;
	}

	/**
	 * @return whether a write job of this session is running
	 */
	protected boolean isExecuting() {
		return fExecuting;
	}

	// reads

	@Override
	@CheckForNull
	IModifiable getRunningTransaction() {
		return fRunningTransaction;
	}

	// writes

	@Override
	@CheckForNull
	public <T> T executeAndSave(WriteJob<T> job) throws ResourcePoolException {
		return executeInternal(job, fEditContext, false, true, IUndoRedoParticipant.DUMMY);
	}

	@Override
	@CheckForNull
	public <T> T execute(WriteJob<T> job, IEditContext editContext) throws ResourcePoolException {
		return executeInternal(job, editContext, false, false, IUndoRedoParticipant.DUMMY);
	}

	@Override
	@CheckForNull
	public <T> T execute(WriteJob<T> job, IEditContext editContext, boolean mergeUndoHistory, IUndoRedoParticipant undoRedoParticipant)
			throws ResourcePoolException {
		return executeInternal(job, editContext, mergeUndoHistory, false, undoRedoParticipant);
	}

	/**
	 * Runs the job as a transaction of the pool (nested in the running one if a job of this session runs), registers
	 * the undo operation of its changes, brings the session up to date when on the notification thread and saves if
	 * asked.
	 */
	@CheckForNull
	protected <T> T executeInternal(final WriteJob<T> job, IEditContext editContext, boolean merge, boolean save,
			IUndoRedoParticipant undoRedoParticipant) {
		checkNotDisposed();
		final IModifiable running = fRunningTransaction;
		if (running != null) {
			return running.execute(job);
		}
		final CompositePatch changes = new CompositePatch();
		final T result;
		fExecuting = true;
		try {
			result = fResourcePool.executeTransaction(new WriteJob<T>(job.getName()) {

				@Override
				@CheckForNull
				protected T doExecuteOn(IModifiable modifiable) {
					fRunningTransaction = modifiable;
					try {
						return job.executeOn(modifiable);
					}
					finally {
						fRunningTransaction = null;
					}
				}
			}, editContext, changes);
		}
		finally {
			fExecuting = false;
		}
		if (!changes.isEmpty()) {
			registerUndo(job.getName(), editContext, changes, merge, save, undoRedoParticipant);
		}
		handlePendingNotifications();
		if (save) {
			save();
		}
		return result;
	}

	private void registerUndo(String name, IEditContext editContext, CompositePatch changes, boolean merge, boolean save,
			IUndoRedoParticipant participant) {
		final Set<IEditContext> contexts = Collections.singleton(editContext);
		if (merge) {
			final IJobUndoOperation last = fOperationHistory.getLastOperation(contexts);
			if (last != null) {
				last.append(changes);
				return;
			}
		}
		final IJobUndoOperation operation = fOperationFactory.createOperation(name, fResourcePool, editContext, changes, participant);
		fOperationHistory.register(contexts, save ? saving(operation, editContext) : operation);
	}

	/**
	 * @return the operation of a saved change: its undo and redo are saved as well
	 */
	private IJobUndoOperation saving(final IJobUndoOperation operation, final IEditContext editContext) {
		return new IJobUndoOperation() {

			@Override
			public String getName() {
				return operation.getName();
			}

			@Override
			public void undo() throws ResourcePoolException {
				saved(operation::undo);
			}

			@Override
			public void redo() throws ResourcePoolException {
				saved(operation::redo);
			}

			@Override
			public void append(IPatch laterChange) {
				operation.append(laterChange);
			}

			private void saved(Runnable change) {
				// this session, e.g. an editor's, if it is still open: it hears the change and saves it
				final boolean open = !fDisposed && fNotificationQueue.isNotificationThread();
				final ThreadBoundSession session = open ? ThreadBoundSession.this : DirectNotificationSession.create(editContext,
						fResourcePool, fJobExecutionContextBinding, fOperationHistory, fOperationFactory);
				try {
					change.run();
					session.save();
				}
				finally {
					if (!open) {
						session.dispose();
					}
				}
			}
		};
	}

	/**
	 * Delivers the queued notifications now if this is the notification thread and no delivery is running.
	 */
	private void handlePendingNotifications() {
		if (fNotificationQueue.isNotificationThread() && !fNotificationQueue.isNotifiying()) {
			fNotificationQueue.handlePendingNotifications();
		}
	}

	@Override
	public <C extends IIndexChange> void updateIndex(IIndex<C> index, C change) {
		fResourcePool.updateIndex(index, change);
		handlePendingNotifications();
	}

	// unsaved changes

	@Override
	public boolean hasChanges() {
		handlePendingNotifications();
		return fChanges.hasChanges();
	}

	/**
	 * Saves and waits until the files are written.
	 *
	 * @throws ResourcePoolException
	 *             if a file could not be written or the wait was interrupted
	 */
	@Override
	public void save() throws ResourcePoolException {
		final CountDownLatch latch = new CountDownLatch(1);
		final boolean[] successful = { false };
		internalSave(new IFinishCallback() {

			@Override
			public void finish(boolean fileSystemChanged, boolean saveSuccessful) {
				successful[0] = saveSuccessful;
				latch.countDown();
			}
		});
		if (!awaitSave(latch)) {
			throw new ResourcePoolException("Saving " + fEditContext + " did not finish");
		}
		if (!successful[0]) {
			throw new ResourcePoolException("Saving " + fEditContext + " failed");
		}
	}

	@Override
	public IJoinable save(IFinishCallback callback) throws ResourcePoolException {
		return internalSave(callback);
	}

	private IJoinable internalSave(IFinishCallback callback) {
		checkNotDisposed();
		handlePendingNotifications();
		return fChanges.save(fCurrentPool, callback);
	}

	/**
	 * Waits for the save tasks to finish.
	 *
	 * @return false if interrupted
	 */
	protected boolean awaitSave(CountDownLatch latch) {
		try {
			latch.await();
			return true;
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * Reloads the changed root resources from their files and forgets the changes.
	 */
	@Override
	public void discard() throws ResourcePoolException {
		checkNotDisposed();
		handlePendingNotifications();
		fChanges.discard();
		handlePendingNotifications();
	}

	// listeners

	@Override
	public IListenerHandle addDisposeListener(IDisposalListener listener) {
		return SessionListeners.add(fListeners.fDisposalListeners, listener);
	}

	/**
	 * The classes of the stand-in's scopes never change: the listener is never called.
	 */
	@Override
	public IListenerHandle addClassChangeListener(IClassChangeListener listener) {
		return IListenerHandle.DUMMY;
	}

	@Override
	public IListenerHandle addChangeListener(IChangeListener listener) {
		return SessionListeners.add(fListeners.fChangeListeners, listener);
	}

	@Override
	public IListenerHandle addObjectListener(INode object, IAddRemoveListener listener) {
		return SessionListeners.add(fListeners.fObjectListeners, object, listener);
	}

	@Override
	public IListenerHandle addSubjectListener(INode subject, IChangeListener listener) {
		return SessionListeners.add(fListeners.fSubjectListeners, subject, listener);
	}

	@Override
	public IListenerHandle addEditContextListener(IEditContextListener listener) {
		return SessionChanges.addEditContextListener(fResourcePool, listener);
	}

	// life cycle

	@Override
	public IEditContext getEditContext() {
		return fEditContext;
	}

	@Override
	public boolean isValid() {
		return !fDisposed && fJobExecutionContextBinding.isValid() && SessionChanges.containsScope(fEditContext.getSessionContext(), fCurrentPool);
	}

	@Override
	public boolean isDisposed() {
		return fDisposed;
	}

	@Override
	public void dispose() {
		if (fDisposed) {
			return;
		}
		notifyBeforeDisposed();
		internalDispose();
	}

	/**
	 * Tells the disposal listeners.
	 */
	protected void notifyBeforeDisposed() {
		fListeners.fireBeforeDispose();
	}

	/**
	 * Stops following the notifications and drops the listeners and the cache.
	 */
	protected void internalDispose() {
		stopFollowing();
		fCache.clear();
	}

	private void checkNotDisposed() {
		if (fDisposed) {
			throw new IllegalStateException("The session of " + fEditContext + " is disposed");
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " of " + fEditContext;
	}
}
