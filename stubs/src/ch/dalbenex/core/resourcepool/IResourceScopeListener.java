/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears of scopes coming and going. */
package ch.dalbenex.core.resourcepool;

import ch.dalbenex.core.scope.IResourceScope;

public interface IResourceScopeListener {

	void scopeAdded(IResourceScope scope);

	void scopeRemoved(IResourceScope scope);

	/** Ignores everything; subclasses override what they need. */
	class Stub implements IResourceScopeListener {

		@Override
		public void scopeAdded(IResourceScope scope) {
			// ignored
		}

		@Override
		public void scopeRemoved(IResourceScope scope) {
			// ignored
		}
	}
}
