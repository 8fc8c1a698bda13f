/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: turns load problems into exceptions. */
package ch.dalbenex.core.resourcestore;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;

import java.io.IOException;

/**
 * Stops loading at the first problem: throws it as an (unchecked) {@link ResourcePoolException}.
 */
public class ThrowingLoadStoreExceptionHandler implements ILoadStoreExceptionHandler {

	public ThrowingLoadStoreExceptionHandler() {
		// stateless
	}

	@Override
	public void handle(IOException exception) {
		throw new ResourcePoolException(exception);
	}

	@Override
	public void handle(PackagedResource rootResource, InvalidContentException exception) {
		throw new ResourcePoolException("Cannot read " + rootResource, exception);
	}

	@Override
	public void handle(PackagedResource rootResource, ResourcePoolException exception) {
		throw exception;
	}
}
