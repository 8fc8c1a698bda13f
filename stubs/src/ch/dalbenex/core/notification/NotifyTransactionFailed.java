/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a transaction failed. */
package ch.dalbenex.core.notification;

import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.undo.IEditContext;

import javax.annotation.CheckForNull;

/** A transaction failed; nothing changed (pre = post). */
public class NotifyTransactionFailed extends AbstractResourcePoolNotification {

	@CheckForNull
	private final IEditContext fEditContext;
	private final Throwable fCause;

	public NotifyTransactionFailed(IImmutableResourcePool pool, @CheckForNull IEditContext editContext, Throwable cause) {
		super(pool, pool);
		fEditContext = editContext;
		fCause = cause;
	}

	@CheckForNull
	public IEditContext getEditContext() {
		return fEditContext;
	}

	public Throwable getCause() {
		return fCause;
	}

	@Override
	public <R> R accept(IResourcePoolNotificationVisitor<R> visitor) {
		return visitor.visit(this);
	}
}
