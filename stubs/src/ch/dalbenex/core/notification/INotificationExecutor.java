/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the thread notifications are handled on. */
package ch.dalbenex.core.notification;

/** Runs notification handling on one thread (e.g. the UI thread). */
public interface INotificationExecutor {

	/** @return true if the calling thread is the notification thread */
	boolean isNotificationThread();

	/** Runs the runnable on the notification thread, later (returns at once). */
	void execute(Runnable runnable);
}
