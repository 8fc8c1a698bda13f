/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: makes dependencies. */
package ch.dalbenex.core.dependency;

/** Makes dependencies for the execution context of a session. */
public interface IDependencyFactory {

	/**
	 * @return a dependency that, when the wrapped dependency changes, lets the handler decide how (on which thread) the
	 *         change is passed on
	 */
	IDependency createNotificationHandlerDependency(IDependency dependency,
			NotificationHandlerDependency.INotificationHandler handler);
}
