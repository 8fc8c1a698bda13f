/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.cache;

import ch.dalbenex.util.Assert;

import javax.annotation.CheckForNull;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * A reference to the resource of a descriptor in a cache. The first {@link #acquire()} takes the resource from the
 * cache; the reference counts its acquisitions and gives the resource back to the cache when the last one is disposed.
 */
public class ResourceReference<D, R> implements IResourceReference<D, R> {

	private final IResourceCache<D, R> fCache;

	private final D fDescriptor;

	private int fAcquisitions;

	/** the descriptor whose resource is held while acquired */
	@CheckForNull
	private D fHeldDescriptor;

	@CheckForNull
	private R fResource;

	public ResourceReference(IResourceCache<D, R> cache, D descriptor) {
		fCache = cache;
		fDescriptor = descriptor;
	}

	/**
	 * @return a reference to the image of the descriptor; if that image cannot be made, the reference gives the image
	 *         of the error descriptor
	 */
	public static IImageReference createReference(IResourceCache<ImageDescriptor, Image> cache, ImageDescriptor descriptor,
			ImageDescriptor errorDescriptor) {
		return new ImageReference(cache, new SafeDescriptor(descriptor, errorDescriptor), errorDescriptor);
	}

	@Override
	public synchronized void acquire() {
		if (fAcquisitions == 0) {
			acquireResource();
		}
		fAcquisitions++;
	}

	/** Takes the resource from the cache (on the first acquisition); calls {@link #hold(Object, Object)}. */
	protected void acquireResource() {
		hold(fDescriptor, fCache.acquire(fDescriptor));
	}

	/** Remembers the resource acquired for the descriptor, which is released at the end. */
	protected final void hold(D descriptor, R resource) {
		fHeldDescriptor = descriptor;
		fResource = resource;
	}

	protected final IResourceCache<D, R> getCache() {
		return fCache;
	}

	@Override
	public synchronized R getSharedResource() {
		Assert.assertTrue("Resource reference not acquired: " + fDescriptor, fAcquisitions > 0);
		return fResource;
	}

	@Override
	public D getDescriptor() {
		return fDescriptor;
	}

	@Override
	public synchronized void dispose() {
		if (fAcquisitions == 0) {
			return;
		}
		fAcquisitions--;
		if (fAcquisitions == 0) {
			D held = fHeldDescriptor;
			fHeldDescriptor = null;
			fResource = null;
			fCache.release(held);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + fDescriptor + ", acquired " + fAcquisitions + ")";
	}
}
