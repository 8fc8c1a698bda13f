/*
 * Turns patch notifications into created, disposed or changed callbacks for each package.
 * patchUpdate gathers the nodes that each patch creates and disposes, grouped by package, and
 * passes each touched package to checkForChange. checkForChange drops nodes that appear as both
 * created and disposed. It then compares what remains with the package's current resources, read
 * through the executor.
 */
package ch.dalbenex.environment.contentprovider;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.listener.IPatchUpdateListener;
import ch.dalbenex.core.patch.IPatch;
import ch.dalbenex.core.patch.ISimplePatchVisitor;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.util.collection.CollectionUtil;
import ch.dalbenex.util.collection.IUnOrderedSet;
import ch.dalbenex.util.collection.MultiMapUnOrdered;
import ch.dalbenex.util.collection.SimpleList;

import java.util.HashSet;
import java.util.Set;

public abstract class PackageChangeListener implements IPatchUpdateListener {

  private final IReadJobExecutor fExecutor;

  public PackageChangeListener(IReadJobExecutor executor) {
    fExecutor = executor;
  }

  @Override
  public void patchUpdate(IPatch patch) {
    final MultiMapUnOrdered<ch.dalbenex.core.Package, INode> created = new MultiMapUnOrdered<>();
    final MultiMapUnOrdered<ch.dalbenex.core.Package, INode> deleted = new MultiMapUnOrdered<>();
    patch.iterateAllPatches(new ISimplePatchVisitor.Stub() {

      @Override
      public void create(ch.dalbenex.core.Package package_, INode resource) {
        created.put(package_, resource);
      }

      @Override
      public void dispose(ch.dalbenex.core.Package package_, INode resource) {
        deleted.put(package_, resource);
      }
    });
    Set<ch.dalbenex.core.Package> packages = new HashSet<>();
    CollectionUtil.addElements(packages, created.keyIterable());
    CollectionUtil.addElements(packages, deleted.keyIterable());
    for (ch.dalbenex.core.Package pkg : packages) {
      // checkForChange trims its lists, so new lists are built for each package.
      checkForChange(pkg, new SimpleList<INode>(created.get(pkg)), new SimpleList<INode>(deleted.get(pkg)));
    }
}

  private void checkForChange(ch.dalbenex.core.Package pkg, SimpleList<INode> created, SimpleList<INode> deleted) {
    // A copy is kept because created is trimmed first, while deleted must be trimmed by the
    // untrimmed list.
    SimpleList<INode> createdBefore = new SimpleList<INode>(created);
    created.removeAll(deleted);
    deleted.removeAll(createdBefore);
    if (created.isEmpty() && deleted.isEmpty()) {
      // nothing changed
      return;
      }
    IUnOrderedSet<PackagedResource> now;
    try {
      now = Select.allResourcesInPackage2(fExecutor, pkg);
    } catch (UnknownScopeException e) {
      // scope disposed
      return;
    }
    // A package that is empty now and lost nodes in this patch is reported as disposed.
    if (now.isEmpty() && !deleted.isEmpty()) {
      notifyPackageDisposed(pkg);
      return;
    }
    // Created is reported only when the current resource count equals the net created count. For
    // example, 3 resources now with 3 created gives created, and 3 now with 1 created gives
    // changed. A package that is empty now with only creations also counts as changed.
    if (now.isEmpty() || now.size() != created.size()) {
      notifyPackageChanged(pkg);
      return;
    }
    notifyPackageCreated(pkg);
  }

  protected abstract void notifyPackageCreated(ch.dalbenex.core.Package pkg);
  protected abstract void notifyPackageDisposed(ch.dalbenex.core.Package pkg);
  protected abstract void notifyPackageChanged(ch.dalbenex.core.Package pkg);
}
