package ch.dalbenex.environment.tests.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.junit.Test;

import ch.dalbenex.core.Resource;
import ch.dalbenex.environment.preferences.refactoring.ProjectSettingsAddFolder;
import ch.dalbenex.environment.preferences.refactoring.ProjectSettingsChangeFolder;
import ch.dalbenex.environment.preferences.refactoring.ProjectSettingsRemoveFolder;
import ch.dalbenex.environment.preferences.refactoring.ProjectSettingsRenameTargetPackage;
import ch.dalbenex.environment.resourcescope.project.ProjectPreferences;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.generator.target.TargetFolderSettings;
import ch.dalbenex.platform.preference.AsPreferences;

public class SettingsChangesTest {

	private IFile fSettings;
	private String fOriginal;

	/** Performs the change, checks that the settings file then holds the text, and that its undo change restores it. */
	private void performAndUndo(Change change, String edited) throws Exception {
		Change undo = perform(change);
		String text = ProjectMigrationTest.read(fSettings);
		assertTrue(change.getName() + ":\n" + text, text.contains(edited));
		perform(undo);
		assertEquals(undo.getName(), fOriginal, ProjectMigrationTest.read(fSettings));
	}

	private static Change perform(Change change) throws Exception {
		Change[] undo = new Change[1];
		ResourcesPlugin.getWorkspace().run(monitor -> undo[0] = change.perform(new NullProgressMonitor()), null);
		return undo[0];
	}

	@Test
	public void eachSettingsChangeEditsTheSettingsAndItsUndoChangeRestoresThem() throws Exception {
		IProject project = TestProjects.createDalbenexProject("refactored");
		for (String folder : new String[] { "more", "tpl", "gen" }) {
			project.getFolder(folder).create(true, true, null);
		}
		fSettings = project.getFile(AsPreferences.FILE_NAME);
		TestProjects.write(fSettings, "<asproject><version format=\"5.6.0\"/>"
				+ "<resourceFolders><folder path=\"asrc\"/></resourceFolders><builtins/><templateFolders><folder path=\"tpl\"/></templateFolders>"
				+ "<targetFolders><targetFolder path=\"gen\"><build config=\"" + new Resource() + "\">"
				+ "<package expression=\"a.b.*\"/></build></targetFolder></targetFolders></asproject>");
		ProjectPreferences.read(project).save();
		fOriginal = ProjectMigrationTest.read(fSettings);

		performAndUndo(new ProjectSettingsAddFolder(fSettings, project.getFolder("more"),
				EnumSet.of(ProjectSettingsAddFolder.FolderType.RESOURCE), null), "<folder path=\"more\" />");
		performAndUndo(new ProjectSettingsRemoveFolder(fSettings, project.getFolder("tpl")), "<templateFolders />");
		performAndUndo(new ProjectSettingsChangeFolder(fSettings, project.getFolder("gen"), project.getFolder("gen2")),
				"<targetFolder path=\"gen2\">");
		TargetFolderSettings target = ProjectPreferences.read(project).getTargetFolderSettings().get(0);
		performAndUndo(new ProjectSettingsRenameTargetPackage(project, target, target.getBuilds().get(0), "a.b.*", "c.d.*"),
				"<package expression=\"c.d.*\" />");
	}
}
