/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.viewer;

import ch.dalbenex.ui.widget.contentprovider.ITaggedContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A JFace content provider over a tagged content provider: the elements are all elements, whatever their tag.
 */
public class JFaceTaggedContentProvider<T, E> implements IStructuredContentProvider {

	private final ITaggedContentProvider<T, E> fProvider;

	public JFaceTaggedContentProvider(ITaggedContentProvider<T, E> provider) {
		fProvider = provider;
	}

	@Override
	public Object[] getElements(Object input) {
		return toArray(fProvider.getFullContent());
	}

	/** @return the elements with the tag */
	public Object[] getElements(Object input, T tag) {
		return toArray(fProvider.getContent(tag));
	}

	/** Gives the elements the tag and all other elements {@code otherTag}, in one update. */
	@SuppressWarnings("unchecked")
	public void setElements(T tag, Object[] elements, T otherTag) {
		List<E> tagged = new ArrayList<>();
		for (Object element : elements) {
			tagged.add((E) element);
		}
		fProvider.beginUpdate(true, otherTag);
		try {
			fProvider.update(tag, tagged);
		} finally {
			fProvider.endUpdate();
		}
	}

	private static Object[] toArray(Iterable<?> elements) {
		List<Object> result = new ArrayList<>();
		for (Object element : elements) {
			result.add(element);
		}
		return result.toArray();
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// the elements come from the tagged provider
	}

	@Override
	public void dispose() {
		fProvider.dispose();
	}
}
