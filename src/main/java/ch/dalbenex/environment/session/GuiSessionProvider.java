/*
 * Builds and caches GUI sessions over a modifiable resource pool; checkThread expects the
 * notification thread. Pool notifications pass through a NotificationQueue. Its listener moves
 * fCurrentResourcePool forward, forwards each notification to the dispatcher and disposes the
 * cached read session of a disposed scope. Read sessions are cached per session context in a
 * SafeCache. Write sessions are shared per edit context in a map with a use count, and their entry
 * is removed on dispose. Before creating a session, pending notifications are handled so it starts
 * from the latest snapshot.
 */
package ch.dalbenex.environment.session;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.cache.ISharedLRUListReadJobCache;
import ch.dalbenex.core.cache.SharedLRUListReadJobCache;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.lock.ILock;
import ch.dalbenex.core.notification.INotificationExecutor;
import ch.dalbenex.core.notification.INotificationListener;
import ch.dalbenex.core.notification.IResourcePoolNotification;
import ch.dalbenex.core.notification.NotificationQueue;
import ch.dalbenex.core.notification.NotifyScopeDisposed;
import ch.dalbenex.core.resourcepool.DependencyCollectorStack;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.resourcepool.IJobExecutionContextBinding;
import ch.dalbenex.core.resourcepool.IModifiableResourcePool;
import ch.dalbenex.core.resourcepool.IResourcePool;
import ch.dalbenex.core.resourcepool.IResourceScopeListener;
import ch.dalbenex.core.resourcepool.InvalidationScopeNotificationDispatcher;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.session.AbstractWriteSessionProvider;
import ch.dalbenex.core.session.GlobalSessionContext;
import ch.dalbenex.core.session.IDisposalListener;
import ch.dalbenex.core.session.ISessionContext;
import ch.dalbenex.core.session.ScopeSessionContext;
import ch.dalbenex.core.undo.EditContextUtil;
import ch.dalbenex.core.undo.GlobalEditContext;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.core.undo.IEditContextVisitor;
import ch.dalbenex.core.undo.IJobOperationFactory;
import ch.dalbenex.core.undo.IJobOperationHistory;
import ch.dalbenex.core.undo.RootResourceEditContext;
import ch.dalbenex.core.undo.ScopeEditContext;
import ch.dalbenex.environment.IResourcePoolInitializer;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.NoResult;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.cache.SafeCache;
import ch.dalbenex.util.collection.HashMap;
import ch.dalbenex.util.collection.IMap;
import ch.dalbenex.util.listener.IListenerHandle;

import net.jcip.annotations.ThreadSafe;

@ThreadSafe
public class GuiSessionProvider extends AbstractWriteSessionProvider<IEditorSession> implements IGuiSessionProvider
{

   private final IResourcePoolInitializer fPoolInitializer;

   /**
    * Plain map of shared write sessions. Only getSharedEditorSession adds to it and the dispose
    * listener removes from it, and both call checkThread first.
    */
   private final IMap<IEditContext, EditorSession> fEditorSessionMap = new HashMap<IEditContext, EditorSession>();

   private final InvalidationScopeNotificationDispatcher fNotificationDispatcher;

   private final INotificationExecutor fNotificationExecutor;

   private final ISharedLRUListReadJobCache fSharedLRUListCache;

   private final IModifiableResourcePool fResourcePool;

   private final IJobOperationHistory fJobOperationHistory;

   private final IJobOperationFactory fJobOperationFactory;

   private final SafeCache<ISessionContext, GuiSession> fReadOnlySessionCache;

   private final IListenerHandle fNotificationListenerHandle;

   private final NotificationQueue<IResourcePoolNotification> fNotificationQueue;

   /**
    * Replaced by each notification's post-modification pool. The binding returns it and new
    * sessions take it as their initial contents.
    */
   private IImmutableResourcePool fCurrentResourcePool;

   /**
    * Makes handleInitialNotifications act only on its first call.
    */
   private boolean fInitialNotifications = false;

   private IJobExecutionContextBinding fJobExecutionContextBinding;

   public GuiSessionProvider(final IModifiableResourcePool resourcePool, final INotificationExecutor executor)
   {
      // Uses dummy initializer and history, the default operation factory and a shared read cache
      // of 5000 entries.
      this(IResourcePoolInitializer.DUMMY, resourcePool, executor, IJobOperationHistory.DUMMY, IJobOperationFactory.DEFAULT, 5000);
   }

