/*
 * Provides the instances of a type. It keeps one observer per requested type, which caches that
 * type's instances and forwards additions and removals as notifications with the type as context.
 * Observers are created lazily by getContent and stored in a map. An entry is pruned when its type
 * disappears from its package, which the owned TypesInPackageContentProvider reports, or when the
 * scope of the type's package is removed. dispose tears down the observers, both listener
 * registrations and the owned types provider, and asserts it runs only once.
 */
package ch.dalbenex.environment.contentprovider;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.resourcepool.IResourceScopeListener;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.session.IReadSession;
import ch.dalbenex.core.session.IReadSessionProvider;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.contentprovider.observer.AbstractInstancesForTypeObserver;
import ch.dalbenex.ui.widget.contentprovider.IContentChangeListener;
import ch.dalbenex.ui.widget.contentprovider.IContentProvider;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.collection.HashMap;
import ch.dalbenex.util.collection.IMap;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jcip.annotations.GuardedBy;

public final class InstancesForTypeContentProvider
    extends AbstractContentProvider<PackagedResource, PackagedResource> {

  /**
   * Observer for one type that mirrors its instances in a set. The set is updated by the
   * notifyAdded and notifyRemoved callbacks before the outer provider's listeners are told.
   */
  private class InstancesForTypeObserver extends AbstractInstancesForTypeObserver {

    @GuardedBy("fInstances")
    private final Set<PackagedResource> fInstances = new HashSet<PackagedResource>();

    /**
     * @param session
     * @param type
     * @param predicate
     */
    @SuppressWarnings("synthetic-access")
    public InstancesForTypeObserver(IReadSession session, PackagedResource type, INode predicate) {
      super(session, type, predicate);


      // The initial instances are copied once, each wrapped with the type's package; later changes
      // arrive only through the two callbacks below.
      Package pkg = type.getPackage();
      for (INode instance : getInstances()) {
        fInstances.add(new PackagedResource(pkg, instance));
      }
    }

    @Override
    protected void notifyAdded(INode resource) {
      PackagedResource packagedResource = new PackagedResource(getType().getPackage(), resource);
      // Only the set update is done under its lock; listeners are notified after the lock is
      // released.
      synchronized (fInstances) {
        fInstances.add(packagedResource);
      }

      InstancesForTypeContentProvider.this.notifyAdded(getType(), packagedResource);
    }

    @Override
    protected void notifyRemoved(INode resource) {
      PackagedResource packagedResource = new PackagedResource(getType().getPackage(), resource);
      synchronized (fInstances) {
        fInstances.remove(packagedResource);
      }

      InstancesForTypeContentProvider.this.notifyRemoved(getType(), packagedResource);
    }

    /**
     * Returns a snapshot taken under the lock, so callers can iterate it while the set keeps
     * changing.
     */
    public List<PackagedResource> getCopyOfInstances() {
      synchronized (fInstances) {
        return new ArrayList<PackagedResource>(fInstances);
      }
    }
  }

  /**
   * Observer cache keyed by type; each entry that is removed from the map is disposed along with
   * it.
   */
  private final IMap<PackagedResource, InstancesForTypeObserver> fType2InstanceProvider = new HashMap<PackagedResource, InstancesForTypeObserver>();

  private final TypesInPackageContentProvider fPackagedResourceTypesProvider;

  private boolean fIsDisposed = false;

  private final IReadSessionProvider<?> fSessionProvider;

  private final INode fPredicate;

  private IListenerHandle fResourcePoolListener;

  private IListenerHandle fTypesInPackageListener;

  public InstancesForTypeContentProvider() {
    this(EnvironmentPlugin.getGuiSessionProvider(false));
  }


  public InstancesForTypeContentProvider(IReadSessionProvider<?> sessionProvider) {
    fSessionProvider = sessionProvider;
    // Instances are found through the typeOf relation of the core package.
    fPredicate = CorePackage.Resource_typeOf;

    fPackagedResourceTypesProvider = new TypesInPackageContentProvider(sessionProvider);

    addResourcePoolListener(sessionProvider);
    addTypeInPackageListener(fPackagedResourceTypesProvider);

  }

  private void addTypeInPackageListener(IContentProvider<Package, PackagedResource> typesInPackageProvider) {
    fTypesInPackageListener = typesInPackageProvider.addContentChangeListener(new IContentChangeListener<Package, PackagedResource>() {

      public void dataAdded(Package context, PackagedResource data) {
        // Not handled
      }

      // When a type is removed from its package, its observer is dropped and disposed; types that
      // were never queried have no observer, so nothing is done for them.
      public void dataRemoved(Package context, PackagedResource type) {
        InstancesForTypeObserver instanceProvider = fType2InstanceProvider.remove(type);
        if (instanceProvider == null) {
          return;
        }
        instanceProvider.dispose();
      }
    });
  }

  private void addResourcePoolListener(IReadSessionProvider<?> resourcePool) {
    fResourcePoolListener = resourcePool.addResourceScopeListener(new IResourceScopeListener.Stub() {

      @Override
      public void scopeRemoved(IResourceScope scope) {

        // The iterator's remove lets entries be dropped during iteration; every observer whose
        // type's package lies in the removed scope is disposed.
        Iterator<Map.Entry<PackagedResource, InstancesForTypeObserver>> itTypeEntries = fType2InstanceProvider.entrySet().iterator();
        while (itTypeEntries.hasNext()) {
          Map.Entry<PackagedResource, InstancesForTypeObserver> entry = itTypeEntries.next();
          if (entry.getKey().getPackage().getScope().equals(scope) == false) {
            continue;
          }

          entry.getValue().dispose();
          itTypeEntries.remove();
        }
      }
    });
  }

  @Override
  public Iterable<PackagedResource> getContent(PackagedResource type) {
    InstancesForTypeObserver instanceProvider = fType2InstanceProvider.get(type);
    // On the first request for a type, an observer is created in the read session of the type's
    // package scope. If that scope is unknown, an empty set is returned and nothing is cached, so
    // a later call tries again.
    if (instanceProvider == null) {
      try {
        IReadSession session = fSessionProvider.getReadSession(type.getPackage().getScope());
        instanceProvider = new InstancesForTypeObserver(session, type, fPredicate);
        fType2InstanceProvider.put(type, instanceProvider);
      } catch (UnknownScopeException e) {
        return Collections.emptySet();
      }
    }

    return instanceProvider.getCopyOfInstances();
  }

  @Override
  public boolean exists(PackagedResource context) {
    try {
      // A context whose scope is unknown to the session provider counts as not existing.
      IReadSession session = fSessionProvider.getReadSession(context.getPackage().getScope());
      return Select.exists(session, context.getResource());
    } catch (UnknownScopeException e) {
      return false;
    }
  }

  @Override
  public void dispose() {
    Assert.assertFalse("Double dispose", fIsDisposed);

    fIsDisposed = true;
    // Observers are disposed but left in the map; fIsDisposed guards against a second run.
    for (AbstractInstancesForTypeObserver instanceProvider : fType2InstanceProvider.values()) {
      instanceProvider.dispose();
    }

    // The types listener is removed before the types provider is disposed, so that provider no
    // longer holds it at that point; super.dispose then asserts that clients removed their own
    // listeners.
    fResourcePoolListener.remove();
    fTypesInPackageListener.remove();

    fPackagedResourceTypesProvider.dispose();

    super.dispose();
  }

}
