package ch.dalbenex.environment.contentprovider;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Impl of {@link IContentProvider} which provides a static collection, which is
 * not updatet or listened to.
 * 
 */
public class FixedCollectionContentProvider<D> extends
    AbstractContentProvider<ContentRoot, D> {

  /**
   * the data array.
   */
  private final ArrayList<D> fData;

  /**
   * @param data
   *          the data to provide
   */
  public FixedCollectionContentProvider(Collection<D> data) {
    // Copied at construction: later changes to the passed collection are not seen, and listeners
    // are never notified.
    fData = new ArrayList<D>(data);
    fData.trimToSize();
  }

  @Override
  public Iterable<D> getContent(ContentRoot context) {
    return fData;
  }

  @Override
  public boolean exists(ContentRoot context) {
    // The single root context always exists.
    return true;
  }
}
