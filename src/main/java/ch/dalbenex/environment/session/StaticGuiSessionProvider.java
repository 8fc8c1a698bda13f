/*
 * Provides a single fixed editor session for every request. Every read session request returns
 * that session, whatever scope or context is given. Listener registration returns DUMMY handles
 * and registers nothing. The layered and global write-session methods ignore the layer and
 * delegate to the superclass overloads without it. The temporary factory wraps the given session
 * in a TemporaryEditorSession first, so both the superclass and fSession hold that wrapper.
 */
package ch.dalbenex.environment.session;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.notification.INotificationListener;
import ch.dalbenex.core.notification.IResourcePoolNotification;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.resourcepool.IResourceScopeListener;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.session.ISessionContext;
import ch.dalbenex.util.listener.IListenerHandle;

public class StaticGuiSessionProvider extends StaticWriteSessionProvider<IEditorSession> implements IGuiSessionProvider
{

   public static StaticGuiSessionProvider createTemporarySessionProvider(IEditorSession session)
   {
      return new StaticGuiSessionProvider(new TemporaryEditorSession(session));
   }

   public StaticGuiSessionProvider(IEditorSession session)
   {
      super(session);
      // The same session the superclass holds is kept here, for the read-session methods.
      fSession = session;
   }

   private final IEditorSession fSession;

   @Override
   public IGuiReadSession getReadSession(IResourceScope scope)
   {
      // The scope is ignored; every request yields the one fixed session.
      return fSession;
   }

   @Override
   public IGuiReadSession getReadSessionGlobal()
   {
      return fSession;
   }

   @Override
   public IGuiReadSession getReadSession(ISessionContext sessionContext) throws UnknownScopeException
   {
      return fSession;
   }

   @Override
   public IListenerHandle addResourceScopeListener(IResourceScopeListener listener)
   {
      // No listener is stored, and the returned DUMMY handle has nothing to remove.
      return IListenerHandle.DUMMY;
   }

   @Override
   public IListenerHandle addNotificationListener(INotificationListener<IResourcePoolNotification> listener)
   {
      return IListenerHandle.DUMMY;
   }

   @Override
   public IEditorSession createWriteSession(PackagedResource rootResource, IImmutableResourcePool.ResourcePoolLayer layer) throws UnknownScopeException
   {
      // The layer is dropped; the superclass overload taking only the resource decides the
      // session.
      return createWriteSession(rootResource);
   }

   @Override
   public IEditorSession createWriteSessionGlobal(IImmutableResourcePool.ResourcePoolLayer layer)
   {
      return createWriteSessionGlobal();
   }
}
