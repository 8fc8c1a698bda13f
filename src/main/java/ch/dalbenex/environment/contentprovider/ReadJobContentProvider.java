/*
 * Bridges a ReadJobContentProviderQuery to the content-provider base. The query does the reading,
 * and its hooks call back into this provider's getEmptyContent, getContent(selectable, context)
 * and exists. When the query reports a result to check, the hook passes it to notifyDiff.
 */
package ch.dalbenex.environment.contentprovider;

import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.select.ISelectable;
import ch.dalbenex.environment.session.IGuiReadSession;
import ch.dalbenex.util.collection.IIndexedCollection;

public abstract class ReadJobContentProvider<C, D, E extends IIndexedCollection<D>> extends AbstractContentProvider<C, D> {

  private final ReadJobContentProviderQuery<C, E> fQuery;
  
  protected ReadJobContentProvider(IGuiReadSession session) {
    // Calls are qualified with ReadJobContentProvider.this because the anonymous query declares
    // methods of the same names. Those methods would otherwise hide the provider's.
    fQuery = new ReadJobContentProviderQuery<C, E>(session) {
      
      @Override
      protected void checkForChanges(C context, E result) {
        ReadJobContentProvider.this.notifyDiff(context, result);
      }
      
      @Override
      protected E getEmptyContent(C context) {
        return ReadJobContentProvider.this.getEmptyContent();
      }
      
      @Override
      protected E getContent(ISelectable selectable, C context) {
        return ReadJobContentProvider.this.getContent(selectable, context);
      }
      
      @Override
      protected boolean exists(C context) {
        return ReadJobContentProvider.this.exists(context);
      }
      
    };
  }
  
  protected IReadJobExecutor getReadJobExecutor() {
    return fQuery.getReadJobExecutor();
  }
  
  @Override
  public E getContent(C context) {
    return fQuery.getContent(context);
  }

  protected abstract E getEmptyContent();

  protected abstract E getContent(ISelectable selectable, C context);
  
  protected void notifyDiff(C context, IIndexedCollection<D> oldData) {
    // The given data is compared against what the query returns for the context now.
    notifyDiff(context, oldData, getContent(context));
  }

  @Override
  public void dispose() {
    // The query is disposed before the base provider.
    fQuery.dispose();
    super.dispose();
  }

}
