package ch.dalbenex.environment.executor;

import ch.dalbenex.core.notification.INotificationExecutor;
import ch.dalbenex.util.Assert;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.CheckForNull;

import net.jcip.annotations.ThreadSafe;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;

/**
 * Runs the notifications of the resource pool on the SWT display thread of the workbench, in the order they were
 * given.
 * <p>
 * As long as the display thread is not declared active ({@link #setDisplayThreadActive()}), for example while the
 * workspace is being loaded, the notifications are only queued: they run when the display thread asks for them
 * ({@link #syncExecNow()}) or once it is declared active.
 */
@ThreadSafe
public class DisplayThreadNotificationExecutor implements INotificationExecutor {

	private final Display fDisplay;

	/**
	 * Guards the fields below
	 */
	private final Object fLock = new Object();

	private final Deque<Runnable> fPending = new ArrayDeque<Runnable>();

	private boolean fDisplayThreadActive;

	/**
	 * At most one drain waits on the display at a time; later notifications join the queue it
	 * empties.
	 */
	private boolean fDrainScheduled = false;

	private boolean fDisposed = false;

	/**
	 * @param workbench the workbench whose display runs the notifications
	 * @param displayThreadActive whether the notifications are handed to the display thread at once
	 */
	public DisplayThreadNotificationExecutor(IWorkbench workbench, boolean displayThreadActive) {
		fDisplay = workbench.getDisplay();
		fDisplayThreadActive = displayThreadActive;
	}

	@Override
	public void execute(Runnable runnable) {
		synchronized (fLock) {
			if (fDisposed) {
				return;
			}
			fPending.addLast(runnable);
			// While inactive, or while a drain is already scheduled, the runnable only waits in
			// the queue.
			if (!fDisplayThreadActive || fDrainScheduled) {
				return;
			}
			fDrainScheduled = true;
		}
		// Scheduled outside the lock, so the lock is never held while calling into the display.
		scheduleDrain();
	}

	@Override
	public boolean isNotificationThread() {
		return !fDisplay.isDisposed() && fDisplay.getThread() == Thread.currentThread();
	}

	/**
	 * From now on the notifications are handed to the display thread as they come; the ones queued so far are
	 * handed to it now.
	 */
	public void setDisplayThreadActive() {
		synchronized (fLock) {
			if (fDisposed || fDisplayThreadActive) {
				return;
			}
			fDisplayThreadActive = true;
			// An empty queue needs no drain until the next execute.
			if (fPending.isEmpty() || fDrainScheduled) {
				return;
			}
			fDrainScheduled = true;
		}
		scheduleDrain();
	}

	/**
	 * Runs the queued notifications now, on the display thread, and returns when they have run.
	 */
	public void syncExecNow() {
		if (isNotificationThread()) {
			// On the display thread the queue is run in place.
			runPending();
			return;
		}
		try {
			fDisplay.syncExec(new Runnable() {

				@Override
				public void run() {
					runPending();
				}
			});
		}
		catch (SWTException e) {
			// the display has been disposed: nothing can run anymore
			Assert.logInfo(e);
		}
	}

	private void scheduleDrain() {
		try {
			fDisplay.asyncExec(new Runnable() {

				@Override
				public void run() {
					synchronized (fLock) {
						// Cleared before draining, so a notification arriving after the last poll
						// schedules another drain instead of being left behind.
						fDrainScheduled = false;
					}
					runPending();
				}
			});
		}
		catch (SWTException e) {
			// the display has been disposed: nothing can run anymore
			Assert.logInfo(e);
		}
	}

	private void runPending() {
		while (true) {
			// Polled one at a time under the lock, so new notifications can be added while earlier
			// ones run and still run in order.
			final Runnable next = pollPending();
			if (next == null) {
				return;
			}
			try {
				next.run();
			}
			catch (RuntimeException e) {
				Assert.logError(e);
			}
		}
	}

	@CheckForNull
	private Runnable pollPending() {
		synchronized (fLock) {
			return fPending.pollFirst();
		}
	}

	/**
	 * Drops the queued notifications; later ones are ignored.
	 */
	public void dispose() {
		synchronized (fLock) {
			// Once disposed, execute drops new notifications, and a drain already scheduled finds
			// the queue empty.
			fDisposed = true;
			fPending.clear();
		}
	}
}
