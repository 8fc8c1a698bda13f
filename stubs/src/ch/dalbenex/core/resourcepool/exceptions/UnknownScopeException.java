/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the scope is not in the pool. */
package ch.dalbenex.core.resourcepool.exceptions;

import ch.dalbenex.core.scope.IResourceScope;

/** The scope is not (or no longer) in the pool. Unchecked. */
public class UnknownScopeException extends ResourcePoolException {

	private static final long serialVersionUID = 1L;

	public UnknownScopeException(IResourceScope scope) {
		super("Unknown scope: " + scope.getName());
	}
}
