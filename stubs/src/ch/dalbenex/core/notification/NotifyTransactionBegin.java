/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a transaction begins. */
package ch.dalbenex.core.notification;

import ch.dalbenex.core.resourcepool.IImmutableResourcePool;

/** A transaction begins; the pool is still unchanged (pre = post). */
public class NotifyTransactionBegin extends AbstractResourcePoolNotification {

	public NotifyTransactionBegin(IImmutableResourcePool pool) {
		super(pool, pool);
	}

	@Override
	public <R> R accept(IResourcePoolNotificationVisitor<R> visitor) {
		return visitor.visit(this);
	}
}
