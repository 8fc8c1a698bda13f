/*
 * Runs one copy, paste and undo round trip against a fresh project and checks its effects in the
 * model, in the workspace files and in the operation history. A Clipboard copies a resource and a
 * WriteJob pastes it into the same package. A write session runs and saves that job on the display
 * thread. The session and the pasted list leave their lambdas through one-element arrays, so the
 * later undo, save and dispose all act on that same session.
 */
package ch.dalbenex.environment.tests.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.session.IWriteSession;
import ch.dalbenex.core.undo.ScopeEditContext;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.clipboard.Clipboard;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.environment.undo.DalbenexUndoContext;

/** An editor copies a resource, pastes it into its package (one undoable write) and undoes the paste. */
public class ClipboardTest {

	@Test
	public void pastedCopiesAreInTheModelAndTheFilesAndUndoRemovesThem() throws Exception {
		IProject project = TestProjects.createDalbenexProject("clip");
		PackagedResource customer = TestProjects.writeNamedResource(project, "a", "Customer", CorePackage.Class);
		// Waits for the model to hold the resource before its package is read and it is copied.
		TestProjects.waitForResource(customer);
		Package pkg = customer.getPackage();
		// The session below and the undo context used later are both built from this context; the
		// undo context finds the paste operation through it.
		ScopeEditContext context = new ScopeEditContext(new ProjectScope(project));
		IWriteSession[] session = new IWriteSession[1];
		@SuppressWarnings("unchecked")
		List<Resource>[] pasted = new List[1];
		// Display.getCurrent() returns null off the UI thread, so the clipboard and the session
		// are made inside this display-thread block.
		TestProjects.sync(() -> {
			session[0] = EnvironmentPlugin.getGuiSessionProvider().createWriteSession(context);
			Clipboard clipboard = new Clipboard(Display.getCurrent());
			try {
				clipboard.copyResource(TestProjects.executor(), pkg, (Resource) customer.getResource());
				assertTrue(clipboard.hasResourcesOnClipboard());
				pasted[0] = session[0].executeAndSave(new WriteJob<List<Resource>>("Paste Resources") {
					@Override
					protected List<Resource> doExecuteOn(IModifiable modifiable) {
						return clipboard.pasteResources(pkg, modifiable, true);
					}
				});
			} finally {
				// The clipboard is released even when the copy or the paste fails.
				clipboard.dispose();
			}
		});
		try {
			assertEquals(1, pasted[0].size());
			Resource copy = pasted[0].get(0);
			// The paste must create a new resource, not hand back the original.
			assertFalse(copy.equals(customer.getResource()));
			assertEquals("Copy of Customer", Select.simpleName(TestProjects.executor(), copy));
			// The copy's file is named by its id and lies in the folder of package "a".
			IFile file = project.getFolder("asrc/a").getFile(copy.getId() + ".asr");
			assertTrue(file.exists());

			IOperationHistory history = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
			DalbenexUndoContext undoContext = new DalbenexUndoContext(context);
			// The top undo label equals the WriteJob's name, so the whole paste was recorded as
			// one operation.
			assertEquals("Paste Resources", history.getUndoOperation(undoContext).getLabel());
			TestProjects.sync(() -> {
				try {
					history.undo(undoContext, null, null);
					// Saving after the undo is what removes the copy's file from disk, which the
					// checks below expect.
					session[0].save();
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
			assertFalse(Select.exists(TestProjects.executor(), copy));
			assertFalse(file.exists());
			assertTrue(Select.exists(TestProjects.executor(), customer));
		} finally {
			// The session is disposed on the display thread whatever the assertions did.
			TestProjects.sync(() -> session[0].dispose());
		}
	}
}
