/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

import java.util.ArrayList;

/**
 * An {@link ArrayList} as an {@link IIndexedCollection}.
 */
public class SimpleList<T> extends ArrayList<T> implements IIndexedCollection<T> {

	private static final long serialVersionUID = 1L;

	public SimpleList() {
	}

	public SimpleList(Iterable<? extends T> elements) {
		for (T element : elements) {
			add(element);
		}
	}
}
