/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the edit context of one scope. */
package ch.dalbenex.core.undo;

import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.session.ISessionContext;
import ch.dalbenex.core.session.ScopeSessionContext;

/** Changes in one scope. Equal for equal scopes. */
public final class ScopeEditContext implements IEditContext {

	private final IResourceScope fScope;

	public ScopeEditContext(IResourceScope scope) {
		if (scope == null) {
			throw new IllegalArgumentException("A scope edit context needs a scope");
		}
		fScope = scope;
	}

	@Override
	public <R> R accept(IEditContextVisitor<R> visitor) {
		return visitor.visit(this);
	}

	@Override
	public ISessionContext getSessionContext() {
		return new ScopeSessionContext(fScope);
	}

	@Override
	public int hashCode() {
		return fScope.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj || (obj instanceof ScopeEditContext && fScope.equals(((ScopeEditContext) obj).fScope));
	}

	@Override
	public String toString() {
		return "edit context of scope " + fScope.getName();
	}
}
