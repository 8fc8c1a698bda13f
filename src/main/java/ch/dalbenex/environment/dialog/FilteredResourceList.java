package ch.dalbenex.environment.dialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckForNull;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.FilteredList;
import org.eclipse.ui.progress.UIJob;

/**
 * A {@link FilteredList} whose elements are typed and filtered by an {@link IFilterMatcher}, which sees the
 * element as well as its label.
 * <p>
 * The elements are sorted by label; elements with the same label and image share one row ("folded"). Each
 * {@link TableItem} holds its row's first element as data {@value #ELEMENT_DATA_KEY}.
 * <p>
 * The table is updated asynchronously after the elements or the filter changed: {@link #beginTableUpdate()} is
 * called at once, {@link #performPendingTableUpdates()} later on the display thread, which calls
 * {@link #beforeItemUpdated(int, TableItem)} and {@link #afterItemUpdated(int, TableItem)} around each row it
 * writes. While this is pending, {@link #fUpdateJob} is not null. Methods that read or set the table's
 * selection perform a pending update first.
 *
 * @param <T> the type of the elements
 */
public class FilteredResourceList<T> extends FilteredList {

	protected static final String			ELEMENT_DATA_KEY	= "ElementEntry";

	/**
	 * One table row: a label and image, plus every element folded into it. The first element
	 * stands for the row.
	 */
	private static final class Row<T> {
		private final String	fLabel;
		@CheckForNull
		private final Image		fImage;
		private final List<T>	fElements	= new ArrayList<T>(1);

		Row(final String label, @CheckForNull final Image image) {
			fLabel = label;
			fImage = image;
		}
	}

	private static final Comparator<Row<?>>	LABEL_ORDER			= new Comparator<Row<?>>() {
																	@Override
																	public int compare(final Row<?> row1, final Row<?> row2) {
																		// Labels compare case-insensitively first, and ties
																		// are broken case-sensitively. Example: "abc",
																		// "Abd", "ABC" sort as "ABC", "abc", "Abd", so "ABC"
																		// and "abc" stay separate rows.
																		final int result = String.CASE_INSENSITIVE_ORDER.compare(row1.fLabel, row2.fLabel);
																		final int exact = result != 0 ? result : row1.fLabel.compareTo(row2.fLabel);
																		// equal images next to each other, so that fold merges them
																		return exact != 0 ? exact : Integer.compare(Objects.hashCode(row1.fImage), Objects.hashCode(row2.fImage));
																	}
																};

	private final Table						fTable;
	private final ILabelProvider			fLabelProvider;
	private final IFilterMatcher<? super T>	fFilterMatcher;

	private List<Row<T>>					fRows				= Collections.emptyList();
	private List<Row<T>>					fFilteredRows		= Collections.emptyList();
	private String							fFilter				= "";

	/** The pending asynchronous table update, or null if the table shows the current rows. */
	@CheckForNull
	protected UIJob							fUpdateJob;

	public FilteredResourceList(final Composite parent, final ILabelProvider labelProvider,
			final IFilterMatcher<? super T> filterMatcher) {
		this(parent, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL, labelProvider, filterMatcher);
	}

	protected FilteredResourceList(final Composite parent, final int style, final ILabelProvider labelProvider,
			final IFilterMatcher<? super T> filterMatcher) {
		// The table, not the FilteredList's own filtering, is filled by this class's update.
		super(parent, style, labelProvider, true, false, true);
		// the table that FilteredList creates is the only child
		fTable = (Table) getChildren()[0];
		fLabelProvider = labelProvider;
		fFilterMatcher = filterMatcher;
		// The matcher starts with the empty filter, so matching works before the first setFilter.
		fFilterMatcher.setFilter(fFilter, true, false);
		// Cancelling the pending job keeps it from writing into the disposed table.
		addDisposeListener(e -> {
			if (fUpdateJob != null) {
				fUpdateJob.cancel();
				fUpdateJob = null;
			}
		});
	}

	public Table getTable() {
		return fTable;
	}

	public Control getControl() {
		return fTable;
	}

	@Override
	public void setElements(final Object[] elements) {
		final List<Row<T>> rows = new ArrayList<Row<T>>();
		if (elements != null) {
			for (final Object object : elements) {
				@SuppressWarnings("unchecked")
				final T element = (T) object;
				final String label = fLabelProvider.getText(element);
				// A null label is treated as "", so sorting and folding never see null.
				final Row<T> row = new Row<T>(label == null ? "" : label, fLabelProvider.getImage(element));
				row.fElements.add(element);
				rows.add(row);
			}
		}
		// fold merges only neighbouring rows, so the rows must be sorted first.
		Collections.sort(rows, LABEL_ORDER);
		fRows = fold(rows);
		updateFilteredRows();
	}

