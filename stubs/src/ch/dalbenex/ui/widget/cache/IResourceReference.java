/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.cache;

import org.eclipse.ui.services.IDisposable;

/**
 * A handle to a shared device resource of a cache. {@link #acquire()} takes the resource from the cache, each
 * {@link #dispose()} gives back one acquisition.
 * 
 * @param <D>
 *           the descriptor
 * @param <R>
 *           the resource
 */
public interface IResourceReference<D, R> extends IDisposable {

	/** Acquires the resource (once more). */
	void acquire();

	/** @return the resource; only while acquired. The caller must not dispose it. */
	R getSharedResource();

	D getDescriptor();

	/** Releases one acquisition; without acquisition there is nothing to do. */
	@Override
	void dispose();
}
