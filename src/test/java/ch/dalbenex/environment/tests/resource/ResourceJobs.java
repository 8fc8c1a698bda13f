package ch.dalbenex.environment.tests.resource;

import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Resource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import ch.dalbenex.environment.tests.TestProjects;

/** Finds the registered actions of this bundle and the shells and widgets they open. */
final class ResourceJobs {

	private ResourceJobs() {
	}

	static IProject sProject;

	static PackagedResource sCustomer;

	static PackagedResource sAlice;

	static PackagedResource sBob;

	static PackagedResource sInvoice;

	/**
	 * Makes the one Dalbenex project of these tests with all its files, before the model is first used, and waits for
	 * them (files made after the model was loaded are not taken in: see the report of issue 14).
	 */
	static synchronized void createProject() throws Exception {
		// Made once and shared by all test classes. synchronized so that two callers cannot both
		// create it.
		if (sProject != null) {
			return;
		}
		sProject = TestProjects.createDalbenexProject("resourcejobs");
		sCustomer = TestProjects.writeNamedResource(sProject, "crm", "Customer", CorePackage.Class);
		// Alice and Bob are instances of Customer, Bob in a sub-package, which gives Customer two
		// instances.
		sAlice = TestProjects.writeNamedResource(sProject, "crm", "Alice", (Resource) sCustomer.getResource());
		sBob = TestProjects.writeNamedResource(sProject, "crm.more", "Bob", (Resource) sCustomer.getResource());
		sInvoice = TestProjects.writeNamedResource(sProject, "billing", "Invoice", CorePackage.Class);
		// Waits for every file, so callers see all four resources.
		for (PackagedResource resource : new PackagedResource[] { sCustomer, sAlice, sBob, sInvoice }) {
			TestProjects.waitForResource(resource);
		}
	}

	/** Runs the runnable on the display thread and throws what it throws (the workbench would only log it). */
	static void ui(Runnable runnable) {
		Throwable[] thrown = new Throwable[1];
		TestProjects.sync(() -> {
			try {
				runnable.run();
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		// Errors, assertion failures included, are rethrown as they are. Any other throwable is
		// wrapped in an AssertionError.
		if (thrown[0] instanceof Error) {
			throw (Error) thrown[0];
		}
		if (thrown[0] != null) {
			throw new AssertionError(thrown[0]);
		}
	}

	/** The delegate of the action registered with the id in plugin.xml, made as the workbench makes it. */
	@SuppressWarnings("unchecked")
	static <T> T action(String actionId) throws Exception {
		// Popup menu actions are searched before action sets. The first child with the id wins,
		// whatever its element name.
		for (String point : new String[] { "org.eclipse.ui.popupMenus", "org.eclipse.ui.actionSets" }) {
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(point)) {
				for (IConfigurationElement child : element.getChildren()) {
					if (actionId.equals(child.getAttribute("id"))) {
						return (T) child.createExecutableExtension("class");
					}
				}
			}
		}
		throw new AssertionError("no action " + actionId);
	}

	/** Waits (at most 20 s) for a shell that matches, on the display thread. */
	static Shell waitForShell(Predicate<Shell> matches) throws InterruptedException {
		// 20 s deadline, polled every 50 ms. Disposed and hidden shells are skipped, and the last
		// matching shell is returned.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			Shell[] found = new Shell[1];
			TestProjects.sync(() -> {
				for (Shell shell : Display.getDefault().getShells()) {
					if (!shell.isDisposed() && shell.isVisible() && matches.test(shell)) {
						found[0] = shell;
					}
				}
			});
			if (found[0] != null) {
				return found[0];
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no such shell");
			}
			Thread.sleep(50);
		}
	}
}
