/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.viewer;

import ch.dalbenex.util.collection.IUnOrderedSet;

/** Changes a viewer at once; on the display thread only. */
public interface ISyncViewerManipulator<E> {

	void add(E element);

	void remove(E element);

	/** Updates the labels of the element. */
	void update(E element);

	void updateAll(IUnOrderedSet<? extends E> elements);

	boolean isDisposed();
}
