/*
 * Provides, for a packaged resource, the resources it owns directly through own relations, and
 * reports ownership changes to listeners. getContent runs a select job in the read session and
 * wraps each found node with the context's package. Subclasses swap that job through
 * getDirectlyOwnedResources, as DirectlyAggregatedResources does to drop compositions. The
 * ownership listener registered in the constructor turns each added or removed own statement into
 * a notification whose context is the subject and whose data is the object. findContext goes the
 * other way, from an owned resource to its owner.
 */
package ch.dalbenex.environment.contentprovider;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.listener.IOwnershipListener;
import ch.dalbenex.core.select.ISelectable;
import ch.dalbenex.core.select.PackageReadJobNonNull;
import ch.dalbenex.core.session.IReadSession;
import ch.dalbenex.core.set.INodeSet;
import ch.dalbenex.core.set.NodeSet;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.ui.widget.contentprovider.IContentContextFinder;
import ch.dalbenex.ui.widget.contentprovider.IContentProvider;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * Impl of {@link IContentProvider} which provides all {@link PackagedResource}
 * elements which are aggregated or composed by a {@link PackagedResource}
 * elements.
 */
public class DirectlyOwnedResources extends
    AbstractContentProvider<PackagedResource, PackagedResource> implements
    IContentContextFinder<PackagedResource, PackagedResource> {

  /**
   * Selects the resources directly owned by a node through its allowed own
   * relations.
   */
  public static class SelectDirectlyOwnedResourcesOrdered extends
      PackageReadJobNonNull<INodeSet> {

    public SelectDirectlyOwnedResourcesOrdered(Package pack, INode fromNode) {
      super(pack, fromNode, true);
    }

    @Override
    protected INodeSet doExecuteOn(ISelectable selectable) {
      NodeSet ownedResources = new NodeSet();

      // Each own relation allowed for fNode contributes its objects unless the include hook
      // rejects it; the base hook keeps every relation.
      for (INode ownRelation : Select.allowedRelations(selectable, fNode,
          CorePackage.OwnRelation)) {
        if (include(selectable, ownRelation) == false) {
          continue;
        }

        ownedResources.addAll(Select.objectsForRelation(selectable,
            ownRelation, fNode));
      }

      ownedResources.compact();

      return ownedResources;
    }

    /**
     * Whether the resources owned through the given relation are selected.
     */
    protected boolean include(ISelectable selectable, INode ownRelation) {
      return true;
    }

  }

  /**
   * Session used for every query and for the ownership listener; the no-argument constructor takes
   * the global read session of the GUI session provider.
   */
  private final IReadSession fSession;

  private final IListenerHandle fResourceListenerHandle;

  public DirectlyOwnedResources() {
    this(EnvironmentPlugin.getGuiSessionProvider(false).getReadSessionGlobal());
  }

  public DirectlyOwnedResources(IReadSession session) {
    fSession = session;

    fResourceListenerHandle = fSession
        .addOwnershipListener(new IOwnershipListener() {

          // Both ends of the statement are wrapped with the statement's package, so the context is
          // the owner (the subject) and the data is the owned resource (the object).
          public void ownStatementAdded(Statement statement) {
            notifyAdded(new PackagedResource(statement.getPackage(), statement
                .subject()), new PackagedResource(statement.getPackage(),
                statement.object()));
          }

          public void ownStatementRemoved(Statement statement) {
            notifyRemoved(new PackagedResource(statement.getPackage(), statement
                .subject()), new PackagedResource(statement.getPackage(),
                statement.object()));
          }
        });
  }

  @Override
  public Iterable<PackagedResource> getContent(PackagedResource context) {
    Package runtimePackage = context.getPackage();

    List<PackagedResource> ownedResources = new ArrayList<PackagedResource>();
    // Every found node is wrapped with the context's package, so the content always lies in the
    // package of the context it was requested for.
    for (INode current : fSession.execute(getDirectlyOwnedResources(
        runtimePackage, context.getResource()))) {
      ownedResources.add(new PackagedResource(runtimePackage, current));
    }
    return ownedResources;
  }

  /**
   * Create the select job for selecting the owned resources. Can be overridden
   * by subclasses.
   */
  protected ReadJobNonNull<? extends Iterable<INode>> getDirectlyOwnedResources(
      Package runtimePackage, INode context) {
    return new SelectDirectlyOwnedResourcesOrdered(runtimePackage, context);
  }

  @Override
  public void dispose() {
    // Detaches from the session first; the base dispose then checks that all client listeners are
    // gone.
    fResourceListenerHandle.remove();

    super.dispose();
  }

  public boolean exists(PackagedResource context) {
    return Select.exists(fSession, context.getPackage(), context.getResource());
  }

  public Class<PackagedResource> getContextType() {
    return PackagedResource.class;
  }

  public Class<PackagedResource> getDataType() {
    return PackagedResource.class;
  }

  public IContentProvider<PackagedResource, PackagedResource> getContentProvider() {
    return this;
  }

  public PackagedResource findContext(PackagedResource data) {
    // Root resources have no context, so null is returned for them, as it is for resources without
    // an owner.
    if (Select.isRootResource(fSession, data) == true) {
      return null;
    }

    INode owner = Select.ownerOrNull(fSession, data.getResource());
    if (owner == null) {
      return null;
    }

    // The owner is placed in the data's package, which matches how getContent wraps its results.
    return new PackagedResource(data.getPackage(), owner);
  }
}
