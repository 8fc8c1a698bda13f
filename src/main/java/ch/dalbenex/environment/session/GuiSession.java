/*
 * Keeps a session on the notification thread and sends its deferred GUI work through an ordered
 * list of runnables bound to an SWT Display. Each read job collects its dependencies into a fresh
 * group. On close, that group is wrapped with a handler that posts its re-notification to the
 * display list at most once. Queued runnables are flushed synchronously in four cases: at
 * transaction end, on patch updates, once no write job is still executing, and before disposal.
 * Save callbacks are moved onto the same list. Waiting for a save gives up while the workspace
 * tree is locked. create must run on the notification thread and calls init after construction.
 */
package ch.dalbenex.environment.session;

import ch.dalbenex.core.cache.ISharedLRUListReadJobCache;
import ch.dalbenex.core.cache.ReadJobCache;
import ch.dalbenex.core.dependency.DependencySet;
import ch.dalbenex.core.dependency.DependencyTracking;
import ch.dalbenex.core.dependency.IDependency;
import ch.dalbenex.core.dependency.IDependencyCollector;
import ch.dalbenex.core.dependency.IDependencyFactory;
import ch.dalbenex.core.dependency.NotificationHandlerDependency;
import ch.dalbenex.core.job.ReadJobCheckForNull;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.listener.IPatchUpdateListener;
import ch.dalbenex.core.listener.ITransactionListener;
import ch.dalbenex.core.notification.IResourcePoolNotification;
import ch.dalbenex.core.notification.NotificationQueue;
import ch.dalbenex.core.patch.IPatch;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.resourcepool.IInvalidationScopeNotificationObservable;
import ch.dalbenex.core.resourcepool.IJobExecutionContextBinding;
import ch.dalbenex.core.resourcepool.IModifiableResourcePool;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.resourcestore.IFinishCallback;
import ch.dalbenex.core.session.ThreadBoundSession;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.core.undo.IJobOperationFactory;
import ch.dalbenex.core.undo.IJobOperationHistory;
import ch.dalbenex.core.undo.IUndoRedoParticipant;
import ch.dalbenex.ui.widget.util.OrderedDisplayRunnableList;
import ch.dalbenex.ui.widget.util.WidgetUtil;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.run.IJoinable;

import java.util.concurrent.CountDownLatch;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;

public class GuiSession extends ThreadBoundSession implements IGuiWriteSession
{

   /**
    * Shared by every session. setDisplay fills it, or getDisplay fills it lazily with the default
    * display on first use.
    */
   private static Display sDisplay = null;

   /**
    * Holds work for the display thread. asyncExec appends to it and syncExecNow runs what is
    * queued, in order.
    */
   private final OrderedDisplayRunnableList fRunnables;

   public static GuiSession create(IEditContext editContext, IInvalidationScopeNotificationObservable notificationObservable, NotificationQueue<IResourcePoolNotification> notificationQueue,
         IModifiableResourcePool resourcePool, IJobExecutionContextBinding jobExecutionContextBinding, final IImmutableResourcePool initialContents, IJobOperationHistory operationHistory,
         IJobOperationFactory jobOperationFactory, ISharedLRUListReadJobCache sharedLRUListCache) throws UnknownScopeException
   {
      // Sessions may only be built on the notification thread that feeds the queue.
      Assert.assertTrue("creation outside of notification thread not allowed", notificationQueue.isNotificationThread());
      GuiSession session = new GuiSession(getDisplay(), editContext, notificationObservable, notificationQueue, resourcePool, jobExecutionContextBinding, initialContents, operationHistory, jobOperationFactory, sharedLRUListCache);
      // init registers the listeners that flush fRunnables, so it has to run after the constructor
      // has assigned that field.
      session.init();
      return session;
   }

   public static void setDisplay(Display display)
   {
      // The display must be given from its own thread; a null display fails here on getThread.
      Assert.assertSame("display thread only", display.getThread(), Thread.currentThread());
      GuiSession.sDisplay = display;
   }

