/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.viewer;

import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.swt.SWT;

/** What a table column shows: its header, its layout (width) and the alignment of its cells. */
public class ColumnData {

	/** The alignment of a column, as SWT style. */
	public enum Alignment {
		LEFT(SWT.LEFT);

		private final int fStyle;

		Alignment(int style) {
			fStyle = style;
		}

		public int getStyle() {
			return fStyle;
		}
	}

	private final String fHeader;

	private final ColumnLayoutData fLayoutData;

	private final Alignment fAlignment;

	public ColumnData(String header, ColumnLayoutData layoutData, Alignment alignment) {
		fHeader = header;
		fLayoutData = layoutData;
		fAlignment = alignment;
	}

	public String getHeader() {
		return fHeader;
	}

	public ColumnLayoutData getLayoutData() {
		return fLayoutData;
	}

	public Alignment getAlignment() {
		return fAlignment;
	}
}
