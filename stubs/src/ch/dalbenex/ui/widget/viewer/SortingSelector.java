/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.viewer;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Listens to the header of a table column: a click sorts the table by that column. */
public class SortingSelector extends SelectionAdapter {

	private final TableViewer fViewer;

	private final TableColumnSorter fSorter;

	private final int fColumnIndex;

	public SortingSelector(TableViewer viewer, TableColumnSorter sorter, int columnIndex) {
		fViewer = viewer;
		fSorter = sorter;
		fColumnIndex = columnIndex;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		fSorter.setSortColumn(fColumnIndex);
		fViewer.refresh();
	}
}
