/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears that a scope's classes changed. */
package ch.dalbenex.core.classloader;

import ch.dalbenex.core.scope.IResourceScope;

public interface IClassChangeListener {

	/** The Java classes of the scope changed. */
	void classesChanged(IResourceScope scope);
}
