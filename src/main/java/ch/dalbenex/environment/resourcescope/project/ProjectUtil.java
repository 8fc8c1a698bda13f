package ch.dalbenex.environment.resourcescope.project;

import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.resourcestore.ResourceStore;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.environment.resourcescope.EnvironmentResourceScopeBundleActivator;
import ch.dalbenex.environment.resourcescope.nature.DalbenexNature;
import ch.dalbenex.environment.resourcescope.resource.ResourceUtil;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * Projects as Dalbenex sees them: natures, Java set-up, and the mapping between packages and workspace folders. A
 * package (scope, location, sub path) of a project scope is the folder location/subPath of the project; a root
 * resource of it is the file &lt;GUID&gt;.{@value ResourceStore#FILE_EXTENSION} in that folder.
 */
public final class ProjectUtil {

	public static final String PDE_NATURE_ID = "org.eclipse.pde.PluginNature";
	public static final String DALBENEX_CONTAINER_ID = "ch.dalbenex.DALBENEX_CONTAINER";

	private ProjectUtil() {
	}

	/** @return the project of a project scope, null for other scopes */
	@CheckForNull
	public static IProject getProject(IResourceScope scope) {
		ProjectScope projectScope = asProjectScope(scope);
		return projectScope == null ? null : projectScope.getProject();
	}

	@CheckForNull
	public static ProjectScope asProjectScope(IResourceScope scope) {
		return scope instanceof ProjectScope ? (ProjectScope) scope : null;
	}

	public static Collection<IProject> getOpenProjectsWithDalbenexNature() throws CoreException {
		List<IProject> result = new ArrayList<IProject>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (project.isOpen() && DalbenexNature.projectHasDalbenexNature(project)) {
				result.add(project);
			}
		}
		return result;
	}

	/** @return the file of the root resource (it need not exist), null if its package is not in a project */
	@CheckForNull
	public static IFile findFileFor(PackagedResource rootResource) {
		IContainer container = findContainerFor(rootResource.getPackage());
		if (container == null) {
			return null;
		}
		return container.getFile(new Path(ResourceStore.getFileName(rootResource.getResource())));
	}

	/** @return the folder of the package (it need not exist), null if the package is not in a project */
	@CheckForNull
	public static IContainer findContainerFor(Package pkg) {
		IProject project = getProject(pkg.getScope());
		if (project == null) {
			return null;
		}
		IPath path = new Path(pkg.getLocation()).append(pkg.getSubPath());
		return ResourceUtil.getContainerRelativeToContainer(project, path);
	}

	/** @return the package of the folder, null if it is not a resource folder or in one */
	@CheckForNull
	public static Package findPackageFor(IContainer container) {
		IProject project = container.getProject();
		if (project == null) {
			return null;
		}
		IPath containerPath = container.getProjectRelativePath();
		ProjectInfoProvider infoProvider = EnvironmentResourceScopeBundleActivator.getDefault().getProjectInfoProvider();
		for (IPath resourcePath : infoProvider.getResourcePaths(project).getPaths()) {
			IPath location = resourcePath.makeRelative();
			if (location.isPrefixOf(containerPath)) {
				IPath subPath = containerPath.removeFirstSegments(location.segmentCount());
				return Package.create(new ProjectScope(project), location.toPortableString(), subPath.toPortableString());
			}
		}
		return null;
	}

	public static void addNatureToProject(IProject project, String natureId) throws CoreException {
		IProjectDescription description = project.getDescription();
		List<String> natureIds = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
		if (natureIds.contains(natureId)) {
			return;
		}
		natureIds.add(natureId);
		description.setNatureIds(natureIds.toArray(new String[natureIds.size()]));
		project.setDescription(description, null);
	}

	public static void removeNatureFromProject(IProject project, String natureId) throws CoreException {
		IProjectDescription description = project.getDescription();
		List<String> natureIds = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
		if (!natureIds.remove(natureId)) {
			return;
		}
		description.setNatureIds(natureIds.toArray(new String[natureIds.size()]));
		project.setDescription(description, null);
	}

	public static boolean hasPdeNature(IProject project) {
		return hasNature(project, PDE_NATURE_ID);
	}

	public static boolean hasJavaNature(IProject project) {
		return hasNature(project, JavaCore.NATURE_ID);
	}

	private static boolean hasNature(IProject project, String natureId) {
		if (!project.isAccessible()) {
			return false;
		}
		try {
			return project.hasNature(natureId);
		} catch (CoreException e) {
			return false;
		}
	}

	/** @return true if the class path of the Java project holds the container {@value #DALBENEX_CONTAINER_ID} */
	public static boolean hasDalbenexContainer(IProject project) {
		if (!hasJavaNature(project)) {
			return false;
		}
		try {
			IClasspathEntry[] rawClassPath = EnvironmentResourceScopeBundleActivator.getDefault().getRawClassPathCache()
					.getRawClassPath(JavaCore.create(project));
			for (IClasspathEntry entry : rawClassPath) {
				if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER
						&& DALBENEX_CONTAINER_ID.equals(entry.getPath().segment(0))) {
					return true;
				}
			}
			return false;
		} catch (JavaModelException e) {
			Assert.logWarning(e);
			return false;
		}
	}

	/**
	 * Adds the Java nature if it is missing, with the JRE as the only class path entry (not JDT's default, the project
	 * root as source folder, which would hold every folder later added as source folder), and the container
	 * {@value #DALBENEX_CONTAINER_ID} unless it is a plug-in project.
	 */
	public static IJavaProject makeJavaProject(IProject project) throws CoreException {
		IJavaProject javaProject = JavaCore.create(project);
		if (!project.hasNature(JavaCore.NATURE_ID)) {
			addNatureToProject(project, JavaCore.NATURE_ID);
			javaProject.setRawClasspath(new IClasspathEntry[] {
					JavaCore.newContainerEntry(new Path(JavaRuntime.JRE_CONTAINER)) },
					project.getFullPath().append("bin"), null);
		}
		if (!hasPdeNature(project)) {
			addClassPathEntry(javaProject,
					new IClasspathEntry[] { JavaCore.newContainerEntry(new Path(DALBENEX_CONTAINER_ID)) });
		}
		return javaProject;
	}

	/** Appends the entries whose paths are not yet on the class path of the project. */
	public static void addClassPathEntry(IJavaProject javaProject, IClasspathEntry[] entries) throws JavaModelException {
		IClasspathEntry[] rawClassPath = javaProject.getRawClasspath();
		Map<IPath, IClasspathEntry> newEntries = asClassPathEntryMap(rawClassPath, entries);
		if (newEntries.size() == rawClassPath.length) {
			return;
		}
		javaProject.setRawClasspath(newEntries.values().toArray(new IClasspathEntry[newEntries.size()]), null);
	}

	/**
	 * @return the entries by path in class path order: the raw entries, then the additional entries whose paths are
	 *         not among them
	 */
	public static Map<IPath, IClasspathEntry> asClassPathEntryMap(IClasspathEntry[] rawClassPath,
			IClasspathEntry[] additionalEntries) {
		Map<IPath, IClasspathEntry> result = new LinkedHashMap<IPath, IClasspathEntry>();
		for (IClasspathEntry entry : rawClassPath) {
			result.putIfAbsent(entry.getPath(), entry);
		}
		for (IClasspathEntry entry : additionalEntries) {
			result.putIfAbsent(entry.getPath(), entry);
		}
		return result;
	}
}
