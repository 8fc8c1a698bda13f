/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.viewer;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/** The elements of an input that is an array or a collection. */
public class ListContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object input) {
		if (input instanceof Object[]) {
			return (Object[]) input;
		}
		if (input instanceof Collection) {
			return ((Collection<?>) input).toArray();
		}
		return new Object[0];
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// the input is read in getElements
	}

	@Override
	public void dispose() {
		// nothing to free
	}
}
