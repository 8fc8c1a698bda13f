/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a pool event about one scope. */
package ch.dalbenex.core.notification;

import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.scope.IResourceScope;

/** The scope was added to the pool. */
public class NotifyScopeCreated extends AbstractScopeNotification {

	public NotifyScopeCreated(IImmutableResourcePool pre, IImmutableResourcePool post, IResourceScope scope) {
		super(pre, post, scope);
	}

	@Override
	public <R> R accept(IResourcePoolNotificationVisitor<R> visitor) {
		return visitor.visit(this);
	}
}
