/*
 * Checks that a file whose content is not a resource is reported in the "Workspace Error" dialog.
 * The project and the broken file come into the workspace in a single change. The test then polls
 * on the display thread for a dialog whose label text names the file, closes it and checks the
 * message's opening sentence.
 */
package ch.dalbenex.environment.tests.model;

import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import ch.dalbenex.core.Resource;
import ch.dalbenex.environment.tests.TestProjects;

public class WorkspaceErrorTest {

	@Test
	public void anUnreadableResourceFileIsReportedInTheWorkspaceErrorDialog() throws Exception {
		TestProjects.executor();
		// A new Resource supplies the id used as the file name, which is also the text searched
		// for in the dialog.
		String guid = new Resource().getId().toString();
		IProject[] project = new IProject[1];
		// one change: the project comes into the model with its broken file
		ResourcesPlugin.getWorkspace().run(monitor -> {
			project[0] = TestProjects.createDalbenexProject("broken");
			TestProjects.write(project[0].getFile(TestProjects.RESOURCE_FOLDER + "/" + guid + ".asr"), "<no-resource/>");
		}, null);

		String[] message = new String[1];
		try {
			Wait.until("the Workspace Error dialog shows the file", () -> {
				TestProjects.sync(() -> message[0] = closeWorkspaceErrorDialog("/broken/asrc/" + guid + ".asr"));
				return message[0] != null;
			});
		} finally {
			// no later reload reports the file again
			project[0].delete(true, true, null);
		}
		assertTrue(message[0], message[0].startsWith("Following errors have been detected in your workspace:"));
	}

	/** Closes the dialog "Workspace Error" that names the path and returns its message, or null if there is none. */
	private static String closeWorkspaceErrorDialog(String path) {
		for (Shell shell : Display.getCurrent().getShells()) {
			if ("Workspace Error".equals(shell.getText())) {
				String text = labelText(shell);
				// Several Workspace Error dialogs may be open; only the first one whose labels
				// contain this path is closed and its text returned.
				if (text.contains(path)) {
					shell.close();
					return text;
				}
			}
		}
		return null;
	}

	private static String labelText(Control control) {
		if (control instanceof Label) {
			return ((Label) control).getText();
		}
		// Label texts anywhere below the control are joined in child order with no separator;
		// widgets other than labels and composites add nothing.
		StringBuilder text = new StringBuilder();
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				text.append(labelText(child));
			}
		}
		return text.toString();
	}
}
