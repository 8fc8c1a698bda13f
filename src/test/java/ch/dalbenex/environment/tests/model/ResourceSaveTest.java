/*
 * Renames a class through a saved write job and reads the file's raw text to see the new name. It
 * then undoes that job and waits for the old name on disk. Wait.until polls each step because
 * saving and loading run in the background.
 */
package ch.dalbenex.environment.tests.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.job.Update;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.core.undo.RootResourceEditContext;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.environment.undo.EclipseJobOperationHistory;
import ch.dalbenex.util.NoResult;

public class ResourceSaveTest {

	@Test
	public void aWriteJobsChangeAndItsUndoAreSavedToTheFileAndLoadedAgain() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("save");
		PackagedResource resource = Wait.withFile(project, "shop", "Customer");
		TestProjects.waitForResource(resource);
		// The file name comes from resource.getResource() plus ".asr" in the shop folder and is
		// fixed before the rename, so the same file is read after every step.
		IFile file = project.getFile(TestProjects.RESOURCE_FOLDER + "/shop/" + resource.getResource() + ".asr");

		RootResourceEditContext context = new RootResourceEditContext(resource);
		TestProjects.sync(() -> EnvironmentPlugin.executeAndSave(context, new WriteJob<NoResult>("rename") {
			@Override
			protected NoResult doExecuteOn(IModifiable modifiable) {
				Update.setSimpleName(modifiable, resource.getResource(), "Client");
				return NoResult.NO_RESULT;
			}
		}));
		EnvironmentPlugin.getDefault().awaitResourcesSaved();
		Wait.until("the file holds the new name", () -> read(file).contains(">Client</statement>"));

		// the undo of the saved change is saved as well
		EclipseJobOperationHistory history = (EclipseJobOperationHistory) EnvironmentPlugin.getDefault()
				.getJobOperationHistory();
		// Undoes the operation the history last recorded for this edit context, which is the
		// rename, and that undo must be written back to the file as well.
		TestProjects.sync(() -> history.undo(history.getLastOperation(Collections.<IEditContext> singleton(context))));
		Wait.until("the file holds the old name again", () -> read(file).contains(">Customer</statement>"));

		// the saved file loads again when the project is reopened, and no error is logged
		List<IStatus> errors = new CopyOnWriteArrayList<IStatus>();
		// Keeps only ERROR-severity entries; the list is copy-on-write because the log may be
		// written from threads other than the test's.
		ILogListener listener = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR) {
				errors.add(status);
			}
		};
		Platform.addLogListener(listener);
		try {
			project.close(null);
			// Waiting until the resource has left the model makes the reopen below load from the
			// file instead of finding the old in-memory state.
			Wait.until("the closed project left the model", () -> !Select.exists(TestProjects.executor(), resource));
			project.open(null);
			TestProjects.waitForResource(resource);
			assertEquals("Customer", Select.simpleName(TestProjects.executor(), resource.getResource()));
		} finally {
			// Removed in finally so that a failed wait does not leave the listener collecting
			// errors after this test.
			Platform.removeLogListener(listener);
		}
		assertTrue(errors.toString(), errors.isEmpty());
	}

	private static String read(IFile file) {
		try {
			return new String(Files.readAllBytes(file.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// An unreadable file reads as empty text, so the polling conditions stay false until
			// Wait.until times out.
			return "";
		}
	}
}
