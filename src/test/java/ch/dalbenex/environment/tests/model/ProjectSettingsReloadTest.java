package ch.dalbenex.environment.tests.model;

import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.environment.tests.TestProjects;

public class ProjectSettingsReloadTest {

	@Test
	public void aChangedSettingsFileReloadsTheProject() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("settings");
		PackagedResource inAsrc = Wait.withFile(project, "", "Order");
		TestProjects.waitForResource(inAsrc);

		// a second resource folder "model" holding the same file, under another package
		project.getFolder("model").create(true, true, null);
		project.getFile(TestProjects.RESOURCE_FOLDER + "/" + inAsrc.getResource() + ".asr").copy(
				project.getFolder("model").getFullPath().append(inAsrc.getResource() + ".asr"), true, null);
		PackagedResource inModel = new PackagedResource(ch.dalbenex.core.Package.create(inAsrc.getPackage().getScope(), "model", ""),
				inAsrc.getResource());
		// Before the settings change, "model" is not a resource folder, so its copy is not yet in
		// the model.
		assertTrue(!Select.exists(TestProjects.executor(), inModel));

		// Listing only "model" drops the old resource folder, so the reload must bring in the copy
		// and remove the original.
		TestProjects.write(project.getFile(".asproject"),
				"<asproject>\n\t<version format=\"5.6.0\"/>\n\t<resourceFolders><folder path=\"model\"/></resourceFolders>\n</asproject>\n");
		TestProjects.waitForResource(inModel);
		Wait.until("the old resource folder left the model", () -> !Select.exists(TestProjects.executor(), inAsrc));
	}

	@Test
	public void aProjectOfANewerDalbenexVersionIsSkipped() throws Exception {
		IProject newer = ResourcesPlugin.getWorkspace().getRoot().getProject("a-newer");
		PackagedResource[] resources = new PackagedResource[2];
		// Nested workspace runs are batched into this one change, so the project's format "99.0.0"
		// is in place when it first reaches the model.
		ResourcesPlugin.getWorkspace().run(monitor -> {
			resources[0] = Wait.withFile(newer, "", "Future");
			TestProjects.write(newer.getFile(".asproject"), "<asproject>\n\t<version format=\"99.0.0\"/>\n\t<resourceFolders><folder path=\""
					+ TestProjects.RESOURCE_FOLDER + "\"/></resourceFolders>\n</asproject>\n");
			resources[1] = Wait.withFile(ResourcesPlugin.getWorkspace().getRoot().getProject("b-current"), "", "Present");
		}, null);
		// Both projects come in the same change, so once the current one is loaded the newer one
		// has had its chance and must be absent.
		TestProjects.waitForResource(resources[1]);
		assertTrue(!Select.exists(TestProjects.executor(), resources[0]));
	}
}
