/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a bounded notification queue drained by its own worker thread. */
package ch.dalbenex.core.notification;

import ch.dalbenex.util.Assert;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.run.IWorkcycleExecutorFactory;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Buffers notifications from any thread (up to a capacity; producers wait when it is full) and delivers them in
 * order to its target on a worker thread made by an {@link IWorkcycleExecutorFactory}. Whenever the queue runs
 * empty outside of a transaction, the {@link IQueueListener}s are told on the worker thread.
 *
 * @param <N>
 *            type of the notifications
 */
public class SuspendableNotificationQueue<N> implements INotificationListener<N> {

	/**
	 * Tells which notifications open and close a transaction; while one is open the queue does not report
	 * itself empty.
	 *
	 * @param <N>
	 *            type of the notifications
	 */
	public interface ITransactionDetector<N> {

		boolean isTransactionBegin(N notification);

		boolean isTransactionEnd(N notification);
	}

	private final INotificationListener<N> fTarget;

	private final int fCapacity;

	private final IWorkcycleExecutorFactory fExecutorFactory;

	private final NotificationQueue.INotificationCorrelator<N> fCorrelator;

	private final ITransactionDetector<? super N> fTransactionDetector;

	private final List<IQueueListener> fQueueListeners = new CopyOnWriteArrayList<IQueueListener>();

	private final ReentrantLock fLock = new ReentrantLock();

	private final Condition fChanged = fLock.newCondition();

	private final Deque<N> fPending = new ArrayDeque<N>();

	private boolean fBusy = false;

	private boolean fDisposed = false;

	private int fOpenTransactions = 0;

	private Thread fWorker;

	public SuspendableNotificationQueue(INotificationListener<N> target, int capacity, IWorkcycleExecutorFactory executorFactory,
			NotificationQueue.INotificationCorrelator<N> correlator, ITransactionDetector<? super N> transactionDetector) {
		fTarget = target;
		fCapacity = Math.max(1, capacity);
		fExecutorFactory = executorFactory;
		fCorrelator = correlator;
		fTransactionDetector = transactionDetector;
	}

	@Override
	public void handle(N notification) {
		add(notification);
	}

	/**
	 * Queues a notification; waits while the queue is full. Ignored after {@link #dispose(boolean)}.
	 */
	public void add(N notification) {
		fLock.lock();
		try {
			final N last = fPending.peekLast();
			final N merged = last == null ? null : fCorrelator.correlate(last, notification);
			if (merged != null) {
				fPending.pollLast();
				fPending.addLast(merged);
				return;
			}
			while (fPending.size() >= fCapacity && !fDisposed && Thread.currentThread() != fWorker) {
				fChanged.awaitUninterruptibly();
			}
			if (fDisposed) {
				return;
			}
			fPending.addLast(notification);
			fChanged.signalAll();
		}
		finally {
			fLock.unlock();
		}
	}

	/**
	 * Starts the worker thread that delivers the notifications.
	 */
	public void start() {
		fLock.lock();
		try {
			if (fWorker != null || fDisposed) {
				return;
			}
			fWorker = fExecutorFactory.createThread("Notification queue", new Runnable() {

				@Override
				public void run() {
					work();
				}
			});
		}
		finally {
			fLock.unlock();
		}
		fWorker.start();
	}

	public IListenerHandle addQueueListener(final IQueueListener listener) {
		fQueueListeners.add(listener);
		return new IListenerHandle() {

			@Override
			public void remove() {
				fQueueListeners.remove(listener);
			}
		};
	}

	public int getPendingNotificationsCount() {
		fLock.lock();
		try {
			return fPending.size();
		}
		finally {
			fLock.unlock();
		}
	}

	/**
	 * Waits until every queued notification has been delivered (returns at once when called on the worker
	 * thread or after disposal).
	 */
	public void awaitNoPendingNotifications() {
		if (Thread.currentThread() == fWorker) {
			return;
		}
		fLock.lock();
		try {
			while (!fDisposed && (fBusy || !fPending.isEmpty())) {
				fChanged.awaitUninterruptibly();
			}
		}
		finally {
			fLock.unlock();
		}
	}

	/**
	 * Stops the worker after the notification it is delivering.
	 *
	 * @param discardPending
	 *            whether the queued notifications are dropped; otherwise the worker delivers them first
	 */
	public void dispose(boolean discardPending) {
		fLock.lock();
		try {
			if (discardPending) {
				fPending.clear();
			}
			fDisposed = true;
			fChanged.signalAll();
		}
		finally {
			fLock.unlock();
		}
	}

	/**
	 * Waits until the worker thread has ended.
	 */
	public void joinNotificationThreadTermination() {
		final Thread worker;
		fLock.lock();
		try {
			worker = fWorker;
		}
		finally {
			fLock.unlock();
		}
		if (worker == null || worker == Thread.currentThread()) {
			return;
		}
		boolean interrupted = false;
		while (worker.isAlive()) {
			try {
				worker.join();
			}
			catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	private void work() {
		while (true) {
			final N next;
			fLock.lock();
			try {
				while (fPending.isEmpty() && !fDisposed) {
					fChanged.awaitUninterruptibly();
				}
				if (fPending.isEmpty()) {
					fChanged.signalAll();
					return;
				}
				next = fPending.pollFirst();
				fBusy = true;
				fChanged.signalAll();
			}
			finally {
				fLock.unlock();
			}
			try {
				deliver(next);
			}
			finally {
				fLock.lock();
				try {
					fBusy = false;
					fChanged.signalAll();
				}
				finally {
					fLock.unlock();
				}
			}
		}
	}

	private void deliver(N notification) {
		try {
			fTarget.handle(notification);
		}
		catch (RuntimeException e) {
			reportError(e);
		}
		if (fTransactionDetector.isTransactionBegin(notification)) {
			fOpenTransactions++;
		}
		else if (fTransactionDetector.isTransactionEnd(notification) && fOpenTransactions > 0) {
			fOpenTransactions--;
		}
		if (fOpenTransactions == 0 && getPendingNotificationsCount() == 0) {
			for (final IQueueListener listener : fQueueListeners) {
				try {
					listener.noPendingNotifications();
				}
				catch (RuntimeException e) {
					reportError(e);
				}
			}
		}
	}

	private static void reportError(RuntimeException e) {
		Assert.logError(e);
	}
}
