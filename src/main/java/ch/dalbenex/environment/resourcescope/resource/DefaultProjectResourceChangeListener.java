/*
 * Gives every lifecycle callback of ProjectsResourceChangeListener an empty body. A subclass
 * overrides only the events it handles, while the base class still sorts the incoming events into
 * those callbacks.
 */
package ch.dalbenex.environment.resourcescope.resource;

import org.eclipse.core.resources.IProject;

/** A {@link ProjectsResourceChangeListener} that ignores every project event; subclasses override what they need. */
public class DefaultProjectResourceChangeListener extends ProjectsResourceChangeListener {

	@Override
	public void projectAdded(IProject project) {
	}

	@Override
	public void projectOpened(IProject project) {
	}

	@Override
	public void projectChanged(IProject project) {
	}

	@Override
	public void beforeProjectClosed(IProject project) {
	}

	@Override
	public void beforeProjectRemoved(IProject project) {
	}

	@Override
	public void afterProjectClosed(IProject project) {
	}

	@Override
	public void afterProjectRemoved(IProject project) {
	}
}
