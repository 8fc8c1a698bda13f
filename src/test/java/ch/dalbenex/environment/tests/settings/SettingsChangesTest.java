/*
 * Renames the project's resource folder with the LTK rename-resource refactoring, as the Project
 * Explorer does, and checks that the settings file's folder entry follows the new name and that
 * the model reloads the resource from the renamed package. Undoing the refactoring must restore
 * both the entry and the package. fName is set in the test before waitUntilLoadedFrom uses it.
 */
package ch.dalbenex.environment.tests.settings;

import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.resource.RenameResourceDescriptor;
import org.junit.Test;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.id.INodeId;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.environment.tests.model.Wait;
import ch.dalbenex.platform.preference.AsPreferences;

public class SettingsChangesTest {

	/**
	 * Id of the Order resource's name statement, which must be assigned before waitUntilLoadedFrom
	 * is called.
	 */
	private INodeId fName;

	/** Waits until the name of the resource is loaded from the package and no longer from the other one. */
	private void waitUntilLoadedFrom(Package pkg, Package other) throws InterruptedException {
		// Both halves are needed: a moment in which the statement exists in both packages does not
		// count as the move being done.
		Wait.until("the resource is loaded from " + pkg, () -> Select.existsStatement(TestProjects.executor(), pkg, fName)
				&& !Select.existsStatement(TestProjects.executor(), other, fName));
	}

	@Test
	public void renamingAResourceFolderRenamesItInTheSettingsAndUndoRestoresThem() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("refactored");
		PackagedResource order = Wait.withFile(project, "", "Order");
		TestProjects.waitForResource(order);
		// getId is called on the result of an ...OrNull query, so a missing name statement ends in
		// a NullPointerException.
		fName = Select.statementForAttributeOrNull(TestProjects.executor(), CorePackage.NamedResource_name, order.getResource()).getId();
		// A package handle on the same scope, named like the new folder, against which the moved
		// resource is looked up.
		Package models = Package.create(order.getPackage().getScope(), "models", "");
		IFile settings = project.getFile(AsPreferences.FILE_NAME);

		// as the Project Explorer's Rename… does
		RenameResourceDescriptor descriptor = (RenameResourceDescriptor) RefactoringCore.getRefactoringContribution(
				RenameResourceDescriptor.ID).createDescriptor();
		descriptor.setResourcePath(project.getFolder(TestProjects.RESOURCE_FOLDER).getFullPath());
		descriptor.setNewName("models");
		PerformRefactoringOperation rename = new PerformRefactoringOperation(descriptor.createRefactoring(new RefactoringStatus()),
				CheckConditionsOperation.ALL_CONDITIONS);
		// workspace.run executes the whole refactoring as one workspace operation.
		ResourcesPlugin.getWorkspace().run(rename, null);
		String text = ProjectMigrationTest.read(settings);
		// The new folder path must appear and the old name "asrc" must be gone from the settings
		// text.
		assertTrue(text, text.contains("<folder path=\"models\" />") && !text.contains("asrc"));
		waitUntilLoadedFrom(models, order.getPackage());

		// Undoes the most recent refactoring on the LTK undo manager, which is this rename.
		RefactoringCore.getUndoManager().performUndo(null, new NullProgressMonitor());
		text = ProjectMigrationTest.read(settings);
		assertTrue(text, text.contains("<folder path=\"asrc\" />") && !text.contains("models"));
		waitUntilLoadedFrom(order.getPackage(), models);
	}
}
