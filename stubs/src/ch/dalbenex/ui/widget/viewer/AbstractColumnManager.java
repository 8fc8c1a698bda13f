/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.viewer;

import ch.dalbenex.util.IObjectHandler;
import ch.dalbenex.util.NoResult;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Makes the columns of a table match column data: existing columns are reused in order, missing ones created, the
 * rest disposed. Each column is given to a handler, which learns whether the column is new.
 */
public abstract class AbstractColumnManager {

	/** A column of the table as the manager has set it up. */
	public static final class ColumnInfo {

		private final TableColumn fColumn;

		private final int fColumnIndex;

		private final boolean fNew;

		ColumnInfo(TableColumn column, int columnIndex, boolean isNew) {
			fColumn = column;
			fColumnIndex = columnIndex;
			fNew = isNew;
		}

		/** @return whether the column was created now (not reused) */
		public boolean isNew() {
			return fNew;
		}

		public TableColumn getColumn() {
			return fColumn;
		}

		public int getColumnIndex() {
			return fColumnIndex;
		}
	}

	/**
	 * Sets up the columns of the table. A column whose pixel width is 0 is packed to its contents after the table is
	 * filled.
	 */
	protected void updateColumns(final Table table, Iterable<ColumnData> columnData,
			IObjectHandler<ColumnInfo, NoResult> columnHandler) {
		table.setHeaderVisible(true);
		int index = 0;
		final List<TableColumn> toPack = new ArrayList<>();
		for (ColumnData data : columnData) {
			boolean isNew = index >= table.getColumnCount();
			TableColumn column = isNew ? new TableColumn(table, data.getAlignment().getStyle()) : table.getColumn(index);
			column.setText(data.getHeader());
			column.setAlignment(data.getAlignment().getStyle());
			ColumnLayoutData layout = data.getLayoutData();
			column.setResizable(layout.resizable);
			if (layout instanceof ColumnPixelData && ((ColumnPixelData) layout).width > 0) {
				column.setWidth(((ColumnPixelData) layout).width);
			} else {
				toPack.add(column);
			}
			columnHandler.handleObject(new ColumnInfo(column, index, isNew));
			index++;
		}
		while (table.getColumnCount() > index) {
			table.getColumn(table.getColumnCount() - 1).dispose();
		}
		if (!toPack.isEmpty()) {
			table.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					for (TableColumn column : toPack) {
						if (!column.isDisposed()) {
							column.pack();
						}
					}
				}
			});
		}
	}
}