   private static Display getDisplay()
   {
      // The default display is looked up only when no display was set before the first session is
      // created.
      if (sDisplay == null)
      {
         sDisplay = WidgetUtil.getDefaultDisplay();
      }
      return sDisplay;
   }

   /**
    * Stays DUMMY until init replaces it, so internalDispose always has a handle to call remove on.
    */
   private IListenerHandle fTransactionListener = IListenerHandle.DUMMY;

   private IListenerHandle fPatchUpdateListener = IListenerHandle.DUMMY;

   protected GuiSession(Display display, IEditContext editContext, IInvalidationScopeNotificationObservable notificationObservable, NotificationQueue<IResourcePoolNotification> notificationQueue,
         IModifiableResourcePool resourcePool, IJobExecutionContextBinding jobExecutionContextBinding, final IImmutableResourcePool initialContents, IJobOperationHistory operationHistory,
         IJobOperationFactory jobOperationFactory, ISharedLRUListReadJobCache sharedLRUListCache)
   {
      // Each session gets its own ReadJobCache backed by the shared LRU cache, plus a dependency
      // updater seeded with the initial pool contents.
      super(editContext, notificationObservable, notificationQueue, resourcePool, jobExecutionContextBinding, initialContents, operationHistory, jobOperationFactory, new ReadJobCache(sharedLRUListCache),
            DependencyTracking.createDefaultConcurrentDependencyUpdater(initialContents));

      // Binds the list to the display that create passes in from getDisplay.
      fRunnables = new OrderedDisplayRunnableList(display, -1);
   }

   @Override
   protected void init() throws UnknownScopeException
   {
      fTransactionListener = addTransactionListener(new ITransactionListener()
      {

         @Override
         public void transactionEnd()
         {
            // Runnables queued while a transaction ran are executed synchronously once it ends.
            fRunnables.syncExecNow();
         }

         @Override
         public void transactionBegin()
         {
            // nothing to do
         }
      });
      fPatchUpdateListener = addPatchUpdateListener(new IPatchUpdateListener()
      {

         @Override
         public void patchUpdate(IPatch patch)
         {
            // A patch update also flushes the queued runnables straight away.
            fRunnables.syncExecNow();
         }
      });
      // The superclass init runs only after both listeners are in place.
      super.init();
   }

   /**
    * Decides how a fired dependency reaches the GUI by posting its notify runnable onto the
    * session's display list.
    */
   private static class GuiNotificationHandler implements NotificationHandlerDependency.INotificationHandler
   {

      private final OrderedDisplayRunnableList fRunnables;

      /**
       * Once set it is never cleared, so each handler instance posts at most one runnable and
       * ignores repeats.
       */
      private boolean fNotified = false;

      public GuiNotificationHandler(OrderedDisplayRunnableList runnables)
      {
         this.fRunnables = runnables;
      }

      /**
       * Invalidation needs no GUI work; only handleNotify acts.
       */
      @Override
      public void handleInvalid()
      {
      }

      @Override
      public void handleNotify(Runnable notify)
      {
         if (fNotified)
         {
            return;
         }
         fNotified = true;
         fRunnables.asyncExec(notify);
      }

      @Override
      public int hashCode()
      {
         final int prime = 31;
         // The hash comes from the class and the runnable list only, so handlers of the same
         // session hash and compare equal, matching equals.
         int result = getClass().hashCode();
         result = prime * result + fRunnables.hashCode();
         return result;
      }

      @Override
      public boolean equals(Object obj)
      {
         if (this == obj)
         {
            return true;
         }
         if (obj == null)
         {
            return false;
         }
         if (getClass() != obj.getClass())
         {
            return false;
         }
         GuiNotificationHandler other = (GuiNotificationHandler)obj;
         // Two handlers are equal exactly when they share the same runnable list.
         if (!fRunnables.equals(other.fRunnables))
         {
            return false;
         }
         return true;
      }
   }

