/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.cache;

import ch.dalbenex.util.Assert;

import org.eclipse.jface.resource.DeviceResourceException;
import org.eclipse.swt.SWTException;

/**
 * A reference whose resource falls back to the resource of an error descriptor when the descriptor's own resource
 * cannot be made.
 */
public class SafeResourceReference<D, R> extends ResourceReference<D, R> {

	private final D fErrorDescriptor;

	public SafeResourceReference(IResourceCache<D, R> cache, D descriptor, D errorDescriptor) {
		super(cache, descriptor);
		fErrorDescriptor = errorDescriptor;
	}

	@Override
	protected void acquireResource() {
		try {
			super.acquireResource();
		} catch (DeviceResourceException | SWTException | IllegalArgumentException e) {
			Assert.logWarning("Cannot create the resource of " + getDescriptor() + ": " + e.getMessage());
			hold(fErrorDescriptor, getCache().acquire(fErrorDescriptor));
		}
	}
}
