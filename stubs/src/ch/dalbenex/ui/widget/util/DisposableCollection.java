/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.services.IDisposable;

/**
 * Owns disposables: {@link #dispose()} disposes all of them, in the order they were added.
 */
public class DisposableCollection<T extends IDisposable> {

	private final List<T> fElements = new ArrayList<>();

	public synchronized void add(T element) {
		fElements.add(element);
	}

	public void dispose() {
		List<T> elements;
		synchronized (this) {
			elements = new ArrayList<>(fElements);
			fElements.clear();
		}
		for (T element : elements) {
			element.dispose();
		}
	}
}
