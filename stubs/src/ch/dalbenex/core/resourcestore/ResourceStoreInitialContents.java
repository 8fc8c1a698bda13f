/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the full content of a store as initial contents. */
package ch.dalbenex.core.resourcestore;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.patch.ISimplePatchVisitor;
import ch.dalbenex.core.resourcepool.IInitialContents;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;

import java.io.IOException;

/**
 * Fills a new scope with the full content of every root-resource file of the store. A file that cannot be read or does
 * not fit the pool goes to the exception handler and is left out.
 */
public class ResourceStoreInitialContents implements IInitialContents {

	private final IResourceStore fStore;

	private final ILoadStoreExceptionHandler fExceptionHandler;

	public ResourceStoreInitialContents(IResourceStore store, ILoadStoreExceptionHandler exceptionHandler) {
		fStore = store;
		fExceptionHandler = exceptionHandler;
	}

	@Override
	public void fill(ISimplePatchVisitor patchVisitor) {
		try {
			for (PackagedResource rootResource : fStore.getAllRootResources()) {
				try {
					fStore.loadResource(rootResource.getPackage(), rootResource.getResource()).createPatch()
							.iterateAllPatches(patchVisitor);
				} catch (InvalidContentException e) {
					fExceptionHandler.handle(rootResource, e);
				} catch (ResourcePoolException e) {
					fExceptionHandler.handle(rootResource, e);
				}
			}
		} catch (IOException e) {
			fExceptionHandler.handle(e);
		}
	}
}
