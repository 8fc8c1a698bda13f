/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the generated Java type of named resources. */
package ch.dalbenex.core.javamodel;

import javax.annotation.CheckForNull;

public interface INamedResource extends IResource {

	/** @return the simple name */
	@CheckForNull
	String selectName();
}