	/** Merges neighbouring rows of equal label and image. */
	private static <T> List<Row<T>> fold(final List<Row<T>> sortedRows) {
		final List<Row<T>> folded = new ArrayList<Row<T>>(sortedRows.size());
		Row<T> previous = null;
		for (final Row<T> row : sortedRows) {
			// Folding needs the label and an equal image. Rows with the same label but different
			// images stay apart.
			if (previous != null && previous.fLabel.equals(row.fLabel) && Objects.equals(previous.fImage, row.fImage)) {
				previous.fElements.addAll(row.fElements);
			} else {
				folded.add(row);
				previous = row;
			}
		}
		return folded;
	}

	@Override
	public void setFilter(final String filter) {
		// A null filter is treated as the empty filter.
		fFilter = filter == null ? "" : filter;
		fFilterMatcher.setFilter(fFilter, true, false);
		updateFilteredRows();
	}

	@Override
	public String getFilter() {
		return fFilter;
	}

	private void updateFilteredRows() {
		final List<Row<T>> filtered = new ArrayList<Row<T>>();
		for (final Row<T> row : fRows) {
			// Only the row's first element and its label are tested. The elements folded into a
			// row follow it.
			if (fFilterMatcher.match(row.fElements.get(0), row.fLabel)) {
				filtered.add(row);
			}
		}
		fFilteredRows = filtered;
		scheduleTableUpdate();
	}

	private void scheduleTableUpdate() {
		beginTableUpdate();
		// beginTableUpdate runs on every change. Many changes before the job runs are covered by
		// the one pending job, which reads the rows when it runs.
		if (fUpdateJob != null || isDisposed()) {
			// the pending update shows the latest rows
			return;
		}
		final UIJob job = new UIJob(getDisplay(), "Updating list") {
			@Override
			public IStatus runInUIThread(final IProgressMonitor monitor) {
				// A job that was cancelled or replaced finds fUpdateJob pointing elsewhere and
				// does nothing. The field is cleared before updating, so a change made during the
				// update schedules a new job.
				if (fUpdateJob == this) {
					fUpdateJob = null;
					if (!fTable.isDisposed()) {
						performPendingTableUpdates();
					}
				}
				return Status.OK_STATUS;
			}
		};
		// A system job does not show in the progress views.
		job.setSystem(true);
		fUpdateJob = job;
		job.schedule();
	}

	private void performPendingUpdateNow() {
		final UIJob job = fUpdateJob;
		if (job == null) {
			return;
		}
		// The update runs synchronously so callers read a table that matches fFilteredRows. If the
		// cancelled job still runs, its identity check stops it.
		job.cancel();
		fUpdateJob = null;
		performPendingTableUpdates();
	}

	/**
	 * Called each time the rows change, before the table update is scheduled.
	 */
	protected void beginTableUpdate() {
		// nothing to remember here
	}

	/**
	 * Called before the item of the given row gets the row's label, image and element.
	 */
	protected void beforeItemUpdated(final int index, final TableItem item) {
		// nothing to do here
	}

	/**
	 * Called after the item of the given row got the row's label, image and element.
	 */
	protected void afterItemUpdated(final int index, final TableItem item) {
		// nothing to do here
	}

	/**
	 * Writes the filtered rows into the table, keeps the selected elements selected (or selects the first row)
	 * and notifies the selection listeners.
	 */
	protected void performPendingTableUpdates() {
		// The selection is recorded by element before the items are rewritten, because rows can
		// move to other indices.
		final List<Object> selectedElements = new ArrayList<Object>();
		for (final TableItem item : fTable.getSelection()) {
			selectedElements.add(item.getData(ELEMENT_DATA_KEY));
		}

		fTable.setRedraw(false);
		// The finally block turns redraw back on even if an item hook throws.
		try {
			final int count = fFilteredRows.size();
			for (int i = 0; i < count; i++) {
				final Row<T> row = fFilteredRows.get(i);
				// Existing items are reused and missing ones are appended. Surplus items are
				// removed afterwards. Example: 8 items and 5 rows remove items 5 to 7.
				final TableItem item = i < fTable.getItemCount() ? fTable.getItem(i) : new TableItem(fTable, SWT.NONE);
				beforeItemUpdated(i, item);
				item.setText(row.fLabel);
				item.setImage(row.fImage);
				item.setData(ELEMENT_DATA_KEY, row.fElements.get(0));
				afterItemUpdated(i, item);
			}
			if (fTable.getItemCount() > count) {
				fTable.remove(count, fTable.getItemCount() - 1);
			}
		} finally {
			fTable.setRedraw(true);
		}

		final int[] indices = indicesOf(selectedElements.toArray());
		// Elements that are still visible are selected again. Otherwise the first row is selected,
		// and an empty table gets no selection. Listeners are notified even when nothing changed.
		if (indices.length > 0) {
			fTable.setSelection(indices);
		} else if (fTable.getItemCount() > 0) {
			fTable.setSelection(0);
		}
		fTable.notifyListeners(SWT.Selection, new Event());
	}

