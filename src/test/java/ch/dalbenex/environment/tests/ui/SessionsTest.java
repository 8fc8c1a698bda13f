/*
 * Runs write sessions from the GUI session provider against a single root resource and checks
 * their effects on the model, on Eclipse's operation history, on global name listeners and on the
 * file on disk. Each test writes the resource into a project before adding the nature and waits
 * until the model holds it. rename builds the write job both tests use; sessions and listeners are
 * discarded or disposed in finally.
 */
package ch.dalbenex.environment.tests.ui;

import static ch.dalbenex.environment.tests.ui.UiTests.sync;
import static ch.dalbenex.environment.tests.ui.UiTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.job.Update;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.undo.RootResourceEditContext;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.session.IEditorSession;
import ch.dalbenex.environment.session.TemporaryWriteSession;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.environment.undo.DalbenexUndoContext;
import ch.dalbenex.util.listener.IListenerHandle;

/** GUI write sessions: Eclipse's undo history, name listeners and temporary sessions. */
public class SessionsTest {

	/**
	 * A write job that sets the node's simple name and returns nothing.
	 */
	private static WriteJob<Void> rename(INode node, String name) {
		return new WriteJob<Void>() {
			@Override
			protected Void doExecuteOn(IModifiable modifiable) {
				Update.setSimpleName(modifiable, node, name);
				return null;
			}
		};
	}

	@Test
	public void aWriteIsUndoneAndRedoneInEclipsesHistoryAndReachesTheNameListener() throws Exception {
		// The resource file is written before the nature is added, and the model is awaited only
		// afterwards.
		IProject project = UiTests.projectWithoutNature("uiundo");
		PackagedResource resource = TestProjects.writeNamedResource(project, "s", "Before", CorePackage.Class);
		UiTests.addNature(project);
		TestProjects.waitForResource(resource);
		// The same edit context serves for the session and, wrapped in DalbenexUndoContext, for
		// undo and redo.
		RootResourceEditContext context = new RootResourceEditContext(resource);
		// Synchronized because the listener adds from the display thread while the test thread
		// polls.
		List<INode> renamed = Collections.synchronizedList(new ArrayList<INode>());
		IListenerHandle handle = sync(() -> EnvironmentPlugin.getDefault()
				.addGlobalAllNameChangeListener(change -> renamed.addAll(change.getSimpleNames())));
		IEditorSession session = sync(() -> EnvironmentPlugin.getGuiSessionProvider().createWriteSession(context));
		try {
			sync(() -> session.execute(rename(resource.getResource(), "After"), false));
			assertEquals("After", sync(() -> Select.simpleName(session, resource.getResource())));
			// The listener is notified asynchronously, so the test polls until the renamed node
			// appears.
			assertTrue(waitFor(true, () -> renamed.contains(resource.getResource())));

			IOperationHistory history = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
			// Undo goes through the workbench's operation history under the session's undo
			// context; isOK must hold.
			assertTrue(sync(() -> history.undo(new DalbenexUndoContext(context), null, null).isOK()));
			// waitFor polls because the undone name may reach the session later than the undo call
			// returns.
			assertEquals("Before", waitFor("Before", () -> Select.simpleName(session, resource.getResource())));
			assertTrue(sync(() -> history.redo(new DalbenexUndoContext(context), null, null).isOK()));
			assertEquals("After", waitFor("After", () -> Select.simpleName(session, resource.getResource())));
		} finally {
			// Removes the listener, drops uncommitted changes and disposes the session, even when
			// an assertion failed.
			UiTests.run(() -> {
				handle.remove();
				session.discard();
				session.dispose();
			});
		}
	}

	@Test
	public void aTemporarySessionThatMayNotSaveDiscardsItsChanges() throws Exception {
		IProject project = UiTests.projectWithoutNature("uitemporary");
		PackagedResource resource = TestProjects.writeNamedResource(project, "t", "Kept", CorePackage.Class);
		UiTests.addNature(project);
		TestProjects.waitForResource(resource);
		IFile file = project.getFolder(TestProjects.RESOURCE_FOLDER).getFolder("t")
				.getFile(ch.dalbenex.core.resourcestore.ResourceStore.getFileName(resource.getResource()));
		IEditorSession delegate = sync(() -> EnvironmentPlugin.getGuiSessionProvider()
				.createWriteSession(new RootResourceEditContext(resource)));
		// Built with false; the file check below shows that save then leaves the disk untouched.
		TemporaryWriteSession session = new TemporaryWriteSession(delegate, false);
		try {
			sync(() -> session.executeAndSave(rename(resource.getResource(), "Changed")));
			UiTests.run(session::save);
			// The session itself already reads the new name.
			assertEquals("Changed", sync(() -> Select.simpleName(session, resource.getResource())));
			// After save the session still has changes, since nothing went to disk.
			assertTrue(sync(session::hasChanges));
			// The file on disk still lacks the new name.
			assertFalse(new String(file.getContents().readAllBytes(), "UTF-8").contains("Changed"));
			UiTests.run(session::discard);
			assertFalse(sync(session::hasChanges));
			// discard brings the session back to the name stored in the file.
			assertEquals("Kept", sync(() -> Select.simpleName(session, resource.getResource())));
		} finally {
			// Only the delegate is disposed here; the temporary session wraps it.
			UiTests.run(delegate::dispose);
		}
	}
}
