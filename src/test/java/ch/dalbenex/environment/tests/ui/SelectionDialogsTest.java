package ch.dalbenex.environment.tests.ui;

import static ch.dalbenex.environment.tests.ui.UiTests.find;
import static ch.dalbenex.environment.tests.ui.UiTests.rows;
import static ch.dalbenex.environment.tests.ui.UiTests.sync;
import static ch.dalbenex.environment.tests.ui.UiTests.type;
import static ch.dalbenex.environment.tests.ui.UiTests.waitFor;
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
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.environment.dialog.NewFileDialog;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.environment.wizard.resource.CheckBoxResourceSelectDialog;
import ch.dalbenex.environment.wizard.resource.CheckBoxResourceSelectDialog.ICheckBoxResource;
import ch.dalbenex.environment.wizard.resource.ResourceSelectDialog;

/** The selection dialogs, opened as other plug-ins open them and driven through their widgets. */
public class SelectionDialogsTest {

	private static List<PackagedResource> sResources;

	@BeforeClass
	public static void loadModel() throws Exception {
		sResources = UiTests.model();
	}

	@Test
	public void theResourceDialogFiltersByNameAndPackageWhileTheUserTypes() throws Exception {
		ResourceSelectDialog<PackagedResource> dialog = sync(() -> {
			ResourceSelectDialog<PackagedResource> d = ResourceSelectDialog.selectResource(UiTests.workbenchShell(),
					sResources, "Select", "Select a class");
			d.setBlockOnOpen(false);
			d.open();
			return d;
		});
		try {
			Shell shell = dialog.getShell();
			assertEquals(Arrays.asList("Contract", "Customer", "Order"), waitFor(Arrays.asList("Contract", "Customer", "Order"), () -> rows(shell)));
			type(shell, "cu");
			assertEquals(Collections.singletonList("Customer"), waitFor(Collections.singletonList("Customer"), () -> rows(shell)));
			type(shell, "*.b.c");
			assertEquals(Arrays.asList("Contract", "Customer"), waitFor(Arrays.asList("Contract", "Customer"), () -> rows(shell)));
			type(shell, "c.c");
			assertEquals(Collections.emptyList(), waitFor(Collections.emptyList(), () -> rows(shell)));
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
		CheckBoxResourceSelectDialog<ICheckBoxResource> dialog = sync(() -> {
			CheckBoxResourceSelectDialog<ICheckBoxResource> d = CheckBoxResourceSelectDialog.selectResource(
					UiTests.workbenchShell(), elements, "Select", "Select classes");
			d.setBlockOnOpen(false);
			d.open();
			return d;
		});
		Shell shell = dialog.getShell();
		try {
			waitFor(Arrays.asList("Contract", "Customer", "Order"), () -> rows(shell));
			sync(() -> {
				TableItem item = find(shell, Table.class).get(0).getItem(1);
				item.setChecked(true);
				Event event = new Event();
				event.item = item;
				event.detail = SWT.CHECK;
				item.getParent().notifyListeners(SWT.Selection, event);
				return null;
			});
			type(shell, "*tom");
			assertEquals(Collections.singletonList("Customer"), waitFor(Collections.singletonList("Customer"), () -> rows(shell)));
			assertEquals("[true]", sync(() -> checks(shell)));
			type(shell, "");
			waitFor(Arrays.asList("Contract", "Customer", "Order"), () -> rows(shell));
			assertEquals("[false, true, false]", sync(() -> checks(shell)));
			sync(() -> {
				button(shell, "OK").notifyListeners(SWT.Selection, new Event());
				return null;
			});
			assertArrayEquals(new Object[] { elements.get(0) }, dialog.getResult());
		} finally {
			sync(dialog::close);
		}
	}

	@Test
	public void theNewFileDialogRefusesAnEmptyNameAndAWrongExtension() throws Exception {
		NewFileDialog dialog = sync(() -> {
			NewFileDialog d = new NewFileDialog(UiTests.workbenchShell(), "New Model File");
			d.setAllowedFileExtensions(Collections.singleton("asr"));
			d.setContainerFullPath(new Path("/uimodel/" + TestProjects.RESOURCE_FOLDER));
			d.setBlockOnOpen(false);
			d.open();
			return d;
		});
		Shell shell = dialog.getShell();
		try {
			Text name = sync(() -> textAfterLabel(shell, "Enter filename:"));
			sync(() -> {
				name.setText("model.txt");
				return null;
			});
			assertEquals("The file name must end with .asr.", dialog.getErrorMessage());
			assertFalse(sync(() -> shell.getDefaultButton().isEnabled()));
			sync(() -> {
				name.setText("");
				return null;
			});
			assertEquals("The file name must be specified.", dialog.getMessage());
			assertFalse(sync(() -> shell.getDefaultButton().isEnabled()));
			sync(() -> {
				name.setText("model.asr");
				return null;
			});
			assertNull(dialog.getErrorMessage());
			assertTrue(sync(() -> shell.getDefaultButton().isEnabled()));
		} finally {
			sync(dialog::close);
		}
	}

	private static String checks(Shell shell) {
		List<Boolean> checks = new ArrayList<Boolean>();
		for (TableItem item : find(shell, Table.class).get(0).getItems()) {
			checks.add(item.getChecked());
		}
		return checks.toString();
	}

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
				return (Text) siblings[Arrays.asList(siblings).indexOf(candidate) + 1];
			}
		}
		throw new AssertionError("no label " + label);
	}
}
