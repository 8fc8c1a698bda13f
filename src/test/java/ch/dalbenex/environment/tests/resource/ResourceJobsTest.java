/*
 * Each test gets an action delegate through ResourceJobs.action and gives it a selection of the
 * shared project or its resource files. It then checks the outcome on the clipboard, in a dialog's
 * table, or in the active editor. Actions that open a dialog are started with asyncExec, which
 * leaves the test thread free to find the shell with ResourceJobs.waitForShell and press its
 * buttons; the others run synchronously inside ResourceJobs.ui. After each test, every shell
 * except the first workbench window's is closed and all editors are closed without saving, so
 * nothing carries over into the next test.
 */
package ch.dalbenex.environment.tests.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Resource;
import ch.dalbenex.environment.action.OpenResourceAction;
import ch.dalbenex.environment.editor.IResourceEditor;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.environment.tests.ui.UiTests;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.character.StringUtil;

/** The jobs on resources, each through its action as registered in plugin.xml, on a project with resource files. */
public class ResourceJobsTest {

	/**
	 * Copies of the fields ResourceJobs fills once for every test class that uses the project.
	 */
	private static IProject sProject;

	private static PackagedResource sCustomer;

	private static PackagedResource sAlice;

	private static PackagedResource sBob;

	/**
	 * ResourceJobs.createProject returns early when the project exists, so this class and
	 * EditorInputAndImageTest share one project.
	 */
	@BeforeClass
	public static void createProject() throws Exception {
		ResourceJobs.createProject();
		sProject = ResourceJobs.sProject;
		sCustomer = ResourceJobs.sCustomer;
		sAlice = ResourceJobs.sAlice;
		sBob = ResourceJobs.sBob;
	}

