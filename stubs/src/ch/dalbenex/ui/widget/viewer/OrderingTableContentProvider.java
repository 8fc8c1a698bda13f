/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.viewer;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/** The elements of a content provider in the order of a comparator. */
public class OrderingTableContentProvider implements IStructuredContentProvider {

	private final IStructuredContentProvider fBase;

	private final Comparator<Object> fComparator;

	public OrderingTableContentProvider(IStructuredContentProvider base, Comparator<Object> comparator) {
		fBase = base;
		fComparator = comparator;
	}

	@Override
	public Object[] getElements(Object input) {
		Object[] elements = fBase.getElements(input).clone();
		Arrays.sort(elements, fComparator);
		return elements;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		fBase.inputChanged(viewer, oldInput, newInput);
	}

	@Override
	public void dispose() {
		fBase.dispose();
	}
}
