/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the generated Java type of classes. */
package ch.dalbenex.core.javamodel;

import ch.dalbenex.core.dynamic.IDynamicResource;

/** A class of the model; its repository and resource come from {@link IDynamicResource}. */
public interface IClass extends IDynamicResource {
	// getRepository() and getResource() are inherited
}
