package ch.dalbenex.environment.tests.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.environment.tests.TestProjects;

/** Helpers of the ui tests: display-thread calls, waiting, and finding the widgets of an open dialog. */
public final class UiTests {

	private UiTests() {
	}

	static <T> T sync(Callable<T> callable) {
		// One-element arrays because the lambda may not assign the enclosing locals.
		Object[] result = new Object[1];
		Throwable[] failure = new Throwable[1];
		TestProjects.sync(() -> {
			try {
				result[0] = callable.call();
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		// Errors, JUnit's AssertionError among them, are rethrown unchanged, so a failed assert
		// inside the callable still reports as a test failure.
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		}
		// Runtime exceptions pass unchanged; checked ones are wrapped so callers need not declare
		// them.
		if (failure[0] != null) {
			throw failure[0] instanceof RuntimeException ? (RuntimeException) failure[0] : new RuntimeException(failure[0]);
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	static void run(Runnable runnable) {
		sync(() -> {
			runnable.run();
			return null;
		});
	}

	/** Waits (at most 10 s) until the value read on the display thread equals the expected one, and returns it. */
	static <T> T waitFor(T expected, Callable<T> read) throws InterruptedException {
		// The last value is returned even when it never matched, so the caller's assertEquals
		// shows what was read. The expected value must not be null. Polling every 50 ms gives
		// about 200 reads before the deadline.
		long end = System.currentTimeMillis() + 10000;
		T value = sync(read);
		while (!expected.equals(value) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			value = sync(read);
		}
		return value;
	}

	/**
	 * A project with the resource folder "asrc" in its .asproject but not yet the Dalbenex nature: the model loads
	 * the files that are there when {@link #addNature(IProject)} is called (files added later are not seen).
	 */
	static IProject projectWithoutNature(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		project.getFolder(TestProjects.RESOURCE_FOLDER).create(true, true, null);
		TestProjects.write(project.getFile(".asproject"), "<asproject>\n\t<version format=\"5.6.0\"/>\n\t<resourceFolders><folder path=\""
				+ TestProjects.RESOURCE_FOLDER + "\"/></resourceFolders>\n</asproject>\n");
		return project;
	}

	static void addNature(IProject project) throws CoreException {
		IProjectDescription description = project.getDescription();
		// This replaces all existing natures with this single one.
		description.setNatureIds(new String[] { "ch.dalbenex.environment.nature" });
		project.setDescription(description, null);
	}

	private static List<PackagedResource> sModel;

	/** Customer and Contract in package a.b and Order in package c of project "uimodel", loaded, made once. */
	static synchronized List<PackagedResource> model() throws Exception {
		// Built once per run, because creating the project "uimodel" a second time fails: the
		// project already exists in the workspace.
		if (sModel == null) {
			IProject project = projectWithoutNature("uimodel");
			List<PackagedResource> model = new ArrayList<PackagedResource>();
			model.add(TestProjects.writeNamedResource(project, "a.b", "Customer", CorePackage.Class));
			model.add(TestProjects.writeNamedResource(project, "a.b", "Contract", CorePackage.Class));
			model.add(TestProjects.writeNamedResource(project, "c", "Order", CorePackage.Class));
			addNature(project);
			// Every resource is loaded before the list is published, so callers never see a
			// half-loaded model.
			for (PackagedResource resource : model) {
				TestProjects.waitForResource(resource);
			}
			sModel = model;
		}
		return sModel;
	}

	static Shell workbenchShell() {
		// Assumes at least one workbench window is open; with none, the array index throws.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
	}

	/**
	 * Depth-first in child order: a matching composite comes before its matching descendants, and
	 * callers rely on this when they take get(0).
	 */
	public static <W extends Control> List<W> find(Composite parent, Class<W> type) {
		List<W> result = new ArrayList<W>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				result.add(type.cast(child));
			}
			if (child instanceof Composite) {
				result.addAll(find((Composite) child, type));
			}
		}
		return result;
	}

	/** Types into the first text field of the dialog. */
	static void type(Shell shell, String text) {
		set(sync(() -> find(shell, Text.class).get(0)), text);
	}

	/** Waits until the dialog's table shows the rows (labels up to their " - "), then checks them. */
	static void assertRows(Shell shell, String... expected) throws InterruptedException {
		// The rows read last are returned, so on timeout the assertion shows the actual rows.
		org.junit.Assert.assertEquals(java.util.Arrays.asList(expected), waitFor(java.util.Arrays.asList(expected), () -> rows(shell)));
	}

	/** Opens the window without waiting for it to close. */
	static <W extends Window> W open(Callable<W> create) {
		return sync(() -> {
			W window = create.call();
			// Without this, open() would run the event loop until the window closes and block the
			// display-thread call.
			window.setBlockOnOpen(false);
			window.open();
			return window;
		});
	}

	/** Sets the text on the display thread, as typing does. */
	static void set(Text text, String value) {
		run(() -> text.setText(value));
	}

	private static List<String> rows(Shell shell) {
		List<String> rows = new ArrayList<String>();
		// Only the first table in the dialog is read; if the dialog has none, get(0) throws.
		for (TableItem item : find(shell, Table.class).get(0).getItems()) {
			String text = item.getText();
			// The label is cut at the first " - ", so "Customer - a.b" gives "Customer"; labels
			// without it are kept whole.
			rows.add(text.contains(" - ") ? text.substring(0, text.indexOf(" - ")) : text);
		}
		return rows;
	}
}
