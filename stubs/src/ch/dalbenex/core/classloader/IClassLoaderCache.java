/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: class loaders per scope. */
package ch.dalbenex.core.classloader;

import ch.dalbenex.core.scope.IResourceScope;

/** Keeps the class loaders of the scopes' Java classes. */
public interface IClassLoaderCache {

	/** @return the observer of the scope's current class provider (handed to the pool with the scope) */
	IClassProviderObserver getClassProviderObserver(IResourceScope scope);

	/** @return a class provider for the scope's classes as they are now */
	IClassProvider createCurrentClassProvider(IResourceScope scope);
}
