/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the generated Java type of aspect implementations. */
package ch.dalbenex.core.javamodel;

import ch.dalbenex.core.dynamic.IDynamicResource;

public interface IAbstractAspectImplementation extends IDynamicResource {
	// the plug-in uses the type only
}
