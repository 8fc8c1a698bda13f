package ch.dalbenex.environment.resourcescope.builder;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;

/** Gives a buildable the changes of the built project and of its required projects since the last build. */
public interface IProjectDeltaProvider {

	/**
	 * @return the changes of the project since the last build, or null if they are not known (then everything must be
	 *         considered changed)
	 */
	@CheckForNull
	IResourceDelta getDelta(IProject project);
}
