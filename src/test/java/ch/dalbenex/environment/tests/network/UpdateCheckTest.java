/*
 * Tests the plug-in's update check against a StandInServer, calling the private
 * scheduleCheckForUpdates through reflection. With the newer version, the test waits for the "New
 * Version of Dalbenex" dialog and checks its text. It also checks the request the server received
 * and closes the release-notes editor. With the older version, it waits for the job to end and
 * checks that no dialog opened.
 */
package ch.dalbenex.environment.tests.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.tests.ui.UiTests;

/** The check for a new version that the plug-in schedules at start, answered by the stand-in update server. */
public class UpdateCheckTest {

	private static final String JOB = "Checking for dalbenex updates";

	/** Runs the plug-in's own start step (private, run once per session) again. */
	private static void scheduleCheckForUpdates() throws Exception {
		Method method = EnvironmentPlugin.class.getDeclaredMethod("scheduleCheckForUpdates");
		method.setAccessible(true);
		// Cleared before invoking, so the later wait for JOB ends only on this run.
		Dialogs.DONE_JOBS.remove(JOB);
		method.invoke(EnvironmentPlugin.getDefault());
	}

	static String installationId() throws Exception {
		try (InputStream in = EnvironmentPlugin.getDefault().getUserFolder().getFile("id").getContents()) {
			// The installation id is the whole content of the user folder's id file read as ASCII;
			// tests compare it with what the server received.
			return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
		}
	}

	/** The open browser editors whose Browser shows the URL. */
	private static IEditorReference[] releaseNotes(String url) {
		List<IEditorReference> found = new ArrayList<>();
		Dialogs.sync(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			for (Browser browser : UiTests.find(window.getShell(), Browser.class)) {
				// Editors are collected only when a live browser in the window shows the URL; then
				// every browser editor on the active page is added, once per matching browser.
				if (browser.isDisposed() || !url.equals(browser.getUrl())) {
					continue;
				}
				for (IEditorReference reference : window.getActivePage().getEditorReferences()) {
					if ("org.eclipse.ui.browser.editor".equals(reference.getId())) {
						found.add(reference);
					}
				}
			}
		});
		return found.toArray(new IEditorReference[0]);
	}

	@Test
	public void aNewerVersionShowsTheWarningAndTheReleaseNotes() throws Exception {
		// 6011000 is above the version=6010000 the request sends, which this test expects to raise
		// the warning.
		try (StandInServer server = new StandInServer(6011000)) {
			scheduleCheckForUpdates();
			Shell warning = Dialogs.waitForShell("New Version of Dalbenex");
			String[] message = new String[1];
			Dialogs.sync(() -> {
				for (Label label : UiTests.find(warning, Label.class)) {
					if (label.getText().startsWith("Version ")) {
						message[0] = label.getText();
					}
				}
				Dialogs.press(warning, "OK");
			});
			assertEquals("Version 6.11.0 of dalbenex is now available. Go to \"Help > Check for Updates\" to upgrade.", message[0]);
			// The first line the process printed after its announcement is taken as the update
			// request.
			String request = server.fRequests.get(0);
			assertTrue(request, request.startsWith("GET http://updates.example/version.cgi?id=" + installationId() + "&version=6010000&os="));
			// the release notes open in the internal browser (org.eclipse.ui.browser, WebKitGTK) as an editor
			String notes = "http://updates.example/download/release_notes/6_11_0.html";
			Dialogs.waitUntil("release notes", () -> releaseNotes(notes).length > 0);
			// Closed without saving so the editors do not stay open after the test.
			Dialogs.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditors(releaseNotes(notes), false));
		}
	}

	@Test
	public void anOlderVersionShowsNothing() throws Exception {
		try (StandInServer server = new StandInServer(6009000)) {
			scheduleCheckForUpdates();
			Dialogs.waitUntil(JOB, () -> Dialogs.DONE_JOBS.containsKey(JOB));
			// Exactly one request reached the server before the job ended.
			assertEquals(1, server.fRequests.size());
			// An empty syncExec lets display-thread work queued before it run first, so a warning
			// the job posted would already be open.
			Dialogs.sync(() -> {
				// runs after the warning the job would have posted
			});
			assertNull(Dialogs.shell("New Version of Dalbenex"));
		}
	}
}
