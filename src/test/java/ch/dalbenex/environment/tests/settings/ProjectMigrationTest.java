package ch.dalbenex.environment.tests.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.environment.migration.ChooseProjectsPage;
import ch.dalbenex.environment.resourcescope.project.ProjectPreferences;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.platform.preference.AsPreferences;

public class ProjectMigrationTest {

	static String read(IFile file) throws Exception {
		try (InputStream in = file.getContents(true)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Makes the file say the version instead of 5.6.0. */
	private static void downgrade(IFile file, String attribute, String version) throws Exception {
		TestProjects.write(file, read(file).replace(attribute + "=\"5.6.0\"", attribute + "=\"" + version + "\""));
	}

	@Test
	public void aProjectOf410IsOfferedTheMigrationWizardAndMigratedTo560() throws Exception {
		PackagedResource[] resource = new PackagedResource[1];
		IProject[] project = new IProject[1];
		ResourcesPlugin.getWorkspace().run(monitor -> {
			try {
				project[0] = TestProjects.createDalbenexProject("old410");
				resource[0] = TestProjects.writeNamedResource(project[0], "a", "Customer", CorePackage.Class);
				downgrade(project[0].getFile(AsPreferences.FILE_NAME), "version format", "4.1.0");
				downgrade(resourceFile(project[0], resource[0]), "format", "4.1.0");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, null);
		TestProjects.waitForResource(resource[0]);

		Shell shell = Ui.waitForShell("the migration wizard", s -> s.getData() instanceof WizardDialog
				&& ((WizardDialog) s.getData()).getCurrentPage() instanceof ChooseProjectsPage);
		Ui.get(() -> {
			Ui.press(Ui.button(shell, "Select All"));
			assertTrue(Ui.dialogButton(shell, IDialogConstants.FINISH_ID).isEnabled());
			Ui.press(Ui.dialogButton(shell, IDialogConstants.FINISH_ID));
			return null;
		});
		Ui.waitUntil("the wizard to close", () -> Ui.get(shell::isDisposed));

		assertEquals(AsPreferences.CURRENT_VERSION, ProjectPreferences.read(project[0]).getVersion());
		String file = read(resourceFile(project[0], resource[0]));
		assertTrue(file, file.contains("format=\"5.6.0\""));
		Ui.waitUntil("the migrated resource in the model", () -> Select.exists(TestProjects.executor(), resource[0]));
		assertEquals("Customer", Select.simpleName(TestProjects.executor(), resource[0].getResource()));
	}

	private static IFile resourceFile(IProject project, PackagedResource resource) {
		return project.getFolder(TestProjects.RESOURCE_FOLDER).getFile("a/" + resource.getResource() + ".asr");
	}
}
