/*
 * Tracks the open projects that pass EnvironmentUtil.isOpenAndHasDalbenexNature and reports each
 * as a ProjectScope, alongside the plugin's read-only scopes. A workspace listener updates the
 * shared set as projects are added, opened, changed, closed or removed, and it sends an add or
 * remove notice only when membership actually changes. getContent does not rely on that
 * incremental state: it rebuilds the set from a fresh workspace query on every call. Both kinds of
 * notice reach the base class through EnvironmentUtil.displayExecSync, and dispose unregisters the
 * listener at most once.
 */
package ch.dalbenex.environment.contentprovider;

import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.environment.resourcescope.resource.ProjectsResourceChangeListener;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Provides the {@link IResourceScope} that are in the workspace.<br>
 * Listens also to the workspace changes.
 */
public final class ScopesInWorkspaceContentProvider extends AbstractContentProvider<ContentRoot, IResourceScope> {

  /**
   * The listener callbacks and getContent both use this set. getContent also locks on the set
   * itself, because clearing, refilling and iterating must happen under one held lock.
   */
  private final Set<IProject> fProjectsWithDalbenexNature = Collections.synchronizedSet(new HashSet<IProject>());
  private final IWorkspace fWorkspace;
  private final IResourceChangeListener fChangeListener;
  /**
   * This is a plain field, and it lets the listener removal and super.dispose run at most once.
   */
  private boolean fIsDisposed = false;

  public ScopesInWorkspaceContentProvider() {
    this(ResourcesPlugin.getWorkspace());
  }

  public ScopesInWorkspaceContentProvider(IWorkspace workspace) {
    this(workspace, false);
  }

  /**
   * @param testing If true the listener is registered for all event types.
   */
  public ScopesInWorkspaceContentProvider(IWorkspace workspace, boolean testing) {
    fWorkspace = workspace;
    fChangeListener = new ProjectsResourceChangeListener() {

      @Override
      public void projectAdded(IProject project) {
        projectOpenedOrAdded(project);
      }

      @Override
      public void projectOpened(IProject project) {
        projectOpenedOrAdded(project);
      }
      
      private void projectOpenedOrAdded(IProject project) {
        if (!EnvironmentUtil.isOpenAndHasDalbenexNature(project)) {
          return;
        }
        fProjectsWithDalbenexNature.add(project);
        notifyAdded(ContentRoot.ROOT, new ProjectScope(project));
      }

      public void projectChanged(IProject project) {
        boolean hasDalbenexNature = EnvironmentUtil.isOpenAndHasDalbenexNature(project);
        // No notice is sent when the current nature state matches membership. For example, a
        // tracked project that still qualifies gives nothing, while a tracked project that no
        // longer qualifies is removed and reported.
        if (hasDalbenexNature == fProjectsWithDalbenexNature.contains(project)) {
          return;
        }
        if (hasDalbenexNature) {
          fProjectsWithDalbenexNature.add(project);
          notifyAdded(ContentRoot.ROOT, new ProjectScope(project));
        } else {
          fProjectsWithDalbenexNature.remove(project);
          notifyRemoved(ContentRoot.ROOT, new ProjectScope(project));
        }
      }
      
      // The before-hooks do nothing; membership is dropped only in the after-close and
      // after-remove callbacks.
      @Override
      public void beforeProjectRemoved(IProject project) {
      }

      @Override
      public void beforeProjectClosed(IProject project) {
      }

      @Override
      public void afterProjectClosed(IProject project) {
        afterProjectRemovedOrClosed(project);
      }

      @Override
      public void afterProjectRemoved(IProject project) {
        afterProjectRemovedOrClosed(project);
      }
      
      private void afterProjectRemovedOrClosed(IProject project) {
        // Only a project that was tracked produces a removal notice, so closing an untracked
        // project sends nothing.
        if (fProjectsWithDalbenexNature.remove(project) == false){
          return;
        }
        notifyRemoved(ContentRoot.ROOT, new ProjectScope(project));
      }
    };
    // In the testing branch the workspace's default event mask is used. Otherwise only pre-close,
    // pre-delete and post-build events are delivered.
    if(testing) {
      fWorkspace.addResourceChangeListener(fChangeListener);
    }
    else {
      fWorkspace.addResourceChangeListener(fChangeListener, IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.POST_BUILD);
    }
  }
  
  private void updateProjectsWithDalbenexNatureSet() {
    // This is called only from getContent while it holds the set's lock. That lock blocks the
    // listener's add and remove calls, so they never run between the clear and the refill.
    fProjectsWithDalbenexNature.clear();
    fProjectsWithDalbenexNature.addAll(getProjectsInWorkspace());
  }

  private static Collection<IProject> getProjectsInWorkspace() {
    try {
      return ProjectUtil.getOpenProjectsWithDalbenexNature();
    } catch (CoreException e) {
      // A CoreException is passed to Assert.fail, and whatever that call returns is thrown.
      throw Assert.fail(e);
    }
  }

  /**
   * Execute the notification as SWT sync exec.
   */
  @Override
  protected void notifyAdded(final ContentRoot root, final IResourceScope scope) {
    // The caller, typically the resource listener, blocks until the base notification has run.
    EnvironmentUtil.displayExecSync(new Runnable() {
      
      @Override
      public void run() {
          // The outer-qualified super is needed because a plain super inside the Runnable would
          // refer to the Runnable's own superclass.
          ScopesInWorkspaceContentProvider.super.notifyAdded(root, scope);
      }
    });
  }

  /**
   * @see #notifyAdded(ContentRoot, IResourceScope)
   */
  @Override
  protected void notifyRemoved(final ContentRoot root, final IResourceScope scope) {
    EnvironmentUtil.displayExecSync(new Runnable() {
      
      @Override
      public void run() {
          ScopesInWorkspaceContentProvider.super.notifyRemoved(root, scope);
      }
    });
  }
  
  @Override
  public void dispose() {
    if(fIsDisposed) {
      return;
    }
    fIsDisposed = true;
    fWorkspace.removeResourceChangeListener(fChangeListener);
    super.dispose();
  }

  @Override
  public Iterable<IResourceScope> getContent(ContentRoot context) {
    // Read-only scopes come first, followed by one new ProjectScope for each tracked project. The
    // projects come in the order the hash set iterates them, which is unspecified.
    List<IResourceScope> result = new ArrayList<>();
    result.addAll(EnvironmentPlugin.getDefault().getReadOnlyScopes());
    synchronized (fProjectsWithDalbenexNature) {
      updateProjectsWithDalbenexNatureSet();
      for (IProject project : fProjectsWithDalbenexNature) {
        result.add(new ProjectScope(project));
      }
    }
    // A new list is returned on each call, and each ProjectScope in it is a new instance. Notices
    // and content for the same project therefore carry separate objects.
    return result;
  }

  @Override
  public boolean exists(ContentRoot context) {
    return true;
  }
}
