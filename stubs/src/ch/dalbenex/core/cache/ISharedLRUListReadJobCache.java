/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the size budget shared by session caches. */
package ch.dalbenex.core.cache;

/** The budget of cached read job results shared by the caches of several sessions. */
public interface ISharedLRUListReadJobCache {

	/** @return the maximum number of results a cache keeps */
	int getMaximumSize();
}
