/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.viewer;

import ch.dalbenex.util.collection.IUnOrderedSet;

/** Changes a viewer from any thread: the changes are made on the display thread, in the order they are given. */
public interface IAsyncViewerManipulator<E> {

	void add(E element);

	void remove(E element);

	void update(E element);

	/** Updates the element, then runs {@code afterUpdate} on the display thread. */
	void update(E element, Runnable afterUpdate);

	/** Updates the elements, then runs {@code afterUpdate} on the display thread. */
	void updateAll(IUnOrderedSet<? extends E> elements, Runnable afterUpdate);
}
