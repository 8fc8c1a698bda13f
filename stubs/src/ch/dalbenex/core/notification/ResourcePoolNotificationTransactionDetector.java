/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: tells which pool notifications open and close a transaction. */
package ch.dalbenex.core.notification;

/**
 * {@link NotifyTransactionBegin} opens a transaction, {@link NotifyTransactionSucceeded} and
 * {@link NotifyTransactionFailed} close it.
 */
public final class ResourcePoolNotificationTransactionDetector implements SuspendableNotificationQueue.ITransactionDetector<IResourcePoolNotification> {

	public static final ResourcePoolNotificationTransactionDetector INSTANCE = new ResourcePoolNotificationTransactionDetector();

	private ResourcePoolNotificationTransactionDetector() {
	}

	@Override
	public boolean isTransactionBegin(IResourcePoolNotification notification) {
		return notification instanceof NotifyTransactionBegin;
	}

	@Override
	public boolean isTransactionEnd(IResourcePoolNotification notification) {
		return notification instanceof NotifyTransactionSucceeded || notification instanceof NotifyTransactionFailed;
	}
}
