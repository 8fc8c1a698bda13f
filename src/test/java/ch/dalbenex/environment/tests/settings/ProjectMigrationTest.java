/*
 * Checks that a project whose settings and resource files declare format 4.1.0 is brought to the
 * current version through the migration wizard, and that a migration unable to write the settings
 * file is reported while the wizard stays open. Each test creates its project through
 * Ui.projectWithClass with downgrade as the edit, so the project appears in the workspace already
 * downgraded. finishMigrationWizard then waits for the wizard's shell, checks every offered
 * project and presses Finish on the display thread. The static read helper is shared with
 * SettingsChangesTest.
 */
package ch.dalbenex.environment.tests.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.environment.migration.ChooseProjectsPage;
import ch.dalbenex.environment.resourcescope.project.ProjectPreferences;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.platform.preference.AsPreferences;

public class ProjectMigrationTest {

	/**
	 * Returns the whole contents as UTF-8 text; passing true to getContents makes Eclipse read the
	 * file even when the workspace is out of sync with the disk.
	 */
	static String read(IFile file) throws Exception {
		try (InputStream in = file.getContents(true)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Makes the settings and the resource files of the package "a" say 4.1.0 instead of 5.6.0. */
	private static void downgrade(IProject project) throws Exception {
		IFile settings = project.getFile(AsPreferences.FILE_NAME);
		// A plain text replacement: only the exact spelling format="5.6.0" is rewritten, and a
		// file without it is written back unchanged.
		TestProjects.write(settings, read(settings).replace("format=\"5.6.0\"", "format=\"4.1.0\""));
		// Only the direct members of folder "a" are rewritten, and each is cast to IFile, so a
		// subfolder there would throw ClassCastException.
		for (IResource member : project.getFolder(TestProjects.RESOURCE_FOLDER + "/a").members()) {
			TestProjects.write((IFile) member, read((IFile) member).replace("format=\"5.6.0\"", "format=\"4.1.0\""));
		}
	}

	@Test
	public void aProjectOf410IsOfferedTheMigrationWizardAndMigratedTo560() throws Exception {
		PackagedResource resource = Ui.projectWithClass("old410", "a", "Customer", ProjectMigrationTest::downgrade);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("old410");
		// Guards the precondition: without it, a downgrade that changed nothing would let the test
		// pass without any migration.
		assertTrue(read(resourceFile(project, resource)).contains("format=\"4.1.0\""));

		Shell shell = finishMigrationWizard();
		// Ui.waitUntil polls isDisposed on the display thread until the shell closes or 30 s pass;
		// the files are read only after that.
		Ui.waitUntil("the wizard to close", () -> Ui.get(shell::isDisposed));

		assertEquals(AsPreferences.CURRENT_VERSION, ProjectPreferences.read(project).getVersion());
		String file = read(resourceFile(project, resource));
		// The file text is the assertion message, so a failure shows what was written.
		assertTrue(file, file.contains("format=\"5.6.0\""));
		// The model reloads the migrated file asynchronously, so the name is queried only once
		// Select finds the resource again.
		Ui.waitUntil("the migrated resource in the model", () -> Select.exists(TestProjects.executor(), resource));
		assertEquals("Customer", Select.simpleName(TestProjects.executor(), resource.getResource()));
	}

	@Test
	public void aFailedMigrationIsReportedAndTheWizardStaysOpen() throws Exception {
		// A read-only settings file makes the migration's write of that file fail, which should
		// produce the error report.
		Ui.projectWithClass("readOnly410", "a", "Customer", project -> {
			downgrade(project);
			ResourceAttributes readOnly = new ResourceAttributes();
			readOnly.setReadOnly(true);
			project.getFile(AsPreferences.FILE_NAME).setResourceAttributes(readOnly);
		});
		Shell shell = finishMigrationWizard();
		try {
			// The report is recognised by its title together with a Text naming the project's
			// settings file, so an unrelated error dialog does not match.
			Shell report = Ui.waitForShell("the error report", s -> "Dalbenex Error".equals(s.getText())
					&& Ui.find(s, Text.class, t -> t.getText().contains("/readOnly410/.asproject")) != null);
			Ui.get(() -> {
				// Widgets may only be touched on the display thread, hence Ui.get; "Don't Send"
				// dismisses the report.
				Ui.press(Ui.button(report, "Don't Send"));
				return null;
			});
			// After the failed migration, the wizard's shell must still be alive.
			assertFalse(Ui.get(shell::isDisposed));
		} finally {
			// Closes the wizard only if it is still open; the || skips close on a disposed shell,
			// and the boolean result fits the Supplier that Ui.get expects.
			Ui.get(() -> shell.isDisposed() || ((WizardDialog) shell.getData()).close());
		}
	}

	/** Waits for the migration wizard, selects all its projects and presses Finish. */
	private static Shell finishMigrationWizard() throws InterruptedException {
		// Requiring ChooseProjectsPage as the current page tells the migration wizard apart from
		// any other WizardDialog that may be open.
		Shell shell = Ui.waitForShell("the migration wizard", s -> s.getData() instanceof WizardDialog
				&& ((WizardDialog) s.getData()).getCurrentPage() instanceof ChooseProjectsPage);
		Ui.get(() -> {
			// Both presses run in one syncExec, so Finish follows Select All without another
			// display event in between.
			Ui.press(Ui.button(shell, "Select All"));
			Ui.press(Ui.dialogButton(shell, IDialogConstants.FINISH_ID));
			return null;
		});
		return shell;
	}

	private static IFile resourceFile(IProject project, PackagedResource resource) {
		// The path is RESOURCE_FOLDER/a/<name>.asr, where <name> is the string form of
		// resource.getResource().
		return project.getFolder(TestProjects.RESOURCE_FOLDER).getFile("a/" + resource.getResource() + ".asr");
	}
}
