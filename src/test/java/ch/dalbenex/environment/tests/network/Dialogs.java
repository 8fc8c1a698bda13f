/*
 * Helpers for the network tests that either run on the SWT display thread or poll from the test
 * thread. A static job-change listener, added when the class is first used, records each finished
 * job's result under the job's name. A test can remove a name, trigger the work and then wait
 * until the name appears again.
 */
package ch.dalbenex.environment.tests.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import ch.dalbenex.environment.tests.ui.UiTests;

/** Finds the shells and widgets of open dialogs, and records the jobs that ended. */
final class Dialogs {

	static final Map<String, IStatus> DONE_JOBS = new ConcurrentHashMap<>();

	static {
		Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// A later job with the same name overwrites the earlier entry, so callers remove
				// the key before starting the job they wait for.
				DONE_JOBS.put(event.getJob().getName(), event.getResult());
			}
		});
	}

	private Dialogs() {
	}

	static void sync(Runnable runnable) {
		Display.getDefault().syncExec(runnable);
	}

	static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	static Shell shell(String title) {
		Shell[] found = new Shell[1];
		Display.getDefault().syncExec(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				// If several visible shells share the title, the last one in getShells order is
				// kept; null means none is open.
				if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
					found[0] = shell;
				}
			}
		});
		return found[0];
	}

	static Shell waitForShell(String title) throws InterruptedException {
		Shell[] shell = new Shell[1];
		// The assignment inside the condition keeps the shell found on the poll that succeeded.
		waitUntil("dialog " + title, () -> (shell[0] = shell(title)) != null);
		return shell[0];
	}

	/** Presses the push button with the label (call on the display thread). */
	static void press(Shell shell, String label) {
		for (Button button : UiTests.find(shell, Button.class)) {
			if (label.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label + " in " + shell.getText());
	}
}
