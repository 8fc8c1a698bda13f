/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the session context of one scope. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.scope.IResourceScope;

/** One scope of the pool. Equal for equal scopes. */
public final class ScopeSessionContext implements ISessionContext {

	private final IResourceScope fScope;

	public ScopeSessionContext(IResourceScope scope) {
		if (scope == null) {
			throw new IllegalArgumentException("A scope session context needs a scope");
		}
		fScope = scope;
	}

	public IResourceScope getScope() {
		return fScope;
	}

	@Override
	public int hashCode() {
		return fScope.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj || (obj instanceof ScopeSessionContext && fScope.equals(((ScopeSessionContext) obj).fScope));
	}

	@Override
	public String toString() {
		return "scope " + fScope.getName();
	}
}
