/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a dependency passed on through a handler. */
package ch.dalbenex.core.dependency;

import ch.dalbenex.util.listener.IListenerHandle;

/**
 * Wraps a dependency: when it changes, the handler gets the notification as a runnable and decides when and on which
 * thread to run it (e.g. later on the display thread).
 */
public class NotificationHandlerDependency extends TrackedDependency {

	/** Decides how the change of a dependency is passed on. */
	public interface INotificationHandler {
		/** The dependency changed: run the notification (now or later). */
		void handleNotify(Runnable notify);

		/** The dependency can no longer be tracked. */
		void handleInvalid();
	}

	private final IDependency fDependency;

	private final INotificationHandler fHandler;

	public NotificationHandlerDependency(IDependency dependency, INotificationHandler handler) {
		fDependency = dependency;
		fHandler = handler;
	}

	@Override
	IListenerHandle watch(final Runnable onChange) {
		return watch(fDependency, new Runnable() {
			@Override
			public void run() {
				fHandler.handleNotify(onChange);
			}
		});
	}
}
