/*
 * Creates two packages holding one class each, copies one class to the clipboard and pastes it
 * into the other package in a saved write session. It then asserts that exactly one resource was
 * pasted and that its simple name is unchanged. All clipboard work runs on the display thread
 * through sync, because an SWT clipboard is bound to its display.
 */
package ch.dalbenex.environment.tests.api;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.undo.ScopeEditContext;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.clipboard.Clipboard;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.environment.tests.TestProjects;

/** A copy pasted into another package, where its name is free, keeps the name. */
public class ClipboardRenameTest {

	@Test
	public void aCopyPastedIntoAnotherPackageKeepsItsName() throws Exception {
		IProject project = TestProjects.createDalbenexProject("cliprename");
		PackagedResource customer = TestProjects.writeNamedResource(project, "a", "Customer", CorePackage.Class);
		PackagedResource order = TestProjects.writeNamedResource(project, "b", "Order", CorePackage.Class);
		// Both files must be in the model before copying, because the copy reads the class through
		// the read executor.
		TestProjects.waitForResource(customer);
		TestProjects.waitForResource(order);
		Package target = order.getPackage();
		ScopeEditContext context = new ScopeEditContext(new ProjectScope(project));
		@SuppressWarnings("unchecked")
		List<Resource>[] pasted = new List[1];
		TestProjects.sync(() -> {
			Clipboard clipboard = new Clipboard(Display.getCurrent());
			try {
				clipboard.copyResource(TestProjects.executor(), customer.getPackage(), (Resource) customer.getResource());
				pasted[0] = EnvironmentPlugin.getGuiSessionProvider().createWriteSession(context)
						.executeAndSave(new WriteJob<List<Resource>>("Paste Resources") {
							@Override
							protected List<Resource> doExecuteOn(IModifiable modifiable) {
								return clipboard.pasteResources(target, modifiable, true);
							}
						});
			} finally {
				// The clipboard is disposed even if copy or paste throws, and the failure still
				// reaches the test through syncExec.
				clipboard.dispose();
			}
		});
		assertEquals(1, pasted[0].size());
		assertEquals("Customer", Select.simpleName(TestProjects.executor(), pasted[0].get(0)));
	}
}
