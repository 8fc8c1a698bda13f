/*
 * Dispatches workspace resource change events to per-project callbacks. resourceChanged chooses a
 * route by event type: the two pre-events carry the project itself, and every other type is read
 * through its delta. Within a delta only the top-level children are examined, one by one, in
 * projectDeltaChanged.
 */
package ch.dalbenex.environment.resourcescope.resource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;

/**
 * Turns workspace resource change events into the life cycle of projects: PRE_CLOSE and PRE_DELETE events give the
 * "before" calls, the project deltas of the other events (POST_CHANGE, PRE_BUILD, POST_BUILD) give added, opened,
 * closed, removed and changed (the project description, e.g. its natures, changed).
 */
public abstract class ProjectsResourceChangeListener implements IResourceChangeListener {

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		switch (event.getType()) {
		case IResourceChangeEvent.PRE_CLOSE:
			// The cast is guarded, so a pre-event whose resource is not a project calls nothing.
			if (event.getResource() instanceof IProject) {
				beforeProjectClosed((IProject) event.getResource());
			}
			break;
		case IResourceChangeEvent.PRE_DELETE:
			if (event.getResource() instanceof IProject) {
				beforeProjectRemoved((IProject) event.getResource());
			}
			break;
		default:
			IResourceDelta delta = event.getDelta();
			if (delta != null) {
				// Only direct children of the root delta are looked at. Changes inside a project
				// reach no callback unless the project's own delta is ADDED, REMOVED, or carries
				// OPEN or DESCRIPTION.
				for (IResourceDelta projectDelta : delta.getAffectedChildren()) {
					projectDeltaChanged(projectDelta);
				}
			}
			break;
		}
	}

	private void projectDeltaChanged(IResourceDelta projectDelta) {
		IResource resource = projectDelta.getResource();
		if (!(resource instanceof IProject)) {
			return;
		}
		IProject project = (IProject) resource;
		switch (projectDelta.getKind()) {
		case IResourceDelta.ADDED:
			projectAdded(project);
			break;
		case IResourceDelta.REMOVED:
			afterProjectRemoved(project);
			break;
		case IResourceDelta.CHANGED:
			int flags = projectDelta.getFlags();
			// OPEN is tested first, so a delta with both OPEN and DESCRIPTION counts as opened or
			// closed, not as changed.
			if ((flags & IResourceDelta.OPEN) != 0) {
				// The flag only says the open state toggled; the project's current state tells
				// which way it went.
				if (project.isOpen()) {
					projectOpened(project);
				} else {
					afterProjectClosed(project);
				}
			} else if ((flags & IResourceDelta.DESCRIPTION) != 0) {
				projectChanged(project);
			}
			break;
		// Other delta kinds, such as phantom changes, are ignored.
		default:
			break;
		}
	}

	public abstract void projectAdded(IProject project);

	public abstract void projectOpened(IProject project);

	public abstract void projectChanged(IProject project);

	public abstract void beforeProjectClosed(IProject project);

	public abstract void beforeProjectRemoved(IProject project);

	public abstract void afterProjectClosed(IProject project);

	public abstract void afterProjectRemoved(IProject project);
}
