package ch.dalbenex.environment.resourcescope.scope;

import org.eclipse.core.resources.IProject;

/** Hears that the scopes a project's scope depends on may have changed. */
public interface IProjectScopeDependencyListener {

	/**
	 * Called after a change to the project's settings. The dependencies may turn out to be
	 * unchanged.
	 */
	void dependenciesChanged(IProject project);
}
