/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a transaction begins. */
package ch.dalbenex.core.notification;

import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.undo.IEditContext;

import javax.annotation.CheckForNull;

/** A transaction begins; the pool is still unchanged (pre = post). */
public class NotifyTransactionBegin extends AbstractResourcePoolNotification {

	@CheckForNull
	private final IEditContext fEditContext;

	/**
	 * @param editContext
	 *           the edit context of the change, null for changes of the pool itself (loading, indexes)
	 */
	public NotifyTransactionBegin(IImmutableResourcePool pool, @CheckForNull IEditContext editContext) {
		super(pool, pool);
		fEditContext = editContext;
	}

	@CheckForNull
	public IEditContext getEditContext() {
		return fEditContext;
	}

	@Override
	public <R> R accept(IResourcePoolNotificationVisitor<R> visitor) {
		return visitor.visit(this);
	}
}
