/*
 * Opens ResourceSelectDialog, CheckBoxResourceSelectDialog, NewFileDialog and a PackageSelection
 * through the same calls other plug-ins use, types into their filter or name fields, and checks
 * the shown rows, check marks, messages and button states. The model is loaded once for the class
 * into sResources; each dialog or shell is closed or disposed in finally.
 */
package ch.dalbenex.environment.tests.ui;

import static ch.dalbenex.environment.tests.ui.UiTests.find;
import static ch.dalbenex.environment.tests.ui.UiTests.assertRows;
import static ch.dalbenex.environment.tests.ui.UiTests.sync;
import static ch.dalbenex.environment.tests.ui.UiTests.type;
import static ch.dalbenex.environment.tests.ui.UiTests.set;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.environment.dialog.NewFileDialog;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.environment.util.IHostingPage;
import ch.dalbenex.environment.util.PackageSelection;
import ch.dalbenex.environment.wizard.resource.CheckBoxResourceSelectDialog;
import ch.dalbenex.environment.wizard.resource.CheckBoxResourceSelectDialog.ICheckBoxResource;
import ch.dalbenex.environment.wizard.resource.ResourceSelectDialog;

/** The selection dialogs, opened as other plug-ins open them and driven through their widgets. */
public class SelectionDialogsTest {

	/**
	 * Model resources loaded once before all tests; the test that adds a resource works on a copy
	 * instead of changing this list.
	 */
	private static List<PackagedResource> sResources;

	@BeforeClass
	public static void loadModel() throws Exception {
		sResources = UiTests.model();
	}

	@Test
	public void theResourceDialogFiltersByNameAndPackageWhileTheUserTypes() throws Exception {
		ResourceSelectDialog<PackagedResource> dialog = UiTests.open(() -> ResourceSelectDialog.selectResource(
				UiTests.workbenchShell(), sResources, "Select", "Select a class"));
		try {
			Shell shell = dialog.getShell();
			// Before any typing all three classes are listed in name order.
			assertRows(shell, "Contract", "Customer", "Order");
			// A simple-name prefix: "cu" keeps only Customer.
			type(shell, "cu");
			assertRows(shell, "Customer");
			// A wildcard package ending in "b" with a name prefix "c" keeps Contract and Customer.
			type(shell, "*.b.c");
			assertRows(shell, "Contract", "Customer");
			// A pattern that matches no package and class pair leaves the table empty.
			type(shell, "c.c");
			assertRows(shell);
		} finally {
			sync(dialog::close);
		}
	}

	@Test
	public void theResourceDialogIgnoresTheCaseOfThePackageToo() throws Exception {
		// The package "Sales" starts with a capital letter, unlike the typed filter below.
		PackagedResource invoice = TestProjects.writeNamedResource(TestProjects.createDalbenexProject("uicase"), "Sales", "Invoice", CorePackage.Class);
		TestProjects.waitForResource(invoice);
		// A copy, so the shared sResources stays unchanged for other tests.
		List<PackagedResource> resources = new ArrayList<PackagedResource>(sResources);
		resources.add(invoice);
		ResourceSelectDialog<PackagedResource> dialog = UiTests.open(() -> ResourceSelectDialog.selectResource(
				UiTests.workbenchShell(), resources, "Select", "Select a class"));
		try {
			assertRows(dialog.getShell(), "Contract", "Customer", "Invoice", "Order");
			// Lower-case "sales.inv" still finds Sales.Invoice, so the package part is compared
			// without case.
			type(dialog.getShell(), "sales.inv");
			assertRows(dialog.getShell(), "Invoice");
		} finally {
			sync(dialog::close);
		}
	}

	@Test
	public void theCheckBoxDialogKeepsItsChecksWhileFilteringWithWildcards() throws Exception {
		List<ICheckBoxResource> elements = new ArrayList<ICheckBoxResource>();
		for (PackagedResource resource : sResources) {
			elements.add(resource::getResource);
		}
		CheckBoxResourceSelectDialog<ICheckBoxResource> dialog = UiTests.open(() -> CheckBoxResourceSelectDialog
				.selectResource(UiTests.workbenchShell(), elements, "Select", "Select classes"));
		Shell shell = dialog.getShell();
		try {
			assertRows(shell, "Contract", "Customer", "Order");
			sync(() -> {
				// Row 1 is Customer, as the rows are sorted Contract, Customer, Order.
				TableItem item = find(shell, Table.class).get(0).getItem(1);
				item.setChecked(true);
				Event event = new Event();
				// setChecked fires no event on its own, so a Selection event with detail CHECK is
				// sent as for a user's click; the dialog learns of the check only through it.
				event.item = item;
				event.detail = SWT.CHECK;
				item.getParent().notifyListeners(SWT.Selection, event);
				return null;
			});
			// The leading wildcard lets "*tom" match inside the name, leaving Customer only.
			type(shell, "*tom");
			assertRows(shell, "Customer");
			// The one row still shown keeps its check through the filtering.
			assertEquals("[true]", sync(() -> checks(shell)));
			type(shell, "");
			assertRows(shell, "Contract", "Customer", "Order");
			// With the filter cleared, the check is still on Customer and on no other row.
			assertEquals("[false, true, false]", sync(() -> checks(shell)));
			UiTests.run(() -> button(shell, "OK").notifyListeners(SWT.Selection, new Event()));
			// The result holds only the element behind the checked Customer row, which is the
			// first of sResources.
			assertArrayEquals(new Object[] { elements.get(0) }, dialog.getResult());
		} finally {
			sync(dialog::close);
		}
	}

