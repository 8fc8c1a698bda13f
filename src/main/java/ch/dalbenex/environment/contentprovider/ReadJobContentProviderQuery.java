package ch.dalbenex.environment.contentprovider;

import ch.dalbenex.core.dependency.DependencyCollector;
import ch.dalbenex.core.dependency.IDependencyListener;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.listener.ITransactionListener;
import ch.dalbenex.core.select.ISelectable;
import ch.dalbenex.environment.session.IGuiReadSession;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.collection.HashMap;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * The objective of this class is to provide a utility to implement read only jobs in a 
 * content provider. In its core it is a cache, which keeps track of 
 * the cached values with an {@link IDependencyListener} per context.
 *
 * <code>C</code> is the generic type for the content context.<br>
 * <code>E</code> is the generic type for the content, which must not be <code>null</code>.
 */
public abstract class ReadJobContentProviderQuery<C, E> {

  /**
   * This {@link ReadJobNonNull} wraps the call to {@link ReadJobContentProviderQuery#getContent(ISelectable, Object)}
   * and overrides {@link #equals(Object)} and {@link #calculateHashCode()}.
   */
  private final class ContentProviderJob extends ReadJobNonNull<E> {

    /**
     * Context this job computes content for. equals and calculateHashCode use it, so it must not
     * be null.
     */
    private final C fContext;

    private ContentProviderJob(C context) {
      super(true);
      fContext = context;
    }

    /** {@inheritDoc} */
    @Override
    protected E doExecuteOn(ISelectable selectable) {
      return getContent(selectable, fContext);
    }

    /**
     * Includes the outer query as well as the context, so jobs of two queries with equal contexts
     * never count as equal. Must stay consistent with equals below.
     */
    protected int calculateHashCode() {
      final int prime = 31;
      int result = getClass().hashCode();
      result = prime * result + getOuter().hashCode();
      result = prime * result + fContext.hashCode();
      return result;
    }


    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      final ContentProviderJob other = (ContentProviderJob) obj;
      // Compared for the same reason it is hashed: equal contexts of different queries are
      // different jobs.
      if (!getOuter().equals(other.getOuter())) {
        return false;
      }
      if (!fContext.equals(other.fContext)) {
        return false;
      }
      return true;
    }

