package ch.dalbenex.environment.contentprovider;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.select.ISelectable;
import ch.dalbenex.core.session.IReadSession;

/**
 * {@link IContentProvider} which provides all {@link PackagedResource}s which
 * are aggregated by another {@link PackagedResource}.
 */
public final class DirectlyAggregatedResources extends
    DirectlyOwnedResources {

  /**
   * Job for selecting the directly owned resources.
   * <p>
   * This job excludes all resources which are owned through a composition.
   * </p>
   */
  public class SelectDirectlyAggregatedResourcesOrdered extends
      SelectDirectlyOwnedResourcesOrdered {

    public SelectDirectlyAggregatedResourcesOrdered(Package pkg, INode node) {
      super(pkg, node);
    }

    @Override
    protected boolean include(ISelectable selectable, INode ownRelation) {
      // Keeps a relation only if the owned-resources job accepts it and it is not a composition,
      // so composed children are left out.
      return super.include(selectable, ownRelation)
          && !Select.isComposition(selectable, ownRelation);
    }
  }

  public DirectlyAggregatedResources() {
    super();
  }

  /**
   * @param readSession
   */
  public DirectlyAggregatedResources(IReadSession readSession) {
    super(readSession);
  }

  @Override
  protected ReadJobNonNull<? extends Iterable<INode>> getDirectlyOwnedResources(
      Package pkg, INode owner) {
    // Swapping the job is the only difference from DirectlyOwnedResources.
    return new SelectDirectlyAggregatedResourcesOrdered(pkg, owner);
  }
}
