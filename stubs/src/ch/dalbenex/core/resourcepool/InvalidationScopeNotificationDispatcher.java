/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hands pool notifications on to sessions. */
package ch.dalbenex.core.resourcepool;

import ch.dalbenex.core.notification.INotificationListener;
import ch.dalbenex.core.notification.IResourcePoolNotification;
import ch.dalbenex.core.notification.NotifyScopeCreated;
import ch.dalbenex.core.notification.NotifyScopeDisposed;
import ch.dalbenex.core.notification.NotifyTransactionBegin;
import ch.dalbenex.core.notification.NotifyTransactionFailed;
import ch.dalbenex.core.notification.NotifyTransactionSucceeded;
import ch.dalbenex.core.session.ISessionContext;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.CheckForNull;

/**
 * Receives the notifications of a pool (through a notification queue, on the queue's thread) and hands each on, in
 * order, to the scope listeners (scope created or disposed) and to the notification listeners of the session contexts.
 * In the stand-in every session context sees the whole pool, so every context gets every notification.
 * <p>
 * A dispatcher made while a transaction runs (with its transaction context) starts inside it: its listeners get a
 * NotifyTransactionBegin for the initial snapshot before the end of that transaction.
 */
public class InvalidationScopeNotificationDispatcher implements INotificationListener<IResourcePoolNotification>,
		IInvalidationScopeNotificationObservable {

	private final CopyOnWriteArrayList<IResourceScopeListener> fScopeListeners = new CopyOnWriteArrayList<IResourceScopeListener>();

	private final CopyOnWriteArrayList<INotificationListener<IResourcePoolNotification>> fListeners = new CopyOnWriteArrayList<INotificationListener<IResourcePoolNotification>>();

	private IImmutableResourcePool fCurrentPool;

	/** true while a transaction whose begin this dispatcher did not hear is running */
	private boolean fInsideStartedTransaction;

	/**
	 * @param initialPool
	 *           the snapshot the sessions start with
	 * @param runningTransaction
	 *           the transaction running while the dispatcher is made, or null
	 */
	public InvalidationScopeNotificationDispatcher(IImmutableResourcePool initialPool,
			@CheckForNull ITransactionContext runningTransaction) {
		fCurrentPool = initialPool;
		fInsideStartedTransaction = runningTransaction != null;
	}

	@Override
	public void handle(IResourcePoolNotification notification) {
		IResourcePoolNotification begin = null;
		synchronized (this) {
			if (fInsideStartedTransaction) {
				fInsideStartedTransaction = false;
				if (notification instanceof NotifyTransactionSucceeded || notification instanceof NotifyTransactionFailed) {
					begin = new NotifyTransactionBegin(fCurrentPool);
				}
			}
			fCurrentPool = notification.getPostModificationPool();
		}
		if (begin != null) {
			dispatch(begin);
		}
		if (notification instanceof NotifyScopeCreated) {
			for (IResourceScopeListener listener : fScopeListeners) {
				listener.scopeAdded(((NotifyScopeCreated) notification).getResourceScope());
			}
		}
		dispatch(notification);
		if (notification instanceof NotifyScopeDisposed) {
			for (IResourceScopeListener listener : fScopeListeners) {
				listener.scopeRemoved(((NotifyScopeDisposed) notification).getResourceScope());
			}
		}
	}

	private void dispatch(IResourcePoolNotification notification) {
		for (INotificationListener<IResourcePoolNotification> listener : fListeners) {
			try {
				listener.handle(notification);
			} catch (RuntimeException e) {
				Assert.logError(e);
			}
		}
	}

	public IListenerHandle addResourceScopeListener(final IResourceScopeListener listener) {
		fScopeListeners.add(listener);
		return new IListenerHandle() {
			@Override
			public void remove() {
				fScopeListeners.remove(listener);
			}
		};
	}

	@Override
	public IListenerHandle addNotificationListener(ISessionContext context,
			final INotificationListener<IResourcePoolNotification> listener) {
		fListeners.add(listener);
		return new IListenerHandle() {
			@Override
			public void remove() {
				fListeners.remove(listener);
			}
		};
	}
}
