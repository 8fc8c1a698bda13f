/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.viewer;

import java.util.Collection;

import org.eclipse.swt.graphics.GC;

/** Gives the columns of a table for its input. */
public interface IColumnDataProvider {

	/**
	 * @param gc
	 *           a GC of the table, e.g. to measure texts
	 */
	Collection<ColumnData> getColumnData(Object input, GC gc);
}
