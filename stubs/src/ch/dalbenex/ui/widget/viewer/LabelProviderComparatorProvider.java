/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.viewer;

import java.text.Collator;
import java.util.Comparator;

import org.eclipse.jface.viewers.ITableLabelProvider;

/** Orders the rows of a table by the texts of a column, as the label provider gives them. */
public class LabelProviderComparatorProvider implements IColumnComparatorProvider {

	private final ITableLabelProvider fLabelProvider;

	private final Collator fCollator = Collator.getInstance();

	public LabelProviderComparatorProvider(ITableLabelProvider labelProvider) {
		fLabelProvider = labelProvider;
	}

	@Override
	public Comparator<Object> getComparator(final int columnIndex) {
		return new Comparator<Object>() {
			@Override
			public int compare(Object element1, Object element2) {
				return LabelProviderComparatorProvider.this.compare(columnIndex, text(element1, columnIndex),
						text(element2, columnIndex));
			}
		};
	}

	private String text(Object element, int columnIndex) {
		String text = fLabelProvider.getColumnText(element, columnIndex);
		return text == null ? "" : text;
	}

	/** @return the order of two texts of the column; by default by the collator of the locale */
	protected int compare(int columnIndex, String text1, String text2) {
		return fCollator.compare(text1, text2);
	}
}
