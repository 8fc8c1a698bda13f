/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.viewer;

import java.util.Comparator;

/** Gives the order of the rows of a table sorted by a column. */
public interface IColumnComparatorProvider {

	/** @return the ascending order of the rows by the column */
	Comparator<Object> getComparator(int columnIndex);
}
