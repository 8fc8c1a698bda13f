/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.viewer;

import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;

/**
 * The sort column and direction of a table. Choosing the sort column again turns the direction; the table shows the
 * sort column and direction. Until a column is chosen the order is left as it is.
 */
public class TableColumnSorter {

	private final Table fTable;

	private final IColumnComparatorProvider fComparatorProvider;

	private int fColumnIndex = -1;

	private boolean fAscending = true;

	public TableColumnSorter(Table table, IColumnComparatorProvider comparatorProvider) {
		fTable = table;
		fComparatorProvider = comparatorProvider;
	}

	/** @return the order by the current sort column and direction (follows later changes) */
	public Comparator<Object> getComparator() {
		return new Comparator<Object>() {
			@Override
			public int compare(Object element1, Object element2) {
				if (fColumnIndex < 0) {
					return 0;
				}
				int result = fComparatorProvider.getComparator(fColumnIndex).compare(element1, element2);
				return fAscending ? result : -result;
			}
		};
	}

	/** Sorts by the column: ascending, or the other direction if it is the sort column already. */
	public void setSortColumn(int columnIndex) {
		if (columnIndex == fColumnIndex) {
			fAscending = !fAscending;
		} else {
			fColumnIndex = columnIndex;
			fAscending = true;
		}
		if (!fTable.isDisposed() && columnIndex < fTable.getColumnCount()) {
			fTable.setSortColumn(fTable.getColumn(columnIndex));
			fTable.setSortDirection(fAscending ? SWT.UP : SWT.DOWN);
		}
	}
}
