package ch.dalbenex.environment.resourcescope.scope;

import ch.dalbenex.environment.resourcescope.project.ProjectSettingsChangeListener;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.listener.ListenerList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;

/**
 * Tells the listeners about projects whose scope dependencies may have changed: the scopes of the projects they
 * reference (in their project description) and the built-in scopes their settings file names.
 */
public class ProjectScopeDependencyObserver {

	private final ListenerList<IProjectScopeDependencyListener> fListeners = new ListenerList<IProjectScopeDependencyListener>();

	public ProjectScopeDependencyObserver(IWorkspace workspace) {
		// The listener stays registered for the life of the workspace. POST_CHANGE reports changes
		// after they have been applied.
		workspace.addResourceChangeListener(new ProjectSettingsChangeListener() {
			@Override
			protected void notifyProjectSettingsChanged(IProject project) {
				// Listeners are called on the thread that delivers the resource change event.
				for (IProjectScopeDependencyListener listener : fListeners) {
					listener.dependenciesChanged(project);
				}
			}
		}, IResourceChangeEvent.POST_CHANGE);
	}

	/**
	 * Removing the returned handle unregisters the listener.
	 */
	public IListenerHandle addDependencyListener(IProjectScopeDependencyListener listener) {
		return fListeners.add(listener);
	}
}
