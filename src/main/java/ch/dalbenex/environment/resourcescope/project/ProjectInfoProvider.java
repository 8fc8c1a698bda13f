/*
 * Caches, per project, the folder paths read from the project's settings file and answers folder
 * queries from that cache. getProjectInfo compares the settings file's modification stamp with the
 * cached one, and reads again through ProjectPreferences when they differ. A workspace listener
 * also drops a project's entry and tells the registered listeners whenever
 * ProjectSettingsChangeListener reports that project. Scopes that are not project scopes bypass
 * the cache and read their preferences on each call.
 */
package ch.dalbenex.environment.resourcescope.project;

import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.generator.target.TargetFolderSettings;
import ch.dalbenex.platform.ProjectPreferencesException;
import ch.dalbenex.platform.preference.IAsPreferences;
import ch.dalbenex.platform.preference.ResourcePaths;
import ch.dalbenex.util.collection.IOrderedSet;
import ch.dalbenex.util.collection.OrderedSet;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.listener.ListenerList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The folder settings of the projects' settings files: resource, template and target folders (paths relative to the
 * project). They are cached per project and read again when the settings file changed; a project whose settings
 * cannot be read has no folders. The listeners hear of projects whose settings may have changed.
 */
public class ProjectInfoProvider {

	/**
	 * Selects which cached path list ProjectInfo.getPaths returns.
	 */
	public enum SpecialFolderType {
		ResourceFolder, TemplateFolder, TargetFolder
	}

	public interface IProjectInfoListener {
		void projectInfoChanged(IProject project);
	}

	/**
	 * One snapshot of a project's settings, tagged with the settings file stamp it was read at.
	 * Its lists are unmodifiable and shared between callers, so the public getters hand out
	 * copies.
	 */
	private static final class ProjectInfo {
		private final long fModificationStamp;
		private final List<IPath> fResourcePaths;
		private final List<String> fBuiltins;
		private final List<IPath> fTemplatePaths;
		private final List<IPath> fTargetPaths;

		ProjectInfo(long modificationStamp, List<IPath> resourcePaths, List<String> builtins, List<IPath> templatePaths,
				List<IPath> targetPaths) {
			fModificationStamp = modificationStamp;
			fResourcePaths = resourcePaths;
			fBuiltins = builtins;
			fTemplatePaths = templatePaths;
			fTargetPaths = targetPaths;
		}

		List<IPath> getPaths(SpecialFolderType type) {
			switch (type) {
			case ResourceFolder:
				return fResourcePaths;
			case TemplateFolder:
				return fTemplatePaths;
			// TargetFolder, and any later constant, falls through to the target paths.
			default:
				return fTargetPaths;
			}
		}
	}

	/**
	 * Guarded by its own monitor, which is held only for lookups and stores, never while the
	 * settings file is read.
	 */
	private final Map<IProject, ProjectInfo> fProjectInfos = new HashMap<IProject, ProjectInfo>();
	private final ListenerList<IProjectInfoListener> fListeners = new ListenerList<IProjectInfoListener>();

	public ProjectInfoProvider(IWorkspace workspace) {
		// The listener is registered for the provider's whole life; nothing here removes it.
		workspace.addResourceChangeListener(new ProjectSettingsChangeListener() {
			@Override
			protected void notifyProjectSettingsChanged(IProject project) {
				synchronized (fProjectInfos) {
					// The entry is dropped before the listeners run, so a listener that queries
					// again reads the settings afresh.
					fProjectInfos.remove(project);
				}
				// Listeners are called outside the lock, on the thread delivering the resource
				// event.
				for (IProjectInfoListener listener : fListeners) {
					listener.projectInfoChanged(project);
				}
			}
		}, IResourceChangeEvent.POST_CHANGE);
	}

	public ResourcePaths getResourcePaths(IResourceScope scope) {
		ProjectScope projectScope = ProjectUtil.asProjectScope(scope);
		if (projectScope != null) {
			return getResourcePaths(projectScope.getProject());
		}
		try {
			ResourcePaths resourcePaths = ProjectPreferences.read(scope).getResourcePaths();
			// Fresh collections, so the caller may change the result without touching the
			// preferences object.
			return new ResourcePaths(new OrderedSet<IPath>(resourcePaths.getPaths()),
					new ArrayList<String>(resourcePaths.getBuiltins()));
		} catch (ProjectPreferencesException e) {
			// An unreadable settings file gives empty, modifiable collections rather than an
			// exception.
			return new ResourcePaths(new OrderedSet<IPath>(), new ArrayList<String>());
		}
	}

	/** @return a copy of the resource paths of the project, which the caller may change */
	public ResourcePaths getResourcePaths(IProject project) {
		ProjectInfo info = getProjectInfo(project);
		return new ResourcePaths(new OrderedSet<IPath>(info.fResourcePaths), new ArrayList<String>(info.fBuiltins));
	}

