/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the size budget shared by session caches. */
package ch.dalbenex.core.cache;

public class SharedLRUListReadJobCache implements ISharedLRUListReadJobCache {

	private final int fMaximumSize;

	public SharedLRUListReadJobCache(int maximumSize) {
		fMaximumSize = maximumSize;
	}

	@Override
	public int getMaximumSize() {
		return fMaximumSize;
	}
}
