/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears when a queue is drained. */
package ch.dalbenex.core.notification;

public interface IQueueListener {

	/** The queue has handled all notifications it had (called on the queue's thread). */
	void noPendingNotifications();
}