   public GuiSessionProvider(IResourcePoolInitializer poolInitializer, IModifiableResourcePool resourcePool, INotificationExecutor executor, IJobOperationHistory jobOperationHistory,
         IJobOperationFactory jobOperationFactory, int cacheSize)
   {
      fPoolInitializer = poolInitializer;
      fResourcePool = resourcePool;
      fNotificationExecutor = executor;
      fJobOperationHistory = jobOperationHistory;
      fJobOperationFactory = jobOperationFactory;
      // Always reports itself valid and returns whatever fCurrentResourcePool holds at call time,
      // so jobs see the latest handled snapshot.
      fJobExecutionContextBinding = new IJobExecutionContextBinding()
      {

         private final DependencyCollectorStack fDependencyCollectorStack = new DependencyCollectorStack();

         @Override
         public boolean isValid()
         {
            return true;
         }

         @Override
         public IResourcePool getResourcePool()
         {
            return fCurrentResourcePool;
         }

         @Override
         public DependencyCollectorStack getDependencyCollectorStack()
         {
            return fDependencyCollectorStack;
         }
      };
      fSharedLRUListCache = new SharedLRUListReadJobCache(cacheSize);

      // The snapshot and the current transaction context are read under one read lock. The finally
      // block releases it even if construction fails.
      final ILock readLock = fResourcePool.acquireReadLock();
      try
      {
         fCurrentResourcePool = fResourcePool.getCurrentSnapshot();
         fNotificationDispatcher = new InvalidationScopeNotificationDispatcher(fCurrentResourcePool, fResourcePool.getCurrentTransactionContextOrNull());

         fNotificationQueue = new NotificationQueue<IResourcePoolNotification>(executor, new INotificationListener<IResourcePoolNotification>()
         {

            @Override
            public void handle(IResourcePoolNotification notification)
            {
               // The pool is advanced before dispatch, so anything reading fCurrentResourcePool
               // during dispatch already sees the post-modification pool.
               fCurrentResourcePool = notification.getPostModificationPool();
               fNotificationDispatcher.handle(notification);
               // Yields null for every notification that is not a NotifyScopeDisposed, so only
               // scope disposal reaches the cleanup below.
               final NotifyScopeDisposed scopeDisposed = ObjectUtil.castOrNull(notification, NotifyScopeDisposed.class);
               if (scopeDisposed != null)
               {
                  ISessionContext context = new ScopeSessionContext(scopeDisposed.getResourceScope());
                  // getIfPresent avoids creating a session only to dispose it.
                  GuiSession session = fReadOnlySessionCache.getIfPresent(context);
                  if (session != null)
                  {
                     session.dispose();
                     // Clearing the entry lets a later request for the same scope build a new
                     // session.
                     fReadOnlySessionCache.clear(context);
                  }

               }
            }
         }, NotificationQueue.<IResourcePoolNotification> createDefaultNotificationCorrelatior());

         // The queue itself is registered with the pool; dispose removes this handle.
         fNotificationListenerHandle = resourcePool.addNotificationListener(fNotificationQueue);

         fReadOnlySessionCache = new SafeCache<ISessionContext, GuiSession>()
         {

            @Override
            protected GuiSession uncachedGet(ISessionContext context)
            {
               // On a cache miss the session context is turned into an edit context and a new
               // GuiSession is built.
               return internalCreateSession(EditContextUtil.toEditContext(context));
            }
         };

      }
      finally
      {
         readLock.release();
      }
   }

   public void handleInitialNotifications()
   {
      // checkThread only logs an error, so the call still proceeds off the notification thread.
      checkThread();
      if (fInitialNotifications)
      {
         return;
      }
      fInitialNotifications = true;
      // Handles the notifications queued since construction, once.
      fNotificationQueue.handlePendingNotifications();
   }

