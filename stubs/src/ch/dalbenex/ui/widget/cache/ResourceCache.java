/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.cache;

import ch.dalbenex.util.Assert;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.DeviceResourceDescriptor;
import org.eclipse.jface.resource.ResourceManager;

/**
 * A resource cache over a JFace {@link ResourceManager}, which creates and destroys the resources. Each descriptor is
 * created once in the manager while it is acquired or kept by the caching strategy; when its last acquisition is
 * released, the strategy decides which unused resources are destroyed.
 */
public class ResourceCache<D extends DeviceResourceDescriptor, R> implements IResourceCache<D, R> {

	private static final class Entry {

		final Object fResource;

		int fAcquisitions;

		Entry(Object resource) {
			fResource = resource;
		}
	}

	private final ResourceManager fManager;

	private final ICachingStrategy fStrategy;

	private final Map<D, Entry> fEntries = new HashMap<>();

	private boolean fDisposed;

	public ResourceCache(ResourceManager manager, ICachingStrategy strategy) {
		fManager = manager;
		fStrategy = strategy;
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized R acquire(D descriptor) {
		Assert.assertFalse("Resource cache already disposed", fDisposed);
		Entry entry = fEntries.get(descriptor);
		if (entry == null) {
			entry = new Entry(fManager.create(descriptor));
			fEntries.put(descriptor, entry);
		}
		entry.fAcquisitions++;
		fStrategy.acquired(descriptor);
		return (R) entry.fResource;
	}

	@Override
	public synchronized void release(D descriptor) {
		if (fDisposed) {
			return;
		}
		Entry entry = fEntries.get(descriptor);
		Assert.assertTrue("Released a resource that is not acquired: " + descriptor, entry != null && entry.fAcquisitions > 0);
		entry.fAcquisitions--;
		if (entry.fAcquisitions > 0) {
			return;
		}
		for (Object evicted : fStrategy.released(descriptor)) {
			Entry evictedEntry = fEntries.get(evicted);
			if (evictedEntry != null && evictedEntry.fAcquisitions == 0) {
				fEntries.remove(evicted);
				fManager.destroy((DeviceResourceDescriptor) evicted);
			}
		}
	}

	@Override
	public synchronized int numberOfAquirements() {
		int count = 0;
		for (Entry entry : fEntries.values()) {
			count += entry.fAcquisitions;
		}
		return count;
	}

	@Override
	public synchronized int numberOfCachedResources() {
		return fEntries.size();
	}

	@Override
	public synchronized void dispose() {
		if (fDisposed) {
			return;
		}
		fDisposed = true;
		fStrategy.clear();
		for (D descriptor : fEntries.keySet()) {
			fManager.destroy(descriptor);
		}
		fEntries.clear();
	}
}
