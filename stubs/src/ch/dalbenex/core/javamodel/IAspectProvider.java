/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the generated Java type of aspect providers. */
package ch.dalbenex.core.javamodel;

import ch.dalbenex.core.Resource;
import ch.dalbenex.util.collection.IMultiMapOrdered;

public interface IAspectProvider extends IResource {

	/** @return the aspect implementations by aspect */
	IMultiMapOrdered<Resource, ? extends IAbstractAspectImplementation> selectAspect();
}
