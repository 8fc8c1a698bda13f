/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a transaction failed. */
package ch.dalbenex.core.notification;

import ch.dalbenex.core.resourcepool.IImmutableResourcePool;

/** A transaction failed; nothing changed (pre = post). */
public class NotifyTransactionFailed extends AbstractResourcePoolNotification {

	public NotifyTransactionFailed(IImmutableResourcePool pool) {
		super(pool, pool);
	}

	@Override
	public <R> R accept(IResourcePoolNotificationVisitor<R> visitor) {
		return visitor.visit(this);
	}
}
