/*
 * Tests the error-report path. An error logged through the plug-in opens the "Dalbenex Error"
 * dialog, and the test fills its two text fields and presses Send. It then waits for the report
 * job to finish. One test reads the report file the server process wrote; the other stops the
 * process first and expects the send to end quietly.
 */
package ch.dalbenex.environment.tests.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.tests.ui.UiTests;

/** An error logged by the plug-in opens the send-error dialog; "Send" posts the report to the stand-in mail script. */
public class ErrorReportTest {

	private static final String JOB = "Sending Bug Report";

	/** Logs an error of the plug-in, fills in the dialog that it opens and presses "Send". */
	private static void logErrorAndSend(String message, String mail, String description) throws InterruptedException {
		// Clearing the job's entry first means the wait below ends only on this send, not on an
		// earlier one.
		Dialogs.DONE_JOBS.remove(JOB);
		EnvironmentPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, EnvironmentPlugin.PLUGIN_ID, message, new IllegalStateException(message)));
		Shell dialog = Dialogs.waitForShell("Dalbenex Error");
		Dialogs.sync(() -> {
			List<Text> texts = UiTests.find(dialog, Text.class);
			// Index 0 is taken as the mail field and index 1 as the description, by the order in
			// which UiTests.find returns the Text widgets.
			texts.get(0).setText(mail);
			texts.get(1).setText(description);
			Dialogs.press(dialog, "Send");
		});
		Dialogs.waitUntil(JOB, () -> Dialogs.DONE_JOBS.containsKey(JOB));
	}

	@Test
	public void aLoggedErrorIsReportedWithTheEnteredMailAndDescription() throws Exception {
		try (StandInServer server = new StandInServer(6010000)) {
			logErrorAndSend("Report test error", "tester@example.org", "I pressed the button.");
			String report = server.reports();
			assertTrue(report, report.startsWith("recipient: support@vendor.example\nsender: bug@vendor.example\nsubject: Bug Report: Report test error\n"));
			assertTrue(report, report.contains("user-mail: tester@example.org\n"));
			assertTrue(report, report.contains("I pressed the button.\n"));
			assertTrue(report, report.contains("Id: " + UpdateCheckTest.installationId() + "\n"));
			assertTrue(report, report.contains("java.lang.IllegalStateException: Report test error"));
			// The entered mail must also be kept in the plug-in's preference store.
			assertEquals("tester@example.org", EnvironmentPlugin.getDefault().getPreferenceStore().getString(EnvironmentPlugin.USER_MAIL_ADDRESS));
		}
	}

	@Test
	public void withTheStandInStoppedSendingFailsQuietly() throws Exception {
		List<IStatus> errors = new CopyOnWriteArrayList<>();
		ILogListener listener = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR) {
				errors.add(status);
			}
		};
		try (StandInServer server = new StandInServer(6010000)) {
			server.stop();
			Platform.addLogListener(listener);
			logErrorAndSend("Unsent test error", "", "");
			// An empty syncExec returns only after runnables queued earlier on the display thread
			// have run, so any dialog the job posted would be open by the check below.
			Dialogs.sync(() -> {
				// runs after a dialog that a new error would have posted
			});
			assertEquals("", server.reports());
			assertTrue(Dialogs.DONE_JOBS.get(JOB).isOK());
			// Exactly one error is expected, the one the test logged itself; a failed send must
			// not add another.
			assertEquals(1, errors.size());
			assertNull(Dialogs.shell("Dalbenex Error"));
		} finally {
			Platform.removeLogListener(listener);
		}
	}
}
