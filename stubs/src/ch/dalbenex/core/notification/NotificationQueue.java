/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a queue that buffers notifications and hands them on on the notification thread. */
package ch.dalbenex.core.notification;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.CheckForNull;

/**
 * Buffers the notifications it gets from any thread and delivers them in order to its target on the thread of
 * its {@link INotificationExecutor}: either when the executor runs the drain it was given, or when that thread
 * calls {@link #handlePendingNotifications()}.
 *
 * @param <N>
 *            type of the notifications
 */
public class NotificationQueue<N> implements INotificationListener<N> {

	/**
	 * Merges a notification into the one queued before it.
	 *
	 * @param <N>
	 *            type of the notifications
	 */
	public interface INotificationCorrelator<N> {

		/**
		 * @return the notification that replaces both, or <code>null</code> to queue <code>next</code> after
		 *         <code>last</code>
		 */
		@CheckForNull
		N correlate(N last, N next);
	}

	private static final INotificationCorrelator<Object> NO_CORRELATION = new INotificationCorrelator<Object>() {

		@Override
		@CheckForNull
		public Object correlate(Object last, Object next) {
			return null;
		}
	};

	private final INotificationExecutor fExecutor;

	private final INotificationListener<N> fTarget;

	private final INotificationCorrelator<N> fCorrelator;

	private final Deque<N> fPending = new ArrayDeque<N>();

	private boolean fDrainScheduled = false;

	private boolean fNotifying = false;

	public NotificationQueue(INotificationExecutor executor, INotificationListener<N> target, INotificationCorrelator<N> correlator) {
		fExecutor = executor;
		fTarget = target;
		fCorrelator = correlator;
	}

	/**
	 * @return the correlator that never merges: every notification is delivered
	 */
	@SuppressWarnings("unchecked")
	public static <N> INotificationCorrelator<N> createDefaultNotificationCorrelatior() {
		return (INotificationCorrelator<N>) NO_CORRELATION;
	}

	@Override
	public void handle(N notification) {
		final boolean schedule;
		synchronized (fPending) {
			final N last = fPending.peekLast();
			final N merged = last == null ? null : fCorrelator.correlate(last, notification);
			if (merged != null) {
				fPending.pollLast();
				fPending.addLast(merged);
			}
			else {
				fPending.addLast(notification);
			}
			schedule = !fDrainScheduled;
			fDrainScheduled = true;
		}
		if (schedule) {
			fExecutor.execute(new Runnable() {

				@Override
				public void run() {
					synchronized (fPending) {
						fDrainScheduled = false;
					}
					handlePendingNotifications();
				}
			});
		}
	}

	/**
	 * Delivers all queued notifications now. Must be called on the notification thread. A call made while
	 * notifications are being delivered returns at once: the running delivery takes the new ones too.
	 */
	public void handlePendingNotifications() {
		if (fNotifying) {
			return;
		}
		fNotifying = true;
		try {
			while (true) {
				final N next;
				synchronized (fPending) {
					next = fPending.pollFirst();
				}
				if (next == null) {
					return;
				}
				fTarget.handle(next);
			}
		}
		finally {
			fNotifying = false;
		}
	}

	public boolean isNotificationThread() {
		return fExecutor.isNotificationThread();
	}

	/**
	 * @return whether notifications are being delivered right now
	 */
	public boolean isNotifiying() {
		return fNotifying;
	}
}