	public IOrderedSet<IPath> getTemplatePaths(IResourceScope scope) {
		ProjectScope projectScope = ProjectUtil.asProjectScope(scope);
		if (projectScope != null) {
			return getTemplatePaths(projectScope.getProject());
		}
		try {
			return new OrderedSet<IPath>(ProjectPreferences.read(scope).getTemplatePaths().getPaths());
		} catch (ProjectPreferencesException e) {
			return new OrderedSet<IPath>();
		}
	}

	public IOrderedSet<IPath> getTemplatePaths(IProject project) {
		return new OrderedSet<IPath>(getProjectInfo(project).fTemplatePaths);
	}

	public IOrderedSet<IPath> getTargetPaths(IProject project) {
		return new OrderedSet<IPath>(getProjectInfo(project).fTargetPaths);
	}

	/** @return the target folder settings as they are in the settings file now, which the caller may change */
	public List<TargetFolderSettings> getTargetFolderSettings(IProject project) {
		try {
			// Read from the file on each call, not from the cache, because the cache keeps only
			// the derived target paths.
			return ProjectPreferences.read(project).getTargetFolderSettings();
		} catch (ProjectPreferencesException e) {
			return new ArrayList<TargetFolderSettings>();
		}
	}

	/** @return true if the container is a folder of the type */
	public boolean isSpecialFolder(IContainer container, SpecialFolderType type) {
		IProject project = container.getProject();
		// Only the workspace root has no project; it is never a special folder.
		if (project == null) {
			return false;
		}
		IPath containerPath = container.getProjectRelativePath();
		// Exact match: for the target folder gen, the container gen matches but gen/sub does not,
		// unlike isSpecialFolderResource.
		for (IPath path : getProjectInfo(project).getPaths(type)) {
			if (path.equals(containerPath)) {
				return true;
			}
		}
		return false;
	}

	/** @return true if the resource is a folder of the type or in one */
	public boolean isSpecialFolderResource(IResource resource, SpecialFolderType type) {
		IProject project = resource.getProject();
		if (project == null) {
			return false;
		}
		IPath resourcePath = resource.getProjectRelativePath();
		for (IPath path : getProjectInfo(project).getPaths(type)) {
			// isPrefixOf compares whole segments: gen is a prefix of gen/a.txt but not of
			// generated/a.txt.
			if (path.isPrefixOf(resourcePath)) {
				return true;
			}
		}
		return false;
	}

	public IListenerHandle addProjectInfoListener(IProjectInfoListener listener) {
		return fListeners.add(listener);
	}

	/** @return the project-relative paths of the target folders */
	public static Iterable<IPath> extractTargetPaths(List<TargetFolderSettings> targetFolderSettings) {
		List<IPath> result = new ArrayList<IPath>(targetFolderSettings.size());
		for (TargetFolderSettings settings : targetFolderSettings) {
			// A portable string such as "/gen/java" becomes the relative path gen/java.
			result.add(Path.fromPortableString(settings.getTargetPath()).makeRelative());
		}
		return result;
	}

	private ProjectInfo getProjectInfo(IProject project) {
		IFile settingsFile = project.getFile(ProjectPreferences.SETTINGS_FILE_NAME);
		// A missing settings file has the null stamp, so adding or removing the file changes the
		// stamp and forces a new read.
		long modificationStamp = settingsFile.getModificationStamp();
		synchronized (fProjectInfos) {
			ProjectInfo info = fProjectInfos.get(project);
			if (info != null && info.fModificationStamp == modificationStamp) {
				return info;
			}
		}
		// The file is read outside the lock, so two threads that miss at once may both read it;
		// each put stores a snapshot with the stamp it was read at.
		ProjectInfo info = readProjectInfo(project, modificationStamp);
		synchronized (fProjectInfos) {
			fProjectInfos.put(project, info);
		}
		return info;
	}

	private static ProjectInfo readProjectInfo(IProject project, long modificationStamp) {
		try {
			IAsPreferences preferences = ProjectPreferences.read(project);
			ResourcePaths resourcePaths = preferences.getResourcePaths();
			return new ProjectInfo(modificationStamp, toRelativePaths(resourcePaths.getPaths()),
					Collections.unmodifiableList(new ArrayList<String>(resourcePaths.getBuiltins())),
					toRelativePaths(preferences.getTemplatePaths().getPaths()),
					toRelativePaths(extractTargetPaths(preferences.getTargetFolderSettings())));
		} catch (ProjectPreferencesException e) {
			// An unreadable file is cached as well, under its stamp, so it is not read again until
			// it changes.
			return emptyProjectInfo(modificationStamp);
		}
	}

	private static ProjectInfo emptyProjectInfo(long modificationStamp) {
		List<IPath> noPaths = Collections.emptyList();
		List<String> noBuiltins = Collections.emptyList();
		return new ProjectInfo(modificationStamp, noPaths, noBuiltins, noPaths, noPaths);
	}

	private static List<IPath> toRelativePaths(Iterable<IPath> paths) {
		List<IPath> result = new ArrayList<IPath>();
		for (IPath path : paths) {
			// makeRelative drops a leading slash, so /res and res compare equal in later path
			// queries.
			result.add(path.makeRelative());
		}
		return Collections.unmodifiableList(result);
	}
}
