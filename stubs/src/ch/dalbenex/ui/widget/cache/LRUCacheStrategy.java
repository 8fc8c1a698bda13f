/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Keeps the most recently released unused resources, up to a number; the least recently released one goes first.
 */
public class LRUCacheStrategy implements ICachingStrategy {

	private final int fSize;

	/** the unused descriptors, the least recently released first */
	private final LinkedHashSet<Object> fUnused = new LinkedHashSet<>();

	/** @param size how many unused resources are kept */
	public LRUCacheStrategy(int size) {
		fSize = size;
	}

	@Override
	public void acquired(Object descriptor) {
		fUnused.remove(descriptor);
	}

	@Override
	public List<Object> released(Object descriptor) {
		fUnused.remove(descriptor);
		fUnused.add(descriptor);
		List<Object> evicted = new ArrayList<>();
		Iterator<Object> oldest = fUnused.iterator();
		while (fUnused.size() > fSize) {
			evicted.add(oldest.next());
			oldest.remove();
		}
		return evicted;
	}

	@Override
	public void clear() {
		fUnused.clear();
	}
}
