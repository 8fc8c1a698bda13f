/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears of problems while loading. */
package ch.dalbenex.core.resourcestore;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;

import java.io.IOException;

public interface ILoadStoreExceptionHandler {

	void handle(IOException exception);

	void handle(PackagedResource rootResource, InvalidContentException exception);

	void handle(PackagedResource rootResource, ResourcePoolException exception);
}
