/*
 * Casts every control to CCombo and maps each adapter call onto the combo's text, selection and
 * caret. A cursor position is written as an empty selection range whose x equals its y.
 */
package ch.dalbenex.environment.wizard.contentassist;

import ch.dalbenex.environment.dialog.CCombo;

import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.IControlContentAdapter2;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Gives a {@link org.eclipse.jface.fieldassist.ContentProposalAdapter} access to the text of a {@link CCombo}.
 */
public class CComboContentAdapter implements IControlContentAdapter, IControlContentAdapter2 {

	@Override
	public String getControlContents(final Control control) {
		return ((CCombo) control).getText();
	}

	@Override
	public void setControlContents(final Control control, final String text, final int cursorPosition) {
		final CCombo combo = (CCombo) control;
		combo.setText(text);
		combo.setSelection(new Point(cursorPosition, cursorPosition));
	}

	@Override
	public void insertControlContents(final Control control, final String text, final int cursorPosition) {
		final CCombo combo = (CCombo) control;
		final String contents = combo.getText();
		final Point selection = combo.getSelection();
		// Replaces the selected range x..y with the text; for example, contents "abcdef",
		// selection (2,4) and text "XY" give "abXYef".
		combo.setText(contents.substring(0, selection.x) + text + contents.substring(selection.y));
		// The cursor offset is clamped to the inserted length; in the example, cursorPosition 5
		// becomes 2 + min(5,2) = 4, just after "XY".
		final int cursor = selection.x + Math.min(cursorPosition, text.length());
		combo.setSelection(new Point(cursor, cursor));
	}

	@Override
	public int getCursorPosition(final Control control) {
		// The cursor is taken as the selection's start.
		return ((CCombo) control).getSelection().x;
	}

	@Override
	public Rectangle getInsertionBounds(final Control control) {
		return ((CCombo) control).getCaretBounds();
	}

	@Override
	public void setCursorPosition(final Control control, final int index) {
		((CCombo) control).setSelection(new Point(index, index));
	}

	@Override
	public Point getSelection(final Control control) {
		return ((CCombo) control).getSelection();
	}

	@Override
	public void setSelection(final Control control, final Point range) {
		((CCombo) control).setSelection(range);
	}
}
