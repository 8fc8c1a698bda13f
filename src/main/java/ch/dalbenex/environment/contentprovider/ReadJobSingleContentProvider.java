package ch.dalbenex.environment.contentprovider;

import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.select.ISelectable;
import ch.dalbenex.environment.session.IGuiReadSession;
import ch.dalbenex.util.ObjectUtil;

public abstract class ReadJobSingleContentProvider<C, D> extends AbstractSingleContentProvider<C, D> {

  private final ReadJobContentProviderQuery<C, D> fQuery;

  protected ReadJobSingleContentProvider(IGuiReadSession session) {
    // Forwards the query's abstract hooks to this provider, so a subclass implements them here.
    fQuery = new ReadJobContentProviderQuery<C, D>(session) {

      @Override
      protected void checkForChanges(C context, D result) {
        ReadJobSingleContentProvider.this.checkForChanges(context, result);
      }

      @Override
      protected D getEmptyContent(C context) {
        return ReadJobSingleContentProvider.this.getEmptyContent(context);
      }

      @Override
      protected D getContent(ISelectable selectable, C context) {
        return ReadJobSingleContentProvider.this.getContent(selectable, context);
      }

      @Override
      protected boolean exists(C context) {
        return ReadJobSingleContentProvider.this.exists(context);
      }
    };
  }

  protected IReadJobExecutor getReadJobExecutor() {
    return fQuery.getReadJobExecutor();
  }

  public D getContent(C context) {
    return fQuery.getContent(context);
  }

  protected abstract D getEmptyContent(C context);

  protected abstract D getContent(ISelectable selectable, C context);

  /**
   * Compares the old content with the current content of the context and
   * notifies the listeners only if they differ.
   */
  protected void checkForChanges(C context, D oldData) {
    // The changed context is no longer cached, so this computes the content again and registers
    // new dependencies.
    checkForChanges(context, oldData, getContent(context));
  }

  /**
   * Compares the new content with the old content.<br>
   * If they are not equal calls {@link #notifyChanged(Object, Object)}.
   */
  private void checkForChanges(C context, D oldData, D newData) {
    if (equals(oldData, newData)) {
      return;
    }
    notifyChanged(context, newData);
  }

  /**
   * Decides whether the old and the new content are equal.<br>
   * If they are different notifyChanged is called.
   */
  protected boolean equals(D oldData, D newData) {
    // Override to define when old and new content count as equal. Only a difference leads to
    // notifyChanged.
    return ObjectUtil.objectEquals(oldData, newData);
  }

  @Override
  public void dispose() {
    // The query is disposed first, so its dependency listeners are released before the listeners
    // here.
    fQuery.dispose();
    super.dispose();
  }
}
