package ch.dalbenex.environment.tests.settings;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.environment.tests.TestProjects;

/** Makes projects, waits and finds and presses widgets, for the tests of this package. */
final class Ui {

	/**
	 * Lets an edit throw checked exceptions, which the workspace runnable cannot.
	 */
	interface Edit {
		void edit(IProject project) throws Exception;
	}

	private Ui() {
	}

	/** A Dalbenex project with a class, edited, made in one workspace operation; waits for the model to hold the class. */
	static PackagedResource projectWithClass(String projectName, String pkg, String className, Edit edit)
			throws Exception {
		PackagedResource[] resource = new PackagedResource[1];
		// Creation, the class and the edit form one workspace operation, so resource change events
		// are sent only after all three are done.
		ResourcesPlugin.getWorkspace().run(monitor -> {
			IProject project = TestProjects.createDalbenexProject(projectName);
			resource[0] = TestProjects.writeNamedResource(project, pkg, className, CorePackage.Class);
			try {
				edit.edit(project);
			} catch (Exception e) {
				// The runnable may only throw CoreException, so other failures are wrapped as test
				// failures.
				throw new AssertionError(e);
			}
		}, null);
		// Waits after the operation has ended, since only then do its changes get reported.
		TestProjects.waitForResource(resource[0]);
		return resource[0];
	}

	/**
	 * Runs the supplier on the display thread and blocks until it returns. When called on the
	 * display thread, it runs directly.
	 */
	static <T> T get(Supplier<T> supplier) {
		AtomicReference<T> result = new AtomicReference<>();
		Display.getDefault().syncExec(() -> result.set(supplier.get()));
		return result.get();
	}

	/** Waits (at most 30 s) until the condition holds. */
	static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms against the wall clock. The condition is checked at least once before
		// the timeout can fire.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Waits for an open shell that matches. */
	static Shell waitForShell(String what, Predicate<Shell> matches) throws InterruptedException {
		AtomicReference<Shell> found = new AtomicReference<>();
		waitUntil(what, () -> {
			// Each poll scans the shells on the display thread. The first visible, undisposed
			// match in getShells order wins.
			found.set(get(() -> {
				for (Shell shell : Display.getDefault().getShells()) {
					if (!shell.isDisposed() && shell.isVisible() && matches.test(shell)) {
						return shell;
					}
				}
				return null;
			}));
			return found.get() != null;
		});
		return found.get();
	}

	/** @return the first control of the type under the parent (depth first) that matches */
	static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> matches) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && matches.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, matches);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The dialog button with the id (see {@code IDialogConstants}). */
	static Button dialogButton(Composite parent, int id) {
		// Dialog buttons carry their id as Integer data, so the id is boxed before the equals.
		return find(parent, Button.class, b -> Integer.valueOf(id).equals(b.getData()));
	}

	/**
	 * Compares the whole text, mnemonic ampersand included, e.g. "Always &Clear Console before
	 * Generate".
	 */
	static Button button(Composite parent, String text) {
		return find(parent, Button.class, b -> text.equals(b.getText()));
	}

	/** Presses the button as a user does; a check box changes its state first. */
	static void press(Button button) {
		// setSelection fires no event. A check box is toggled by hand, and every button then gets
		// the Selection event. Radio buttons are not toggled.
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, null);
	}
}