    private ReadJobContentProviderQuery<C, E> getOuter() {
      return ReadJobContentProviderQuery.this;
    }
  }

  private class DependencyListener implements IDependencyListener {

    private final C fContext;
    private boolean fChanged = false;
    @CheckForNull
    private E fResult = null;
    private IListenerHandle fHandle = IListenerHandle.DUMMY;

    private DependencyListener(C context) {
      fContext = context;
    }

    /**
     * Marks the listener as changed.<br>
     * If the result is known and the handle is still active, the listener is removed from the cache
     * and scheduled for {@link ReadJobContentProviderQuery#checkForChanges(Object, Object)} at the end of the transaction.
     */
    @Override
    public void dependencyChanged() {
      // Set before the null check, so a change that arrives while the job is still running is
      // remembered and setResult sends this listener straight to fCheckForChanges.
      fChanged = true;
      if (fResult == null) {
        // setResult(E) has not been called yet.
        return;
      }
      if (fHandle == IListenerHandle.DUMMY) {
        // the handle has already been released.
        return;
      }
      // Resetting the handle makes any later call return early, so one listener is scheduled at
      // most once.
      fHandle = IListenerHandle.DUMMY;
      // Dropped from the cache so that the next getContent recomputes instead of returning the
      // stale result.
      fDependencyListeners.remove(fContext);
      fCheckForChanges.put(fContext, this);
    }

    public void setResult(E result, IListenerHandle handle) {
      fResult = result;
      fHandle = handle;
      // A dependency changed during the calculation, so the result is not cached and is checked
      // again at the end of the transaction.
      if (fChanged) {
        fCheckForChanges.put(fContext, this);
        return;
      }
      // nothing changed: cache this listener and remove the handle of a replaced one.
      removeHandle(fDependencyListeners.put(fContext, this));
    }

    public C getContext() {
      return fContext;
    }

    public E getResult() {
      // Listeners in fCheckForChanges always have a result, because both paths that put them there
      // set fResult first.
      return ObjectUtil.checkForNull(fResult);
    }

    @CheckForNull
    public IListenerHandle getHandle() {
      return fHandle;
    }

    public void dispose() {
      fHandle.remove();
      fHandle = IListenerHandle.DUMMY;
    }
  }

  private final IGuiReadSession fSession;

  private final HashMap<C, DependencyListener> fDependencyListeners;
  private final HashMap<C, DependencyListener> fCheckForChanges;
  private final IListenerHandle fTransactionListener;

  protected ReadJobContentProviderQuery(IGuiReadSession session) {
    fSession = session;
    fDependencyListeners = new HashMap<>();
    fCheckForChanges = new HashMap<>();
    fTransactionListener = fSession.addTransactionListener(new ITransactionListener() {
      @Override
      public void transactionBegin() {
        fInTransaction = true;
      }

      /**
       * Removes the handles whose removal was postponed during the transaction and
       * checks the changed listeners for changes.<BR>
       * 
       * see also {@link ReadJobContentProviderQuery#removeHandle(DependencyListener)}
       */
      @Override
      public void transactionEnd() {
        // Cleared first, so handle removals caused by checkForChanges below happen at once instead
        // of being queued.
        fInTransaction = false;
        removePendingHandles();
        // Iterates over a copy: checkForChanges may call getContent, which can remove entries from
        // fCheckForChanges or add them again.
        final ArrayList<DependencyListener> listeners = new ArrayList<>(fCheckForChanges.values());
        fCheckForChanges.clear();
        for (DependencyListener listener : listeners) {
          checkForChanges(listener.getContext(), listener.getResult());
        }
      }

      /**
       * see {@link ReadJobContentProviderQuery#removeHandle(IListenerHandle)}
       */
      private void removePendingHandles() {
        for(IListenerHandle handle: fScheduleRemoveHandle) {
          handle.remove();
        }
        fScheduleRemoveHandle.clear();
      }
    });
  }

  protected IReadJobExecutor getReadJobExecutor() {
    return fSession;
  }

  /**
   * Called at the end of a transaction for a context whose dependencies have changed,
   * with the previously cached result.
   */
  protected abstract void checkForChanges(C context, E result);

  /**
   * @param context 
   * @return the cached content, the newly calculated content, or the empty content if the context does not exist
   */
  public E getContent(C context) {
    // A context that does not exist is dropped from the cache and from the pending checks, and no
    // job runs for it.
    if (!exists(context)) {
      fCheckForChanges.remove(context);
      removeHandle(fDependencyListeners.remove(context));
      return getEmptyContent(context);
    }
    DependencyListener dependencyListener = fDependencyListeners.get(context);
    if (dependencyListener != null) {
      return dependencyListener.getResult();
    }
    dependencyListener = new DependencyListener(context);
    // The collector registers the listener on every dependency the job reads, so any later change
    // reaches dependencyChanged.
    final DependencyCollector collector = new DependencyCollector(dependencyListener);
    final E result = fSession.execute(new ContentProviderJob(context), collector);
    // Changes that arrive while execute is running only set fChanged. setResult decides afterwards
    // whether the result is cached.
    dependencyListener.setResult(result, collector.getRemovalHandle());
    return result;
  }

  private void removeHandle(@CheckForNull DependencyListener dependencyListener) {
    if (dependencyListener == null) {
      return;
    }
    removeHandle(dependencyListener.getHandle());
  }

  private void removeHandle(@CheckForNull IListenerHandle handle) {
    if (handle == null) {
      return;
    }
    // While a transaction runs, removals are queued in fScheduleRemoveHandle and done in
    // transactionEnd.
    if(fInTransaction) {
      fScheduleRemoveHandle.add(handle);
    } else {
      handle.remove();
    }
  }

  /** 
   * True while a transaction is running; handle removals are then postponed to its end.
   */
  private boolean fInTransaction = false;  
  
  /**
   * Handles whose removal is postponed to the end of the transaction.
   */
  private final List<IListenerHandle> fScheduleRemoveHandle = new ArrayList<>(1);

  protected abstract E getEmptyContent(C context);

  protected abstract E getContent(ISelectable selectable, C context);

  protected abstract boolean exists(C context);

  public void dispose() {
    // Removed first, so transactionEnd no longer runs while the handles are being released.
    fTransactionListener.remove();
    for(IListenerHandle handle: fScheduleRemoveHandle) {
      handle.remove();
    }
    for(DependencyListener listener: fDependencyListeners.values()) {
      listener.dispose();
    }
  }
}
