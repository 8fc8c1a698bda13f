/*
 * Provides GUI sessions, combining IEditorSession write sessions and IGuiReadSession read
 * sessions, plus layer-specific and global write sessions and notification listeners.
 */
package ch.dalbenex.environment.session;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.notification.INotificationListener;
import ch.dalbenex.core.notification.IResourcePoolNotification;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.session.IReadSessionProvider;
import ch.dalbenex.core.session.IWriteSessionProvider;
import ch.dalbenex.util.listener.IListenerHandle;

public interface IGuiSessionProvider extends IWriteSessionProvider<IEditorSession>, IReadSessionProvider<IGuiReadSession>
{
   /**
    * Write session for the given root resource in one pool layer.
    */
   IEditorSession createWriteSession(PackagedResource rootResource, IImmutableResourcePool.ResourcePoolLayer layer) throws UnknownScopeException;

   IListenerHandle addNotificationListener(INotificationListener<IResourcePoolNotification> listener);

   /**
    * Write session over the global context for a layer.
    */
   IEditorSession createWriteSessionGlobal(IImmutableResourcePool.ResourcePoolLayer layer);
}