	private int[] indicesOf(final Object[] elements) {
		final List<Integer> indices = new ArrayList<Integer>();
		for (final Object element : elements) {
			final int index = filteredIndexOfObject(element);
			// Two selected elements folded into the same row give that row's index only once.
			if (index != -1 && !indices.contains(index)) {
				indices.add(index);
			}
		}
		final int[] result = new int[indices.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = indices.get(i);
		}
		return result;
	}

	/**
	 * @return the row that shows the element (also if it is folded into the row), or -1 if the filter hides it
	 */
	public int filteredIndexOf(final T element) {
		return filteredIndexOfObject(element);
	}

	private int filteredIndexOfObject(@CheckForNull final Object element) {
		for (int i = 0; i < fFilteredRows.size(); i++) {
			// contains compares with equals, so an element folded into a row finds that row.
			if (fFilteredRows.get(i).fElements.contains(element)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the element shown in the given row
	 */
	public T getItem(final int index) {
		// Indexes the filtered rows. An index out of range throws IndexOutOfBoundsException.
		return fFilteredRows.get(index).fElements.get(0);
	}

	/**
	 * @return the number of rows that pass the filter
	 */
	public int getItemCount() {
		return fFilteredRows.size();
	}

	@Override
	public boolean isEmpty() {
		// Counts all rows, not only those that pass the filter.
		return fRows.isEmpty();
	}

	@Override
	@CheckForNull
	public Object[] getFoldedElements(final int index) {
		// An out-of-range index gives null instead of throwing.
		if (index < 0 || index >= fFilteredRows.size()) {
			return null;
		}
		return fFilteredRows.get(index).fElements.toArray();
	}

	@Override
	public Object[] getSelection() {
		// Runs any pending update first, so the table's indices match fFilteredRows, which getItem
		// reads.
		performPendingUpdateNow();
		final int[] indices = fTable.getSelectionIndices();
		final Object[] selection = new Object[indices.length];
		for (int i = 0; i < indices.length; i++) {
			selection[i] = getItem(indices[i]);
		}
		return selection;
	}

	@Override
	public int[] getSelectionIndices() {
		performPendingUpdateNow();
		return fTable.getSelectionIndices();
	}

	@Override
	public int getSelectionIndex() {
		performPendingUpdateNow();
		return fTable.getSelectionIndex();
	}

	/**
	 * Selects the rows and notifies the selection listeners.
	 */
	@Override
	public void setSelection(final int[] indices) {
		performPendingUpdateNow();
		// Null or an empty array deselects everything. The listeners are notified in both cases.
		if (indices == null || indices.length == 0) {
			fTable.deselectAll();
		} else {
			fTable.setSelection(indices);
		}
		fTable.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Selects the rows that show the elements and notifies the selection listeners.
	 */
	@Override
	public void setSelection(final Object[] elements) {
		performPendingUpdateNow();
		setSelection(elements == null ? new int[0] : indicesOf(elements));
	}

	public void setTopIndex(final int index) {
		performPendingUpdateNow();
		fTable.setTopIndex(index);
	}

	public void showSelection() {
		performPendingUpdateNow();
		fTable.showSelection();
	}

	public int getLineHeight() {
		return fTable.getItemHeight();
	}

	/**
	 * @param position a point in the coordinates of {@link #getControl()}
	 * @return the row at the point, or -1 if there is none
	 */
	public int getItemAtPosition(final Point position) {
		performPendingUpdateNow();
		// getItem(Point) gives null below the last item or outside the rows.
		final TableItem item = fTable.getItem(position);
		return item == null ? -1 : fTable.indexOf(item);
	}

	@Override
	public boolean isFocusControl() {
		return fTable.isFocusControl();
	}

	@Override
	public boolean setFocus() {
		return fTable.setFocus();
	}

	@Override
	public void redraw() {
		super.redraw();
		fTable.redraw();
	}

	@Override
	public void setFont(final Font font) {
		super.setFont(font);
		fTable.setFont(font);
	}

	@Override
	public void setBackground(final Color color) {
		super.setBackground(color);
		fTable.setBackground(color);
	}

	@Override
	public void setForeground(final Color color) {
		super.setForeground(color);
		fTable.setForeground(color);
	}
}
