/*
 * Supplies the packages of a resource scope as content. A patch listener registered at
 * construction reports a created package as added and a disposed one as removed, both under the
 * package's scope. Changed packages produce no notification. dispose removes the listener and may
 * be called only once.
 */
package ch.dalbenex.environment.contentprovider;

import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.session.IReadSession;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.Collections;

public final class PackagesInScopeContentProvider extends AbstractContentProvider<IResourceScope, ch.dalbenex.core.Package> {

  private final IReadSession fSession;
  
  private boolean fIsDisposed = false;
  private final IListenerHandle fListenerHandle;
  
  public PackagesInScopeContentProvider() {
    // The global read session from the GUI session provider is used.
    this(EnvironmentPlugin.getGuiSessionProvider(false).getReadSessionGlobal());
  }
  
  public PackagesInScopeContentProvider(IReadSession session) {
    fSession = session;
    // Runs after fSession is assigned, because addPackageListener registers on it.
    fListenerHandle = addPackageListener();
  }
  
  private IListenerHandle addPackageListener() {
    // The session also serves as the read executor the listener uses to query a package's current
    // resources.
    return fSession.addPatchUpdateListener(new PackageChangeListener(fSession) {
      
      @Override
      protected void notifyPackageDisposed(ch.dalbenex.core.Package package_) {
        notifyRemoved(package_.getScope(), package_);
      }
      
      @Override
      protected void notifyPackageCreated(ch.dalbenex.core.Package package_) {
        notifyAdded(package_.getScope(), package_);
      }
      
      @Override
      protected void notifyPackageChanged(ch.dalbenex.core.Package pkg) {
      }
    });
  }

  @Override
  public Iterable<ch.dalbenex.core.Package> getContent(IResourceScope scope) {
    try {
      return Select.packagesInScope(fSession, scope);
    } catch (UnknownScopeException e) {
      // An unknown scope is shown as having no packages.
      return Collections.emptyList();
    }
  }

  @Override
  public boolean exists(IResourceScope context) {
    return context.isValid();
  }
  
  @Override
  public void dispose() {
    // A second dispose fails this assertion before the listener handle would be removed again.
    Assert.assertFalse("Double dispose", fIsDisposed);
    fIsDisposed = true;
    fListenerHandle.remove();
    super.dispose();
  }

}