	@Test
	public void theNewFileDialogRefusesAnEmptyNameAndAWrongExtension() throws Exception {
		NewFileDialog dialog = UiTests.open(() -> {
			NewFileDialog d = new NewFileDialog(UiTests.workbenchShell(), "New Model File");
			d.setAllowedFileExtensions(Collections.singleton("asr"));
			// The container is the resource folder of the project uimodel.
			d.setContainerFullPath(new Path("/uimodel/" + TestProjects.RESOURCE_FOLDER));
			return d;
		});
		Shell shell = dialog.getShell();
		try {
			Text name = sync(() -> textAfterLabel(shell, "Enter filename:"));
			set(name, "model.txt");
			// A wrong extension is an error message and disables the default button.
			assertEquals("The file name must end with .asr.", dialog.getErrorMessage());
			assertFalse(sync(() -> shell.getDefaultButton().isEnabled()));
			set(name, "");
			// An empty name is given as a plain message, not an error, yet it still disables the
			// default button.
			assertEquals("The file name must be specified.", dialog.getMessage());
			assertFalse(sync(() -> shell.getDefaultButton().isEnabled()));
			set(name, "model.asr");
			// A valid .asr name clears the error and enables the default button.
			assertNull(dialog.getErrorMessage());
			assertTrue(sync(() -> shell.getDefaultButton().isEnabled()));
		} finally {
			sync(dialog::close);
		}
	}

	@Test
	public void selectAllAndDeselectAllClearThePartialMarkOfAParentInThePackageSelection() throws Exception {
		IReadJobExecutor executor = TestProjects.executor();
		Shell shell = sync(() -> new Shell(UiTests.workbenchShell()));
		try {
			TreeItem scope = sync(() -> {
				// A minimal host: there is no page to update, and dialog units map one to one onto
				// pixels.
				PackageSelection selection = new PackageSelection(executor, false, new IHostingPage() {
					public void updatePageComplete() {
					}

					public int convertHorizontalDLUsToPixels(int dlu) {
						return dlu;
					}
				});
				selection.createControl(shell);
				// The scope's tree item is taken from the tree's selection after expandScope.
				selection.expandScope(sResources.get(0).getPackage().getScope());
				return find(shell, Tree.class).get(0).getSelection()[0];
			});
			// Each round first makes the scope partly checked, then presses the button and expects
			// the partial (grayed) mark to be gone.
			for (String all : new String[] { "Select all", "Deselect all" }) {
				assertTrue(sync(() -> {
					TreeItem child = scope.getItem(0);
					// Toggling instead of setting lets the same step create a partial state in
					// both rounds, whatever Select all left behind.
					child.setChecked(!child.getChecked());
					Event event = new Event();
					event.item = child;
					event.detail = SWT.CHECK;
					child.getParent().notifyListeners(SWT.Selection, event);
					return scope.getGrayed();
				}));
				UiTests.run(() -> button(shell, all).notifyListeners(SWT.Selection, new Event()));
				assertFalse(all, sync(scope::getGrayed));
			}
		} finally {
			UiTests.run(shell::dispose);
		}
	}

	/**
	 * Returns the table's check marks in row order, e.g. "[false, true, false]".
	 */
	private static String checks(Shell shell) {
		List<Boolean> checks = new ArrayList<Boolean>();
		for (TableItem item : find(shell, Table.class).get(0).getItems()) {
			checks.add(item.getChecked());
		}
		return checks.toString();
	}

	/**
	 * Throws instead of returning null, so a missing button fails with its text in the message.
	 */
	private static Button button(Shell shell, String text) {
		for (Button button : find(shell, Button.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static Text textAfterLabel(Shell shell, String label) {
		for (Label candidate : find(shell, Label.class)) {
			if (label.equals(candidate.getText())) {
				Control[] siblings = candidate.getParent().getChildren();
				// The Text is taken to be the label's next sibling; any other widget there makes
				// the cast fail.
				return (Text) siblings[Arrays.asList(siblings).indexOf(candidate) + 1];
			}
		}
		throw new AssertionError("no label " + label);
	}
}
