package ch.dalbenex.environment.tests.model;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.job.Update;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.undo.RootResourceEditContext;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.util.NoResult;

public class ResourceSaveTest {

	@Test
	public void aWriteJobsChangeIsSavedToItsFileAndLoadedAgain() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("save");
		PackagedResource resource = Wait.withFile(project, "shop", "Customer");
		TestProjects.waitForResource(resource);
		IFile file = project.getFile(TestProjects.RESOURCE_FOLDER + "/shop/" + resource.getResource() + ".asr");

		TestProjects.sync(() -> EnvironmentPlugin.executeAndSave(new RootResourceEditContext(resource), new WriteJob<NoResult>("rename") {
			@Override
			protected NoResult doExecuteOn(IModifiable modifiable) {
				Update.setSimpleName(modifiable, resource.getResource(), "Client");
				return NoResult.NO_RESULT;
			}
		}));
		EnvironmentPlugin.getDefault().awaitResourcesSaved();
		Wait.until("the file holds the new name", () -> read(file).contains(">Client</statement>"));

		// the saved file loads again when the project is reopened
		project.close(null);
		Wait.until("the closed project left the model", () -> !Select.exists(TestProjects.executor(), resource));
		project.open(null);
		TestProjects.waitForResource(resource);
		assertEquals("Client", Select.simpleName(TestProjects.executor(), resource.getResource()));
	}

	private static String read(IFile file) {
		try {
			return new String(Files.readAllBytes(file.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