   private GuiSession internalCreateSession(IEditContext editContext) throws UnknownScopeException
   {
      checkThread();
      // Only a RootResourceEditContext causes work here: its root resource is loaded before the
      // session is built.
      editContext.accept(new IEditContextVisitor<NoResult>()
      {

         @Override
         public NoResult visit(GlobalEditContext globalEditContext)
         {
            return NoResult.NO_RESULT;
         }

         @Override
         public NoResult visit(RootResourceEditContext rootResourceEditContext)
         {
            ensureRootResourceLoaded(rootResourceEditContext.getRootResource());
            return NoResult.NO_RESULT;
         }

         @Override
         public NoResult visit(ScopeEditContext scopeEditContext)
         {
            return NoResult.NO_RESULT;
         }
      });

      // Pending notifications are handled first so fCurrentResourcePool is up to date. This is
      // skipped when the call comes from inside notification handling, so the queue is not
      // re-entered.
      if (!fNotificationQueue.isNotifiying())
      {
         fNotificationQueue.handlePendingNotifications();
      }

      // GuiSession.create asserts the notification thread, so building a session off that thread
      // fails there.
      return GuiSession.create(editContext, fNotificationDispatcher, fNotificationQueue, fResourcePool, fJobExecutionContextBinding, fCurrentResourcePool, fJobOperationHistory, fJobOperationFactory,
            fSharedLRUListCache);
   }

   private void ensureRootResourceLoaded(PackagedResource rootResource)
   {
      fPoolInitializer.ensureRootResourceLoaded(rootResource);
   }

   private EditorSession getSharedEditorSession(final IEditContext context)
   {
      // Edit contexts act as map keys, so their equals decides which requests share one session.
      EditorSession sharedSession = fEditorSessionMap.get(context);
      if (sharedSession != null)
      {
         // The result is discarded; the call creates and caches the read session for this context
         // if it is missing.
         getReadSession(context.getSessionContext());
         // Each further request for an existing context raises the shared session's use count
         // instead of creating a session.
         sharedSession.incrementUseCount();
      }
      else
      {
         final GuiSession guiWriteSession = internalCreateSession(context);
         sharedSession = new EditorSession(guiWriteSession);
         this.fEditorSessionMap.put(context, sharedSession);
         // On dispose the entry is dropped, so the next request for this context builds a new
         // session.
         sharedSession.addDisposeListener(new IDisposalListener()
         {

            @Override
            public void beforeDispose()
            {
               checkThread();
               fEditorSessionMap.remove(context);
            }
         });

      }
      return sharedSession;
   }

   @Override
   public IEditorSession createWriteSession(final IEditContext context)
   {
      return getSharedEditorSession(context);
   }

   @Override
   public IEditorSession createWriteSessionGlobal(IImmutableResourcePool.ResourcePoolLayer layer)
   {
      GlobalEditContext editContext = GlobalEditContext.create(layer);
      return createWriteSession(editContext);
   }

   @Override
   public IEditorSession createWriteSession(final PackagedResource rootResource, IImmutableResourcePool.ResourcePoolLayer layer) throws UnknownScopeException
   {
      // The global read session resolves which root-resource edit context fits the resource and
      // layer.
      return createWriteSession(RootResourceEditContext.forAnyResource(getReadJobExecutorGlobal(), rootResource, layer));
   }

   private void checkThread()
   {
      // Off the notification thread an error is logged but no exception is thrown.
      if (fNotificationExecutor.isNotificationThread())
      {
         return;
      }
      else
      {
         Assert.logError(new IllegalStateException("Not in Gui Thread!"));
      }
   }

   @Override
   public IGuiReadSession getReadSession(ISessionContext context) throws UnknownScopeException
   {
      checkThread();
      // Returns the cached session for the context, creating it through internalCreateSession on
      // first use.
      return fReadOnlySessionCache.get(context);
   }

   @Override
   public IJobOperationHistory getJobOperationHistory()
   {
      return fJobOperationHistory;
   }

   @Override
   public IGuiReadSession getReadSession(IResourceScope scope) throws UnknownScopeException
   {
      return getReadSession(new ScopeSessionContext(scope));
   }

   @Override
   public IReadJobExecutor getReadJobExecutorGlobal()
   {
      // The global read session doubles as the executor for global read jobs.
      return getReadSessionGlobal();
   }

   @Override
   public IGuiReadSession getReadSessionGlobal()
   {
      return getReadSession(GlobalSessionContext.DEFAULT);
   }

   @Override
   public IListenerHandle addResourceScopeListener(IResourceScopeListener listener)
   {
      return fNotificationDispatcher.addResourceScopeListener(listener);
   }

   @Override
   public IListenerHandle addNotificationListener(INotificationListener<IResourcePoolNotification> listener)
   {
      // The listener is registered with the dispatcher under the global session context.
      return fNotificationDispatcher.addNotificationListener(GlobalSessionContext.DEFAULT, listener);
   }

   public void dispose()
   {
      // Detaches the notification queue from the pool, so no further pool notifications are
      // queued.
      fNotificationListenerHandle.remove();
   }

}
