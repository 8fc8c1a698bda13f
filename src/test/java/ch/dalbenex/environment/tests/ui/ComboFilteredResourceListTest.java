/*
 * Builds a CCombo whose drop-down factory wraps a FilteredResourceList of the model's nodes in a
 * ComboFilteredResourceList, opens it in a shell, and drives it by typing, pressing the arrow
 * button and sending keys. The combo's Modify listener feeds its text to the list's filter, and
 * its Selection listener counts how often the combo reports a selection. The shell is disposed in
 * finally.
 */
package ch.dalbenex.environment.tests.ui;

import static ch.dalbenex.environment.tests.ui.UiTests.sync;
import static ch.dalbenex.environment.tests.ui.UiTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.environment.dialog.CCombo;
import ch.dalbenex.environment.dialog.ComboFilteredResourceList;
import ch.dalbenex.environment.dialog.FilteredResourceList;
import ch.dalbenex.environment.dialog.LabelFilterMatcher;
import ch.dalbenex.environment.label.ResourceLabelProvider;
import ch.dalbenex.environment.tests.TestProjects;

/** A {@link CCombo} whose drop-down is a {@link ComboFilteredResourceList}, driven through its text and keys. */
public class ComboFilteredResourceListTest {

	@Test
	public void theDropDownFiltersAsTheUserTypesAndEnterTakesTheSelectedResource() throws Exception {
		List<PackagedResource> model = UiTests.model();
		List<INode> nodes = new ArrayList<INode>();
		for (PackagedResource resource : model) {
			nodes.add(resource.getResource());
		}
		// One-element arrays let the lambdas below store the created list and count selections.
		@SuppressWarnings("unchecked")
		FilteredResourceList<INode>[] list = new FilteredResourceList[1];
		int[] selections = new int[1];
		Shell shell = sync(() -> new Shell(UiTests.workbenchShell()));
		try {
			CCombo combo = sync(() -> {
				shell.setLayout(new org.eclipse.swt.layout.FillLayout());
				// list[0] is assigned inside the factory, so the setElements call that follows
				// works only if the CCombo constructor has already called it.
				CCombo c = new CCombo(shell, SWT.BORDER, parent -> new ComboFilteredResourceList(TestProjects.executor(),
						list[0] = new FilteredResourceList<INode>(parent, new ResourceLabelProvider(), new LabelFilterMatcher())));
				list[0].setElements(nodes.toArray());
				c.addListener(SWT.Modify, e -> list[0].setFilter(c.getText()));
				c.addListener(SWT.Selection, e -> selections[0]++);
				shell.setSize(300, 60);
				shell.open();
				return c;
			});
			Text text = sync(() -> UiTests.find(combo, Text.class).get(0));
			UiTests.set(text, "c");
			// The combo's first Button opens the drop-down.
			UiTests.run(() -> UiTests.find(combo, Button.class).get(0).notifyListeners(SWT.Selection, new Event()));
			assertTrue(sync(() -> list[0].getShell().getVisible()));
			// With filter "c", Order drops out and Contract and Customer stay; waitFor polls
			// because the list fills asynchronously.
			assertEquals(Arrays.asList("Contract", "Customer"), waitFor(Arrays.asList("Contract", "Customer"), () -> rows(list[0])));
			// One ARROW_DOWN must land on Customer, the second row, for Enter to take it.
			key(text, SWT.ARROW_DOWN);
			key(text, SWT.CR);
			// Enter puts the qualified name a.b.Customer into the combo text.
			assertEquals("a.b.Customer", sync(combo::getText));
			// Exactly one Selection event: Enter reported the choice once.
			assertEquals(1, selections[0]);
			assertFalse(sync(() -> list[0].getShell().getVisible()));
		} finally {
			UiTests.run(shell::dispose);
		}
	}

	/**
	 * Sends only a KeyDown with doit set straight to the Text, with no KeyUp.
	 */
	private static void key(Text text, int keyCode) {
		UiTests.run(() -> {
			Event event = new Event();
			event.keyCode = keyCode;
			event.doit = true;
			text.notifyListeners(SWT.KeyDown, event);
		});
	}

	private static List<String> rows(FilteredResourceList<INode> list) {
		List<String> rows = new ArrayList<String>();
		for (TableItem item : list.getTable().getItems()) {
			String label = item.getText();
			// Drops everything from the first " - " on, e.g. "Customer - x" becomes "Customer"; a
			// label without it is kept whole.
			rows.add(label.contains(" - ") ? label.substring(0, label.indexOf(" - ")) : label);
		}
		return rows;
	}
}
