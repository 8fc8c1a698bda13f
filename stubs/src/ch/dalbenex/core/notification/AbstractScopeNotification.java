/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: common part of the pool events about one scope. */
package ch.dalbenex.core.notification;

import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.scope.IResourceScope;

/** Holds the scope of an event about one scope. */
public abstract class AbstractScopeNotification extends AbstractResourcePoolNotification {

	private final IResourceScope fScope;

	protected AbstractScopeNotification(IImmutableResourcePool pre, IImmutableResourcePool post, IResourceScope scope) {
		super(pre, post);
		fScope = scope;
	}

	public IResourceScope getResourceScope() {
		return fScope;
	}

	@Override
	public String toString() {
		return super.toString() + " " + fScope.getName();
	}
}
