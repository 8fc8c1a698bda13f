/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.util;

import ch.dalbenex.util.Assert;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

/**
 * Runs runnables on the display thread in the order they are given. Queued runnables are run in batches by one pending
 * {@link Display#asyncExec(Runnable)} at a time; a synchronous runnable runs after all that are queued before it.
 */
public class OrderedDisplayRunnableList {

	/** how many runnables one display event runs by default before it lets the display handle other events */
	public static final int DEFAULT_MAX_BATCH = 50;

	private final Display fDisplay;

	private final int fMaxBatch;

	private final Deque<Runnable> fQueue = new ArrayDeque<>();

	private boolean fScheduled;

	private final Runnable fDrain = new Runnable() {
		@Override
		public void run() {
			drain(fMaxBatch);
		}
	};

	public OrderedDisplayRunnableList(Display display) {
		this(display, DEFAULT_MAX_BATCH);
	}

	/** @param maxBatch how many runnables one display event runs at most; -1: all that are queued */
	public OrderedDisplayRunnableList(Display display, int maxBatch) {
		fDisplay = display;
		fMaxBatch = maxBatch;
	}

	/** Queues the runnable; it runs on the display thread after those queued before. */
	public void asyncExec(Runnable runnable) {
		synchronized (fQueue) {
			fQueue.addLast(runnable);
			if (fScheduled) {
				return;
			}
			fScheduled = true;
		}
		schedule();
	}

	/** Runs the runnable on the display thread after all queued runnables and waits for it. */
	public void syncExec(Runnable runnable) {
		asyncExec(runnable);
		if (WidgetUtil.isInDisplayThread(fDisplay)) {
			syncExecNow();
		} else if (!fDisplay.isDisposed()) {
			fDisplay.syncExec(new Runnable() {
				@Override
				public void run() {
					syncExecNow();
				}
			});
		}
	}

	/** Runs all queued runnables now; on the display thread only. */
	public void syncExecNow() {
		WidgetUtil.assertInUIThread(fDisplay);
		drain(-1);
	}

	private void schedule() {
		try {
			fDisplay.asyncExec(fDrain);
		} catch (SWTException e) {
			// the display is disposed: nothing runs any more
			synchronized (fQueue) {
				fQueue.clear();
				fScheduled = false;
			}
		}
	}

	private void drain(int maxBatch) {
		int count = 0;
		while (maxBatch < 0 || count < maxBatch) {
			Runnable next;
			synchronized (fQueue) {
				next = fQueue.pollFirst();
				if (next == null) {
					fScheduled = false;
					return;
				}
			}
			count++;
			try {
				next.run();
			} catch (RuntimeException e) {
				Assert.logError(e);
			}
		}
		boolean more;
		synchronized (fQueue) {
			more = !fQueue.isEmpty();
			fScheduled = more;
		}
		if (more) {
			schedule();
		}
	}
}
