/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: visitor of the pool events. */
package ch.dalbenex.core.notification;

import ch.dalbenex.util.NoResult;

public interface IResourcePoolNotificationVisitor<R> {

	R visit(NotifyStructureChange notifyStructureChange);

	R visit(NotifyScopeCreated notifyScopeCreated);

	R visit(NotifyScopeDisposed notifyScopeDisposed);

	R visit(NotifyTransactionBegin notifyTransactionBegin);

	R visit(NotifyTransactionFailed notifyTransactionFailed);

	R visit(NotifyTransactionSucceeded notifyTransactionSucceeded);

	/** Ignores every event; subclasses override what they need. */
	class Stub implements IResourcePoolNotificationVisitor<NoResult> {

		@Override
		public NoResult visit(NotifyStructureChange notifyStructureChange) {
			return NoResult.NO_RESULT;
		}

		@Override
		public NoResult visit(NotifyScopeCreated notifyScopeCreated) {
			return NoResult.NO_RESULT;
		}

		@Override
		public NoResult visit(NotifyScopeDisposed notifyScopeDisposed) {
			return NoResult.NO_RESULT;
		}

		@Override
		public NoResult visit(NotifyTransactionBegin notifyTransactionBegin) {
			return NoResult.NO_RESULT;
		}

		@Override
		public NoResult visit(NotifyTransactionFailed notifyTransactionFailed) {
			return NoResult.NO_RESULT;
		}

		@Override
		public NoResult visit(NotifyTransactionSucceeded notifyTransactionSucceeded) {
			return NoResult.NO_RESULT;
		}
	}
}
