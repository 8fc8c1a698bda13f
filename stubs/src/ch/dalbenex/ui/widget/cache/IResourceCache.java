/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.cache;

/**
 * Shares device resources (images, colours, fonts) by descriptor and counts their acquisitions: a resource is created
 * when it is first acquired and destroyed when it is no longer acquired and the caching strategy lets it go.
 * 
 * @param <D>
 *           the descriptor
 * @param <R>
 *           the resource
 */
public interface IResourceCache<D, R> extends ICacheControl {

	/** @return the resource of the descriptor; it stays alive at least until {@link #release(Object)} */
	R acquire(D descriptor);

	/** Gives back one acquisition of the descriptor's resource. */
	void release(D descriptor);
}
