/*
 * Supplies a two-level tree in which the workspace root yields its projects and each project
 * yields the existing folders at its resource paths that pass the filter. getElements and
 * hasChildren both go through getChildren, so child lists are computed anew on every call and
 * nothing is cached. getParent walks back from a folder to its project and from a project to the
 * workspace root. Only the three constructor options are kept as state.
 */
package ch.dalbenex.environment.contentprovider;

import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.filter.IFilter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ResourceFoldersContentProvider implements ITreeContentProvider {

  private final boolean fShowClosedProjects;
  private final boolean fOnlyWithDalbenexNature;
  private final IFilter<IContainer> fFilter;

  public ResourceFoldersContentProvider(boolean showClosedProjects, boolean onlyWithDalbenexNature, IFilter<IContainer> filter) {
    fShowClosedProjects = showClosedProjects;
    fOnlyWithDalbenexNature = onlyWithDalbenexNature;
    fFilter = filter;
	}
	
	@Override
	public Object[] getChildren(Object parentElement) {
	  IWorkspaceRoot workspaceRoot = ObjectUtil.castOrNull(parentElement, IWorkspaceRoot.class);
	  if (workspaceRoot != null) {
      return getProjects(workspaceRoot);
	  }
	  IProject project = ObjectUtil.castOrNull(parentElement, IProject.class);
	  if (project != null) {
	    return getResourceContainers(project);
	  }
	  return new Object[0];
	}
	
	private IProject[] getProjects(IWorkspaceRoot workspaceRoot) {
	  List<IProject> result = new ArrayList<>();
	  for (IProject project : workspaceRoot.getProjects()) {
      // With the nature option set, a project failing EnvironmentUtil.isOpenAndHasDalbenexNature
      // is dropped before the open check is reached.
      if (fOnlyWithDalbenexNature && !EnvironmentUtil.isOpenAndHasDalbenexNature(project)) {
        continue;
      }
      if (fShowClosedProjects || (project.isOpen())) {
        result.add(project);
      }
    }
    return result.toArray(new IProject[result.size()]);
	}
	
	@Override
	@CheckForNull
	public Object getParent(Object element) {
	  if (element instanceof IFolder) {
	    return ((IFolder)element).getProject();
	  }
	  if (element instanceof IProject) {
	    return ((IProject) element).getWorkspace().getRoot();
	  }
	  // The workspace root and any element that is not a folder or project have no parent.
	  return null;
	}
	
	private Object[] getResourceContainers(IProject project) {
    Iterable<IPath> resourcePaths = EnvironmentPlugin.getDefault().getResourcePaths(project).getPaths();
    List<IContainer> result = new ArrayList<>();
    for (IPath path : resourcePaths) {
      // An empty path names no folder below the project, so it is skipped before getFolder is
      // called.
      if (path.isEmpty()) {
        continue;
      }
      IFolder folder = project.getFolder(path);
      // Configured paths whose folder is absent from the workspace are left out, as are folders
      // the filter rejects.
      if (!folder.exists() || !fFilter.include(folder)) {
        continue;
      }
      result.add(folder);
    }
    return result.toArray();
	}

	@Override
	public boolean hasChildren(Object element) {
	  // The full child list is built just to test for emptiness, so for a project this reads the
	  // resource paths and checks each folder again.
	  if (getChildren(element).length > 0) {
	    return true;
	  }
		return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
	  Assert.assertNotNull(inputElement);
		return getChildren(inputElement);
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		//nothing to do
	}
}
