/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: gives the content of root resources. */
package ch.dalbenex.core.resourcestore;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;

public interface IRootResourceContentProvider {

	/** @return the content of the root resource of the package */
	IRootResourceContent loadResource(Package pkg, INode rootResource) throws InvalidContentException;
}
