/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a source of pool notifications per session context. */
package ch.dalbenex.core.resourcepool;

import ch.dalbenex.core.notification.INotificationListener;
import ch.dalbenex.core.notification.IResourcePoolNotification;
import ch.dalbenex.core.session.ISessionContext;
import ch.dalbenex.util.listener.IListenerHandle;

/**
 * Hands pool notifications on to listeners, each for the part of the pool a session context sees.
 */
public interface IInvalidationScopeNotificationObservable {

	IListenerHandle addNotificationListener(ISessionContext context, INotificationListener<IResourcePoolNotification> listener);
}
