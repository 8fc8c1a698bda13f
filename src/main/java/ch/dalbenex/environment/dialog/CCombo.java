package ch.dalbenex.environment.dialog;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A combo box made of a text field and an arrow button whose drop-down list is any {@link IComboList}, for
 * instance a {@link FilteredResourceList} wrapped in a {@link ComboFilteredResourceList}.
 * <p>
 * The list is created by the factory given to the constructor, inside the drop-down shell. The keyboard focus
 * stays in the text while the list is shown: the arrow keys move the list's selection, Enter takes the selected
 * item, Escape closes the list. A click on an item takes it.
 * <p>
 * The combo sends {@link SWT#Selection} when an item was taken into the text and {@link SWT#DefaultSelection}
 * on Enter; key, modify, traverse and focus events of the text are sent as events of the combo.
 */
public class CCombo extends Composite {

	/**
	 * The drop-down list of a {@link CCombo}.
	 */
	public interface IComboList {

		void addListener(int eventType, Listener listener);

		void removeListener(int eventType, Listener listener);

		Point computeSize(int wHint, int hHint, boolean changed);

		Accessible getAccessible();

		Rectangle getBounds();

		int getLineHeight();

		void deselect(int index);

		void select(int index);

		boolean isFocusControl();

		void redraw();

		int getSelectionIndex();

		void setBackground(Color background);

		void setForeground(Color foreground);

		void deselectAll();

		void setFont(Font font);

		void setBounds(int x, int y, int width, int height);

		void setFocus();

		void setSelection(int selectionIndex);

		void setTopIndex(int index);

		void showSelection();

		int getItemCount();

		/**
		 * @return the index of the first item with the text, or -1
		 */
		int indexOf(String text);

		String getItemText(int index);

		Control getControl();

		/**
		 * @param position a point in the coordinates of {@link #getControl()}
		 * @return the item at the point, or -1
		 */
		int getItemAtPosition(Point position);
	}

	private static final int		VISIBLE_ITEM_COUNT	= 10;
	private static final int[]		FORWARDED_EVENTS	= { SWT.KeyDown, SWT.KeyUp, SWT.Modify, SWT.Traverse };

	private final Text				fText;
	private final Button			fArrow;
	private final Shell				fPopup;
	private final IComboList		fList;
	private final Listener			fShellListener;
	private boolean					fHasFocus			= false;

	/**
	 * @param style {@link SWT#BORDER}, {@link SWT#FLAT} and {@link SWT#READ_ONLY} are used
	 * @param listFactory creates the drop-down list in the given parent
	 */
	public CCombo(final Composite parent, final int style, final Function<? super Composite, ? extends IComboList> listFactory) {
		// Only BORDER and FLAT reach the composite. READ_ONLY goes to the text, and FLAT also goes
		// to the arrow button.
		super(parent, style & (SWT.BORDER | SWT.FLAT));
		fText = new Text(this, SWT.SINGLE | (style & SWT.READ_ONLY));
		fArrow = new Button(this, SWT.ARROW | SWT.DOWN | (style & SWT.FLAT));
		// The popup is a child of the combo's shell, not of the combo. It starts hidden, and the
		// list is created inside it.
		fPopup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		fList = listFactory.apply(fPopup);

		addListener(SWT.Resize, event -> layoutChildren());
		fArrow.addListener(SWT.Selection, event -> {
			dropDown(!isDropped());
			// Focus goes back to the text after an arrow click, so the keys keep working there.
			fText.setFocus();
		});
		// These listeners are registered before handleTextKey, so the combo's own listeners see
		// each key first. If they clear doit, handleTextKey ignores the key.
		for (final int type : FORWARDED_EVENTS) {
			fText.addListener(type, this::forwardTextEvent);
		}
		fText.addListener(SWT.KeyDown, this::handleTextKey);
		fText.addListener(SWT.FocusIn, event -> focusMaybeChanged());
		// The check is deferred because clicking an item moves the focus briefly from the text to
		// the list.
		fText.addListener(SWT.FocusOut, event -> checkFocusLater());

		fList.addListener(SWT.MouseMove, this::handleListMouseMove);
		fList.addListener(SWT.MouseUp, this::handleListMouseUp);
		fList.addListener(SWT.DefaultSelection, event -> takeSelectedItem());
		fList.addListener(SWT.KeyDown, event -> {
			if (event.keyCode == SWT.ESC) {
				dropDown(false);
			}
		});
		fList.addListener(SWT.FocusOut, event -> checkFocusLater());
		fPopup.addListener(SWT.Deactivate, event -> checkFocusLater());
		fPopup.addListener(SWT.Close, event -> {
			// Closing the popup shell would dispose it. Vetoing the close only hides it, so it can
			// drop down again.
			event.doit = false;
			dropDown(false);
		});

		// A moved or resized parent shell would leave the popup at its old place, so the popup is
		// closed.
		fShellListener = event -> dropDown(false);
		getShell().addListener(SWT.Move, fShellListener);
		getShell().addListener(SWT.Resize, fShellListener);
		addListener(SWT.Dispose, event -> {
			// The popup's parent is the shell, so it would outlive the combo unless it is disposed
			// here.
			if (!getShell().isDisposed()) {
				getShell().removeListener(SWT.Move, fShellListener);
				getShell().removeListener(SWT.Resize, fShellListener);
			}
			fPopup.dispose();
		});
	}

	private void layoutChildren() {
		final Rectangle area = getClientArea();
		final Point arrowSize = fArrow.computeSize(SWT.DEFAULT, area.height);
		// The text takes whatever width the arrow leaves, and never less than 0. The arrow sits at
		// the right edge.
		fText.setBounds(area.x, area.y, Math.max(0, area.width - arrowSize.x), area.height);
		fArrow.setBounds(area.x + area.width - arrowSize.x, area.y, arrowSize.x, area.height);
	}

	@Override
	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		checkWidget();
		final Point textSize = fText.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
		final Point arrowSize = fArrow.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
		// A hint replaces the computed size. Example: text 100x20 and arrow 16x18 give 116x20,
		// before computeTrim adds the border.
		final int width = wHint == SWT.DEFAULT ? textSize.x + arrowSize.x : wHint;
		final int height = hHint == SWT.DEFAULT ? Math.max(textSize.y, arrowSize.y) : hHint;
		final Rectangle trim = computeTrim(0, 0, width, height);
		return new Point(trim.width, trim.height);
	}

	private void forwardTextEvent(final Event event) {
		// Listeners get a copy sent from the combo. Only doit and detail are copied back, so a
		// listener can veto a key or a traversal.
		final Event copy = new Event();
		copy.time = event.time;
		copy.character = event.character;
		copy.keyCode = event.keyCode;
		copy.keyLocation = event.keyLocation;
		copy.stateMask = event.stateMask;
		copy.detail = event.detail;
		copy.doit = event.doit;
		notifyListeners(event.type, copy);
		event.doit = copy.doit;
		event.detail = copy.detail;
	}

	private void handleTextKey(final Event event) {
		if (!event.doit || isDisposed()) {
			return;
		}
		switch (event.keyCode) {
			case SWT.ARROW_DOWN:
			case SWT.ARROW_UP:
				// Arrow keys are consumed so the text's caret does not move.
				event.doit = false;
				// Alt+arrow opens or closes the list. A plain arrow moves the selection even while
				// the list is closed, and then takes the item at once.
				if ((event.stateMask & SWT.ALT) != 0) {
					dropDown(!isDropped());
				} else {
					moveSelection(event.keyCode == SWT.ARROW_DOWN ? 1 : -1);
				}
				break;
			case SWT.ESC:
				dropDown(false);
				break;
			case SWT.CR:
			case SWT.KEYPAD_CR:
				// Enter takes the selected item only while the list is open. DefaultSelection is
				// sent in every case.
				if (isDropped() && fList.getSelectionIndex() != -1) {
					takeSelectedItem();
				}
				notifyListeners(SWT.DefaultSelection, new Event());
				break;
			default:
				break;
		}
	}

	private void moveSelection(final int delta) {
		final int count = fList.getItemCount();
		if (count == 0) {
			return;
		}
		// The new index is clamped to the items. Example with 5 items: from -1 (nothing selected)
		// either key gives 0, and from 4, down stays at 4.
		final int index = Math.max(0, Math.min(count - 1, fList.getSelectionIndex() + delta));
		fList.setSelection(index);
		fList.showSelection();
		if (!isDropped()) {
			takeItem(index);
		}
	}

	private void handleListMouseMove(final Event event) {
		final int index = fList.getItemAtPosition(new Point(event.x, event.y));
		// Hovering only selects an item. Taking it needs a click or Enter.
		if (index != -1 && index != fList.getSelectionIndex()) {
			fList.select(index);
		}
	}

	private void handleListMouseUp(final Event event) {
		// Only the first mouse button takes an item.
		if (event.button != 1) {
			return;
		}
		final int index = fList.getItemAtPosition(new Point(event.x, event.y));
		if (index != -1) {
			fList.select(index);
			takeSelectedItem();
		}
	}

	private void takeSelectedItem() {
		// The index is read before the list closes. Selection listeners then see the list already
		// closed.
		final int index = fList.getSelectionIndex();
		dropDown(false);
		if (index != -1) {
			takeItem(index);
		}
	}

	private void takeItem(final int index) {
		final String text = fList.getItemText(index);
		fText.setText(text);
		// Puts the caret at the end of the new text.
		fText.setSelection(text.length());
		notifyListeners(SWT.Selection, new Event());
	}

	private boolean isDropped() {
		return !fPopup.isDisposed() && fPopup.getVisible();
	}

	private void dropDown(final boolean drop) {
		// Returns without effect when the popup is already in the requested state or any part is
		// disposed.
		if (isDisposed() || fPopup.isDisposed() || drop == isDropped()) {
			return;
		}
		if (!drop) {
			fPopup.setVisible(false);
			// Focus moves back to the text only when the list held it, so closing never takes
			// focus from another control.
			if (!fText.isDisposed() && fList.isFocusControl()) {
				fText.setFocus();
			}
			return;
		}
		final Point size = getSize();
		// Shows between 1 and VISIBLE_ITEM_COUNT rows. Example: 25 items give 10 rows, and 0 items
		// give 1 row.
		final int visibleItems = Math.max(1, Math.min(VISIBLE_ITEM_COUNT, fList.getItemCount()));
		final Point listSize = fList.computeSize(size.x, visibleItems * fList.getLineHeight(), false);
		// The popup is at least as wide as the combo.
		final int width = Math.max(size.x, listSize.x);
		final int height = listSize.y;
		fList.setBounds(0, 0, width, height);

		final Rectangle screen = getMonitor().getClientArea();
		// getLocation is relative to the parent, so it is converted through the parent to display
		// coordinates.
		final Point location = getParent().toDisplay(getLocation());
		int y = location.y + size.y;
		// The popup opens below the combo. If it would pass the bottom of the monitor's client
		// area, it opens above instead; that position is not checked.
		if (y + height > screen.y + screen.height) {
			y = location.y - height;
		}
		// x is clamped to the monitor. Example: screen 0..1920, width 300 and x 1800 give 1620. If
		// the popup is wider than the screen, the left edge wins.
		final int x = Math.max(screen.x, Math.min(location.x, screen.x + screen.width - width));
		fPopup.setBounds(x, y, width, height);
		if (fList.getSelectionIndex() != -1) {
			fList.showSelection();
		}
		fPopup.setVisible(true);
	}

	/**
	 * The focus passes between the text and the drop-down list when an item is clicked; only once the events have
	 * settled it is clear whether it left the combo.
	 */
	private void checkFocusLater() {
		final Display display = getDisplay();
		display.asyncExec(() -> {
			if (isDisposed()) {
				return;
			}
			focusMaybeChanged();
		});
	}

	private void focusMaybeChanged() {
		final boolean hasFocus = isFocusControl();
		if (!hasFocus && isDropped()) {
			dropDown(false);
		}
		// FocusIn and FocusOut are sent only on a change. Moving between the text and the list
		// sends neither.
		if (hasFocus != fHasFocus) {
			fHasFocus = hasFocus;
			notifyListeners(hasFocus ? SWT.FocusIn : SWT.FocusOut, new Event());
		}
	}

	public String getText() {
		checkWidget();
		return fText.getText();
	}

	/**
	 * Sets the text and selects the list item with this text, if there is one.
	 */
	public void setText(final String text) {
		checkWidget();
		fText.setText(text);
		// indexOf gives the first item with this text, so a duplicate label selects its first row.
		final int index = fList.indexOf(text);
		if (index == -1) {
			fList.deselectAll();
		} else {
			fList.setSelection(index);
		}
	}

	/**
	 * @return the selected range of the text, as start and end offset
	 */
	public Point getSelection() {
		checkWidget();
		return fText.getSelection();
	}

	public void setSelection(final Point selection) {
		checkWidget();
		fText.setSelection(selection);
	}

	/**
	 * @return the bounds of the text's caret, in the coordinates of this combo
	 */
	public Rectangle getCaretBounds() {
		checkWidget();
		final Point caret = fText.getCaretLocation();
		final Point textLocation = fText.getLocation();
		// The caret is reported as a 1-pixel-wide box, one text line high, shifted by the text's
		// offset inside the combo.
		return new Rectangle(textLocation.x + caret.x, textLocation.y + caret.y, 1, fText.getLineHeight());
	}

	@Override
	public boolean isFocusControl() {
		checkWidget();
		return fText.isFocusControl() || fList.isFocusControl();
	}

	@Override
	public boolean setFocus() {
		checkWidget();
		return fText.setFocus();
	}

	@Override
	public void setFont(final Font font) {
		super.setFont(font);
		fText.setFont(font);
		fList.setFont(font);
	}

	@Override
	public void setBackground(final Color color) {
		super.setBackground(color);
		fText.setBackground(color);
		fList.setBackground(color);
	}

	@Override
	public void setForeground(final Color color) {
		super.setForeground(color);
		fText.setForeground(color);
		fList.setForeground(color);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		if (!enabled) {
			// A disabled combo cannot keep its list open.
			dropDown(false);
		}
		fText.setEnabled(enabled);
		fArrow.setEnabled(enabled);
	}

	@Override
	public void redraw() {
		super.redraw();
		fText.redraw();
		fArrow.redraw();
		// The list is redrawn only while it is visible.
		if (isDropped()) {
			fList.redraw();
		}
	}
}
