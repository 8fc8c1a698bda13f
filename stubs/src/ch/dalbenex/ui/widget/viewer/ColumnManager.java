/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.viewer;

import ch.dalbenex.util.IObjectHandler;
import ch.dalbenex.util.NoResult;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Table;

/**
 * A content provider of a table viewer that sets up the table's columns for each new input (from a column data
 * provider) and takes the elements from a delegate content provider.
 */
public class ColumnManager extends AbstractColumnManager implements IStructuredContentProvider {

	private final TableViewer fViewer;

	private final IColumnDataProvider fColumnDataProvider;

	private final IStructuredContentProvider fDelegate;

	private final IObjectHandler<ColumnInfo, NoResult> fColumnHandler;

	public ColumnManager(TableViewer viewer, IColumnDataProvider columnDataProvider, IStructuredContentProvider delegate,
			IObjectHandler<ColumnInfo, NoResult> columnHandler) {
		fViewer = viewer;
		fColumnDataProvider = columnDataProvider;
		fDelegate = delegate;
		fColumnHandler = columnHandler;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		fDelegate.inputChanged(viewer, oldInput, newInput);
		Table table = fViewer.getTable();
		if (newInput == null || table.isDisposed()) {
			return;
		}
		Collection<ColumnData> columns;
		GC gc = new GC(table);
		try {
			columns = fColumnDataProvider.getColumnData(newInput, gc);
		} finally {
			gc.dispose();
		}
		updateColumns(table, columns, fColumnHandler);
	}

	@Override
	public Object[] getElements(Object input) {
		return fDelegate.getElements(input);
	}

	@Override
	public void dispose() {
		fDelegate.dispose();
	}
}