   @Override
   protected <T> T executeInternal(WriteJob<T> job, IEditContext context, boolean merge, boolean save, IUndoRedoParticipant undoRedoListener)
   {
      try
      {
         return super.executeInternal(job, context, merge, save, undoRedoListener);
      }
      finally
      {
         // Nested write jobs skip the flush; only when no job is still executing, even after an
         // exception, do the queued runnables run.
         if (!isExecuting())
         {
            fRunnables.syncExecNow();
         }
      }
   }

   @Override
   public <T> T execute(ReadJobCheckForNull<T> job, IDependencyCollector dependencyCollector)
   {
      // The caller's collector is not passed down. Dependencies go into this fresh group, and
      // close wraps the group before handing it to the collector.
      final DependencySet.IBuilder dependencyBuilder = DependencySet.build("GuiDependencyGroup");
      try
      {
         return super.execute(job, dependencyBuilder);
      }
      finally
      {
         // Runs even when the job throws, so the caller's collector is always closed.
         close(dependencyCollector, dependencyBuilder);
      }
   }

   @Override
   public <T> T execute(ReadJobNonNull<T> job, IDependencyCollector dependencyCollector)
   {
      // Same wrapping as the null-checking variant, for jobs whose result must be non-null.
      final DependencySet.IBuilder dependencyBuilder = DependencySet.build("GuiDependencyGroup");
      try
      {
         return super.execute(job, dependencyBuilder);
      }
      finally
      {
         close(dependencyCollector, dependencyBuilder);
      }
   }

   @Override
   public IJoinable save(final IFinishCallback callback) throws ResourcePoolException
   {
      // The caller's callback is not handed to the superclass directly but wrapped.
      return super.save(new IFinishCallback()
      {

         @Override
         public void finish(final boolean fileSystemChanged, final boolean saveSuccessful)
         {
            // The result is queued on the display list, so the callback runs there later, not on
            // the thread that finished the save.
            fRunnables.asyncExec(new Runnable()
            {

               @Override
               public void run()
               {
                  callback.finish(fileSystemChanged, saveSuccessful);
               }
            });

         }
      });
   }

   protected boolean awaitSave(IJoinable joinable, CountDownLatch latch)
   {
      // Blocks until the joinable completes, then applies the same locked-tree check and latch
      // wait as the overload below.
      joinable.join();
      return awaitSave(latch);
   }

   /*
    * Check for possible deadlock as soon as possible.
    */
   @Override
   protected boolean awaitSave(final CountDownLatch latch)
   {
      // If this thread holds the workspace tree lock, an error is logged and false is returned
      // instead of blocking on the latch.
      if (ResourcesPlugin.getWorkspace().isTreeLocked())
      {
         Assert.logError("Cannot wait for save while workspace tree is locked by this thread");
         return false;
      }
      return super.awaitSave(latch);
   }

   private void close(IDependencyCollector dependencyCollector, final DependencySet.IBuilder dependencyBuilder)
   {
      // Closes the builder into one dependency, wraps it with a GuiNotificationHandler for this
      // session's list, adds it to the caller's collector and then closes that collector.
      IDependencyFactory dependencyFactory = getExecutionContext().getDependencyFactory();
      IDependency dependency = dependencyBuilder.closeAndAcquireDependency(dependencyFactory);
      dependencyCollector.add(dependencyFactory.createNotificationHandlerDependency(dependency, new GuiNotificationHandler(fRunnables)));
      dependencyCollector.close(dependencyFactory);
   }

   @Override
   protected void notifyBeforeDisposed()
   {
      // Work still queued runs before disposal listeners are told.
      fRunnables.syncExecNow();
      super.notifyBeforeDisposed();
   }

   @Override
   protected void internalDispose()
   {
      // Both listeners are detached before the superclass tears the session down.
      this.fPatchUpdateListener.remove();
      this.fTransactionListener.remove();
      super.internalDispose();
   }
}
