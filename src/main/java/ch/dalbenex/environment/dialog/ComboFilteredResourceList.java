/*
 * Lets a FilteredResourceList of nodes act as the item list of a CCombo by implementing
 * CCombo.IComboList. Most calls go straight to the list. Listeners are attached to its SWT
 * control. Item texts are built by resolving each node to a PackagedResource and reading its full
 * name through the read job executor, and indexOf compares these texts to find an item.
 */
package ch.dalbenex.environment.dialog;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;

import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

/**
 * Wrapper of {@link FilteredResourceList} with the interface {@link CCombo.IComboList}
 * <p>
 * Item texts are resolved through an {@link IReadJobExecutor}.
 * <p>
 * Is used as content for {@link CCombo}.
 *
 */
public class ComboFilteredResourceList implements CCombo.IComboList {

	private final IReadJobExecutor					fReadJobExecutor;
	private final FilteredResourceList<INode>	fList;

	public ComboFilteredResourceList(final IReadJobExecutor readJobExecutor, final FilteredResourceList<INode> list) {
		fReadJobExecutor = readJobExecutor;
		fList = list;
	}


	@Override
	public void addListener(final int type, final Listener listener) {
		// Listeners go on the list's SWT control, so they receive that control's events.
		getControl().addListener(type, listener);
	}

	@Override
	public void removeListener(final int type, final Listener listener) {
		getControl().removeListener(type, listener);
	}

	@Override
	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		return fList.computeSize(wHint, hHint, changed);
	}

	@Override
	public Accessible getAccessible() {
		return fList.getAccessible();
	}

	@Override
	public Rectangle getBounds() {
		return fList.getBounds();
	}

	@Override
	public int getLineHeight() {
		return fList.getLineHeight();
	}

	@Override
	public void deselect(final int index) {
		// Clears the selection only when the given index is the selected one; any other index
		// leaves the selection unchanged.
		if (fList.getSelectionIndex() == index)
			deselectAll();
	}

	@Override
	public void select(final int index) {
		// A one-element index array replaces the whole selection.
		fList.setSelection(new int[] { index });
	}

	@Override
	public boolean isFocusControl() {
		return fList.isFocusControl();
	}

	@Override
	public void redraw() {
		fList.redraw();
	}

	@Override
	public int getSelectionIndex() {
		return fList.getSelectionIndex();
	}

	@Override
	public void setBackground(final Color background) {
		fList.setBackground(background);
	}

	@Override
	public void setForeground(final Color foreground) {
		fList.setForeground(foreground);
	}

	@Override
	public void deselectAll() {
		// An empty object array clears the selection.
		fList.setSelection(new Object[] {});
	}

	@Override
	public void setFont(final Font font) {
		fList.setFont(font);
	}

	@Override
	public void setBounds(final int x, final int y, final int width, final int height) {
		fList.setBounds(x, y, width, height);
	}

	@Override
	public void setFocus() {
		fList.setFocus();
	}

	@Override
	public void setSelection(final int selectionIndex) {
		fList.setSelection(new int[] { selectionIndex });
	}

	@Override
	public void setTopIndex(final int index) {
		fList.setTopIndex(index);
	}

	@Override
	public void showSelection() {
		fList.showSelection();
	}

	@Override
	public int getItemCount() {
		return fList.getItemCount();
	}

	@Override
	public int indexOf(final String string) {
		// Scans the items in order and resolves each text through the executor, so the cost grows
		// with the item count; the first match wins, and -1 means no match.
		for (int i = 0; i < fList.getItemCount(); i++)
			if (string.equals(getItemText(i)))
				return i;
		return -1;
	}

	@Override
	public String getItemText(final int index) {
		// The node at the index is turned into a PackagedResource first, because the full name is
		// read from that.
		final PackagedResource packagedResource = Select.asPackagedResource(fReadJobExecutor, fList.getItem(index));
		return Select.fullName(fReadJobExecutor, packagedResource);
	}

	@Override
	public Control getControl() {
		return fList.getControl();
	}


	@Override
	public int getItemAtPosition(final Point cursorPosition) {
		return fList.getItemAtPosition(cursorPosition);
	}

}
