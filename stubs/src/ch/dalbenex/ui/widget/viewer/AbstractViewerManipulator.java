/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.viewer;

import ch.dalbenex.util.collection.IUnOrderedSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Control;

/**
 * Changes a structured viewer; subclasses add and remove elements. Elements are mapped to the viewer's elements by
 * {@link #toViewer(Object)}. Nothing is done once the viewer's control is disposed.
 */
public abstract class AbstractViewerManipulator<E> implements ISyncViewerManipulator<E> {

	private final StructuredViewer fViewer;

	protected AbstractViewerManipulator(StructuredViewer viewer) {
		fViewer = viewer;
	}

	/** @return the element of the viewer that stands for the element; the element itself by default */
	protected Object toViewer(E element) {
		return element;
	}

	@Override
	public void update(E element) {
		if (!isDisposed()) {
			fViewer.update(toViewer(element), null);
		}
	}

	@Override
	public void updateAll(IUnOrderedSet<? extends E> elements) {
		if (isDisposed()) {
			return;
		}
		List<Object> viewerElements = new ArrayList<>();
		for (E element : elements) {
			viewerElements.add(toViewer(element));
		}
		fViewer.update(viewerElements.toArray(), null);
	}

	@Override
	public boolean isDisposed() {
		Control control = fViewer.getControl();
		return control == null || control.isDisposed();
	}
}
