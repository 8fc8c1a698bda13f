package ch.dalbenex.environment.tests.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import ch.dalbenex.environment.EnvironmentPlugin;

/** The check for a new version that the plug-in schedules at start, answered by the stand-in update server. */
public class UpdateCheckTest {

	private static final String JOB = "Checking for dalbenex updates";

	/** Runs the plug-in's own start step (private, run once per session) again. */
	private static void scheduleCheckForUpdates() throws Exception {
		Method method = EnvironmentPlugin.class.getDeclaredMethod("scheduleCheckForUpdates");
		method.setAccessible(true);
		Dialogs.DONE_JOBS.remove(JOB);
		method.invoke(EnvironmentPlugin.getDefault());
	}

	static String installationId() throws Exception {
		try (InputStream in = EnvironmentPlugin.getDefault().getUserFolder().getFile("id").getContents()) {
			return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
		}
	}

	@Test
	public void aNewerVersionShowsTheWarningAndTheReleaseNotes() throws Exception {
		try (StandInServer server = new StandInServer(6011000)) {
			scheduleCheckForUpdates();
			Shell warning = Dialogs.waitForShell("New Version of Dalbenex");
			String[] message = new String[1];
			Dialogs.sync(() -> {
				for (Label label : Dialogs.controls(warning, Label.class)) {
					if (label.getText().startsWith("Version ")) {
						message[0] = label.getText();
					}
				}
				Dialogs.press(warning, "OK");
			});
			assertEquals("Version 6.11.0 of dalbenex is now available. Go to \"Help > Check for Updates\" to upgrade.", message[0]);
			String request = server.fRequests.get(0);
			assertTrue(request, request.startsWith("GET http://updates.example/version.cgi?id=" + installationId() + "&version=6010000&os="));
			// no internal browser in this host (no org.eclipse.ui.browser, no WebKitGTK): the workbench's default
			// browser support looks for an external browser and reports that it found none
			Shell problem = Dialogs.waitForShell("Problems Opening Link");
			Dialogs.sync(() -> Dialogs.press(problem, "OK"));
		}
	}

	@Test
	public void anOlderVersionShowsNothing() throws Exception {
		try (StandInServer server = new StandInServer(6009000)) {
			scheduleCheckForUpdates();
			Dialogs.waitUntil(JOB, () -> Dialogs.DONE_JOBS.containsKey(JOB));
			assertEquals(1, server.fRequests.size());
			Dialogs.sync(() -> {
				// runs after the warning the job would have posted
			});
			assertNull(Dialogs.shell("New Version of Dalbenex"));
		}
	}
}
