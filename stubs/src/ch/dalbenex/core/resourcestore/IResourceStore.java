/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the files of one scope. */
package ch.dalbenex.core.resourcestore;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.scope.IResourceScope;

import java.io.IOException;
import java.util.Set;

/** Keeps the root resources of one scope in files, one file per root resource. */
public interface IResourceStore extends IRootResourceContentProvider {

	IResourceScope getScope();

	/** @return the root resources found in the resource folders */
	Set<PackagedResource> getAllRootResources() throws IOException;
}
