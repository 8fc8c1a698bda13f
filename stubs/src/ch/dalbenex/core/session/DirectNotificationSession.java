/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a write session whose listeners hear the pool at once. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.cache.ConcurrentReadJobCache;
import ch.dalbenex.core.dependency.DependencyTracking;
import ch.dalbenex.core.lock.ILock;
import ch.dalbenex.core.notification.INotificationExecutor;
import ch.dalbenex.core.notification.IResourcePoolNotification;
import ch.dalbenex.core.notification.NotificationQueue;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.resourcepool.IJobExecutionContextBinding;
import ch.dalbenex.core.resourcepool.IModifiableResourcePool;
import ch.dalbenex.core.resourcepool.InvalidationScopeNotificationDispatcher;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.core.undo.IJobOperationFactory;
import ch.dalbenex.core.undo.IJobOperationHistory;
import ch.dalbenex.util.listener.IListenerHandle;

/**
 * A write session for threads other than the notification thread: the pool's notifications are handed on to the
 * session on the thread that causes them, during the pool's call.
 */
public final class DirectNotificationSession extends ThreadBoundSession {

	private static final int CACHE_SIZE = 1000;

	/**
	 * Runs every notification at once on the calling thread.
	 */
	private static final INotificationExecutor DIRECT = new INotificationExecutor() {

		@Override
		public boolean isNotificationThread() {
			return true;
		}

		@Override
		public void execute(Runnable runnable) {
			runnable.run();
		}
	};

	private final IListenerHandle fPoolListenerHandle;

	private DirectNotificationSession(IEditContext editContext, InvalidationScopeNotificationDispatcher dispatcher,
			NotificationQueue<IResourcePoolNotification> queue, IModifiableResourcePool resourcePool, IJobExecutionContextBinding binding,
			IImmutableResourcePool snapshot, IJobOperationHistory operationHistory, IJobOperationFactory operationFactory) {
		super(editContext, dispatcher, queue, resourcePool, binding, snapshot, operationHistory, operationFactory, new ConcurrentReadJobCache(CACHE_SIZE),
				DependencyTracking.createDefaultConcurrentDependencyUpdater(snapshot));
		fPoolListenerHandle = resourcePool.addNotificationListener(queue);
	}

	public static DirectNotificationSession create(IEditContext editContext, IModifiableResourcePool resourcePool, IJobExecutionContextBinding binding,
			IJobOperationHistory operationHistory, IJobOperationFactory operationFactory) throws UnknownScopeException {
		final ILock lock = resourcePool.acquireReadLock();
		try {
			final IImmutableResourcePool snapshot = resourcePool.getCurrentSnapshot();
			final InvalidationScopeNotificationDispatcher dispatcher = new InvalidationScopeNotificationDispatcher(snapshot,
					resourcePool.getCurrentTransactionContextOrNull());
			final NotificationQueue<IResourcePoolNotification> queue = new NotificationQueue<IResourcePoolNotification>(DIRECT, dispatcher,
					NotificationQueue.<IResourcePoolNotification> createDefaultNotificationCorrelatior());
			final DirectNotificationSession session = new DirectNotificationSession(editContext, dispatcher, queue, resourcePool, binding, snapshot,
					operationHistory, operationFactory);
			try {
				session.init();
			}
			catch (UnknownScopeException e) {
				session.dispose();
				throw e;
			}
			return session;
		}
		finally {
			lock.release();
		}
	}

	@Override
	protected void internalDispose() {
		fPoolListenerHandle.remove();
		super.internalDispose();
	}
}
