/*
 * Declares a hook that ensures a given root resource is loaded, plus a no-op instance for callers
 * that need nothing done.
 */
package ch.dalbenex.environment;

import ch.dalbenex.core.PackagedResource;

public interface IResourcePoolInitializer {

	public void ensureRootResourceLoaded(PackagedResource rootResource);

	public final IResourcePoolInitializer DUMMY = new IResourcePoolInitializer() {

		public void ensureRootResourceLoaded(final PackagedResource rootResource) {
			// nothing todo
		}

	};

}
