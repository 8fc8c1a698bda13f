/* Stand-in for the maker's library ch.dalbenex.platform, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.platform.bundle;

import ch.dalbenex.core.scope.IResourceScope;

import javax.annotation.CheckForNull;

/**
 * Knows the bundles of the platform and the scopes of the built-in models they contribute (implemented by the
 * environment's Eclipse workspace).
 */
public interface IBundleScopeProvider {

	/** @return the installed bundle with that symbolic name, or null */
	@CheckForNull
	IBundle getBundle(String symbolicName);

	/**
	 * @return the read-only scope of the built-in model {@code scopeName} that the bundle contributes; the same scope
	 *         each time for the same name
	 */
	IResourceScope getBundleScope(String scopeName, IBundle bundle);
}