	@After
	public void closeEditors() {
		ResourceJobs.ui(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				// The workbench window's own shell is kept; closing it would end the workbench.
				if (shell != window().getShell()) {
					shell.close();
				}
			}
			// False closes dirty editors without asking to save, so no prompt is left open.
			page().closeAllEditors(false);
		});
	}

	private static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	private static IWorkbenchPage page() {
		return window().getActivePage();
	}

	/**
	 * Resolves the file as the resource folder, then the package's sub path, then the resource's
	 * string form with ".asr" appended.
	 */
	private static IFile file(PackagedResource resource) {
		return sProject.getFolder(TestProjects.RESOURCE_FOLDER).getFolder(new org.eclipse.core.runtime.Path(resource.getPackage().getSubPath()))
				.getFile(resource.getResource() + ".asr");
	}

	@Test
	public void theStatisticsCountTheInstancesOfEachClassInTheProject() throws Exception {
		IObjectActionDelegate action = ResourceJobs.action("ch.dalbenex.environment.action.ShowStatistics");
		action.selectionChanged(null, new StructuredSelection(sProject));
		// Runs later on the display thread so the test thread can wait for the statistics shell it
		// opens.
		Display.getDefault().asyncExec(() -> action.run(null));
		// The shell is recognized by its first table having three columns, not by its title.
		Shell shell = ResourceJobs.waitForShell(s -> !UiTests.find(s, Table.class).isEmpty()
				&& UiTests.find(s, Table.class).get(0).getColumnCount() == 3);
		String[] row = new String[3];
		ResourceJobs.ui(() -> {
			Table table = UiTests.find(shell, Table.class).get(0);
			assertEquals("Direct Instance", table.getColumn(1).getText());
			// If no row is named "Customer", row stays all null and the final assertion fails with
			// the nulls shown.
			for (TableItem item : table.getItems()) {
				if (item.getText(0).equals("Customer")) {
					row[0] = item.getText(0);
					row[1] = item.getText(1);
					row[2] = item.getText(2);
				}
			}
			shell.close();
		});
		// Alice and Bob are both written with Customer as their class, Bob in the sub package
		// crm.more, which gives the expected 2 and 2.
		assertEquals(Arrays.asList("Customer", "2", "2"), Arrays.asList(row));
	}

	private static String clipboardText() {
		String[] text = new String[1];
		ResourceJobs.ui(() -> {
			// The clipboard is created and read on the display thread and disposed right after the
			// read.
			Clipboard clipboard = new Clipboard(Display.getDefault());
			text[0] = (String) clipboard.getContents(TextTransfer.getInstance());
			clipboard.dispose();
		});
		return text[0];
	}

	private static void runOnFiles(String actionId, IFile... files) throws Exception {
		IObjectActionDelegate action = ResourceJobs.action(actionId);
		// Runs synchronously inside ResourceJobs.ui, so whatever the action put on the clipboard
		// is there when this returns.
		ResourceJobs.ui(() -> {
			action.selectionChanged(null, new StructuredSelection(files));
			action.run(null);
		});
	}

	@Test
	public void copyGuidPutsTheGuidsOfTheSelectedFilesOnTheClipboard() throws Exception {
		runOnFiles("ch.dalbenex.environment.action.CopyGUID", file(sAlice), file(sBob));
		String nl = StringUtil.PLATFORM_LINESEPARATOR;
		// GUIDs come in selection order, Alice then Bob, each followed by the platform line
		// separator, including the last.
		assertEquals(sAlice.getResource() + nl + sBob.getResource() + nl, clipboardText());
	}

	@Test
	public void copyGuidAsConstantPutsAJavaConstantOnTheClipboard() throws Exception {
		runOnFiles("ch.dalbenex.environment.action.CopyGUIDasConstant", file(sCustomer));
		String text = clipboardText();
		assertTrue(text, text.startsWith("public static final Resource Customer"));
		// The text between the constant's name and " = new Resource" is not checked.
		assertTrue(text, text.endsWith(" = new Resource(\"" + sCustomer.getResource() + "\");" + StringUtil.PLATFORM_LINESEPARATOR));
	}

	/** Starts "open resource by GUID" and returns the "Enter GUID" dialog. */
	private static Shell openByGuidDialog() throws Exception {
		IWorkbenchWindowActionDelegate action = ResourceJobs.action("ch.dalbenex.environment.action.OpenResourceByGuid");
		Display.getDefault().asyncExec(() -> {
			// init has to come before run; both go through asyncExec because run opens the GUID
			// dialog.
			action.init(window());
			action.run(null);
		});
		return ResourceJobs.waitForShell(s -> "Enter GUID".equals(s.getText()));
	}

	/** Types into the dialog's field; returns its error message, "" if none. */
	private static String type(Shell dialog, String text) {
		String[] message = new String[1];
		ResourceJobs.ui(() -> {
			UiTests.find(dialog, Text.class).get(0).setText(text);
			// The second Text field of the dialog holds its error message; the first is the input.
			message[0] = UiTests.find(dialog, Text.class).get(1).getText().trim();
		});
		return message[0];
	}

	private static void press(Shell shell, String label) {
		ResourceJobs.ui(() -> {
			for (Button button : UiTests.find(shell, Button.class)) {
				// & mnemonic markers are removed before comparing, and the button must be enabled,
				// so pressing a disabled button fails instead of firing.
				if (button.getText().replace("&", "").equals(label)) {
					assertTrue(label, button.isEnabled());
					button.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			throw new AssertionError("no button " + label);
		});
	}

	@Test
	public void aGuidTypedIntoTheDialogOpensItsResource() throws Exception {
		Shell dialog = openByGuidDialog();
		assertEquals("", type(dialog, sAlice.getResource().toString()));
		press(dialog, "OK");
		IEditorPart[] editor = new IEditorPart[1];
		// Polls for up to 20 s, every 50 ms, because the editor may not be open yet when the press
		// returns.
		long end = System.currentTimeMillis() + 20000;
		while (editor[0] == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			ResourceJobs.ui(() -> editor[0] = page().getActiveEditor());
		}
		assertTrue(String.valueOf(editor[0]), editor[0] instanceof IResourceEditor);
		assertEquals(sAlice, EnvironmentUtil.getPackagedResourceOrNull(editor[0].getEditorInput()));
	}

	@Test
	public void aWrongGuidGetsTheValidatorsMessageAndAnUnknownOneAnError() throws Exception {
		Shell dialog = openByGuidDialog();
		assertEquals("Not a valid GUID!", type(dialog, "not-a-guid"));
		// OK must stay disabled while the field holds invalid text.
		ResourceJobs.ui(() -> assertFalse(UiTests.find(dialog, Button.class).stream()
				.filter(b -> b.getText().equals("OK")).findFirst().get().isEnabled()));
		// A newly made Resource has a GUID of valid form that no file in the project carries, so
		// the validator accepts it and the lookup fails.
		assertEquals("", type(dialog, new Resource().getId().toString()));
		press(dialog, "OK");
		Shell error = ResourceJobs.waitForShell(s -> "No Resource Found".equals(s.getText()));
		press(error, "OK");
		// The failed lookup must leave no editor open.
		ResourceJobs.ui(() -> assertEquals(null, page().getActiveEditor()));
	}

	@Test
	public void openingAResourceOpensItInTheModelEditor() throws Exception {
		IEditorPart[] editor = new IEditorPart[1];
		ResourceJobs.ui(() -> {
			// Constructed directly rather than from the registry, and run inside ResourceJobs.ui,
			// so the editor is already active when run returns.
			OpenResourceAction action = new OpenResourceAction(page());
			action.selectionChanged(new StructuredSelection(sBob));
			assertTrue(action.isEnabled());
			action.run();
			editor[0] = page().getActiveEditor();
		});
		assertTrue(String.valueOf(editor[0]), editor[0] instanceof IResourceEditor);
		assertEquals(sBob, EnvironmentUtil.getPackagedResourceOrNull(editor[0].getEditorInput()));
	}
}
