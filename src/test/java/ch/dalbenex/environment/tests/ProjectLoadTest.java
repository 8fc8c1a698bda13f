/*
 * Writes a class resource file into a fresh project's resource folder, waits until the model has
 * loaded it, and checks that the model reports the name written in the file.
 */
package ch.dalbenex.environment.tests;

import static org.junit.Assert.assertEquals;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.Select;

public class ProjectLoadTest {

	@Test
	public void theResourceFilesOfADalbenexProjectAreInTheModel() throws Exception {
		IProject project = TestProjects.createDalbenexProject("load");
		PackagedResource resource = TestProjects.writeNamedResource(project, "a.b", "Customer", CorePackage.Class);
		// waitForResource polls for up to 30 s and fails with an AssertionError if loading never
		// finishes.
		TestProjects.waitForResource(resource);
		assertEquals("Customer", Select.simpleName(TestProjects.executor(), resource.getResource()));
	}
}
