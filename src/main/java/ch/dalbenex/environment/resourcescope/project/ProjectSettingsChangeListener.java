package ch.dalbenex.environment.resourcescope.project;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.Path;

/**
 * Reports the projects whose settings may have changed: their settings file was added, removed or changed (marker
 * changes do not count), or the project was added, removed, opened, closed or got a new description (e.g. the
 * Dalbenex nature was added). Register it for {@link IResourceChangeEvent#POST_CHANGE}.
 */
public abstract class ProjectSettingsChangeListener implements IResourceChangeListener {

	private static final int IGNORED_FLAGS = IResourceDelta.MARKERS | IResourceDelta.SYNC;
	private static final int PROJECT_FLAGS = IResourceDelta.OPEN | IResourceDelta.DESCRIPTION;

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta delta = event.getDelta();
		if (delta == null) {
			return;
		}
		Set<IProject> changedProjects = new LinkedHashSet<IProject>();
		for (IResourceDelta projectDelta : delta.getAffectedChildren()) {
			IResource resource = projectDelta.getResource();
			if (resource instanceof IProject && isSettingsChange(projectDelta)) {
				changedProjects.add((IProject) resource);
			}
		}
		for (IProject project : changedProjects) {
			notifyProjectSettingsChanged(project);
		}
	}

	private static boolean isSettingsChange(IResourceDelta projectDelta) {
		if (projectDelta.getKind() != IResourceDelta.CHANGED || (projectDelta.getFlags() & PROJECT_FLAGS) != 0) {
			return true;
		}
		IResourceDelta settingsDelta = projectDelta.findMember(new Path(ProjectPreferences.SETTINGS_FILE_NAME));
		if (settingsDelta == null) {
			return false;
		}
		return settingsDelta.getKind() != IResourceDelta.CHANGED || (settingsDelta.getFlags() & ~IGNORED_FLAGS) != 0;
	}

	protected abstract void notifyProjectSettingsChanged(IProject project);
}
