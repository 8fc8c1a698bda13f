/*
 * Looks up popup-menu action delegates in the extension registry, runs them against a project on
 * the display thread, and then drives the dialogs they open. runAction hands back a one-element
 * flag that is set once the delegate's run returns or throws, so callers can poll it with
 * waitUntil. waitUntil polls every 100 ms for up to 30 s. On timeout it fails with every shell's
 * title and the label and button texts of the visible shells, which shows what dialog is in the
 * way. The widget helpers run through TestProjects.sync and locate widgets with the depth-first
 * find.
 */
package ch.dalbenex.environment.tests.project;

import java.util.concurrent.Callable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

import ch.dalbenex.environment.tests.TestProjects;

/** Runs the plug-in's registered project actions as the context menu does, and drives the dialogs they open. */
final class Workbench {

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private Workbench() {
	}

	/** Starts the popup menu action of the id on the project in the display thread; the result tells when it ended. */
	static boolean[] runAction(String actionId, IProject project) throws Exception {
		IObjectActionDelegate delegate = null;
		// Every popupMenus contribution is scanned without stopping, so if several action elements
		// share the id, the last one found is used.
		for (IConfigurationElement contribution : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui.popupMenus")) {
			for (IConfigurationElement action : contribution.getChildren("action")) {
				if (actionId.equals(action.getAttribute("id"))) {
					// Instantiates the class named in the action's class attribute, the same way
					// the workbench does; the cast throws ClassCastException if that class is not
					// an IObjectActionDelegate.
					delegate = (IObjectActionDelegate) action.createExecutableExtension("class");
				}
			}
		}
		if (delegate == null) {
			throw new AssertionError("no action " + actionId);
		}
		// A final copy is needed because the lambda below cannot capture the reassigned delegate
		// variable.
		IObjectActionDelegate found = delegate;
		// A one-element array lets the lambda on the display thread report completion to the
		// caller.
		boolean[] done = new boolean[1];
		// asyncExec returns at once, so a modal dialog opened by the delegate does not block the
		// test thread that has to drive it.
		Display.getDefault().asyncExec(() -> {
			// The delegate methods take an IAction argument, so a plain anonymous Action is
			// passed.
			Action action = new Action() {
			};
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IWorkbenchPart part = page.getActivePart();
			try {
				// With no active part, the Project Explorer is shown so that setActivePart
				// receives a real part.
				if (part == null) {
					part = page.showView("org.eclipse.ui.navigator.ProjectExplorer");
				}
				// Part first, then the selection, then run, which is the order the context menu
				// uses.
				found.setActivePart(action, part);
				found.selectionChanged(action, new StructuredSelection(project));
				found.run(action);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				done[0] = true;
			}
		});
		return done;
	}

	static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is 30000 ms from the first check, not from each poll.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				StringBuilder shells = new StringBuilder();
				// Built only for the failure message, e.g. " [Confirm] Really delete? <Yes> <No>"
				// for a visible confirm dialog.
				TestProjects.sync(() -> {
					for (Shell shell : Display.getDefault().getShells()) {
						shells.append(" [").append(shell.getText()).append(shell.isVisible() ? "" : " (hidden)").append("]");
						if (shell.isVisible()) {
							dump(shell, shells);
						}
					}
				});
				throw new AssertionError("timed out waiting for " + what + "; shells:" + shells);
			}
			// Sleeps between polls so the display thread can process events.
			Thread.sleep(100);
		}
	}

	/** Waits for the shell with the title to open. */
	static Shell waitForShell(String title) throws Exception {
		// One-element array so the lambda can hand the found shell back out.
		Shell[] shell = new Shell[1];
		waitUntil("the dialog " + title, () -> {
			TestProjects.sync(() -> {
				for (Shell candidate : Display.getDefault().getShells()) {
					// A prefix match also accepts titles that carry a suffix; the loop does not
					// break, so the last visible match wins.
					if (candidate.isVisible() && candidate.getText().startsWith(title)) {
						shell[0] = candidate;
					}
				}
			});
			return shell[0] != null;
		});
		return shell[0];
	}

	/** Presses the button whose label or dialog button id matches. */
	static void press(Shell shell, Object labelOrId) {
		TestProjects.sync(() -> {
			Button button = find(shell, Button.class, labelOrId);
			if (button == null) {
				throw new AssertionError("no button " + labelOrId);
			}
			// Fires the Selection listeners directly with an empty Event; no real click or focus
			// change takes place.
			button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		});
	}

	/** Enters the text into the first text field of the shell. */
	static void enter(Shell shell, String text) {
		// A null labelOrId makes find return the first Text in depth-first order; with no Text
		// field this throws NullPointerException.
		TestProjects.sync(() -> find(shell, Text.class, null).setText(text));
	}

	/** Appends the texts of the labels and buttons, to tell which dialog is in the way. */
	private static void dump(Control control, StringBuilder out) {
		// Labels add their plain text and buttons add their text in angle brackets; any other
		// Composite is descended into, and other controls add nothing.
		if (control instanceof Label) {
			out.append(' ').append(((Label) control).getText());
		} else if (control instanceof Button) {
			out.append(" <").append(((Button) control).getText()).append('>');
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				dump(child, out);
			}
		}
	}

	/**
	 * Searches depth-first, checking the control before its children. A control matches if it has
	 * the type and labelOrId is null, equals its data (where dialog button ids are kept), or for a
	 * Button equals its text exactly, including any & mnemonic. Returns null if nothing matches.
	 */
	private static <T extends Control> T find(Control control, Class<T> type, Object labelOrId) {
		if (type.isInstance(control) && (labelOrId == null || labelOrId.equals(control.getData())
				|| (control instanceof Button && labelOrId.equals(((Button) control).getText())))) {
			return type.cast(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type, labelOrId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
