/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.cache;

/**
 * The state of a resource cache, and its end.
 */
public interface ICacheControl {

	/** @return how many acquisitions are not released yet, over all resources */
	int numberOfAquirements();

	/** @return how many resources the cache holds (in use or kept for reuse) */
	int numberOfCachedResources();

	/** Destroys all resources of the cache; it must not be used afterwards. */
	void dispose();
}
