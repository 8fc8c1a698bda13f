/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the generated Java type of every resource. */
package ch.dalbenex.core.javamodel;

import ch.dalbenex.core.dynamic.IDynamicResource;

import javax.annotation.CheckForNull;

public interface IResource extends IDynamicResource {

	/** @return the class of the resource */
	@CheckForNull
	IClass selectTypeOf();
}
