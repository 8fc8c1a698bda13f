/*
 * Static entry points that read a project's or a scope's settings into IAsPreferences. A project
 * is wrapped in a ProjectScope, and reading is handed to AsPreferences together with the builtin
 * model pool of the bundle activator.
 */
package ch.dalbenex.environment.resourcescope.project;

import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.environment.resourcescope.EnvironmentResourceScopeBundleActivator;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.platform.ProjectPreferencesException;
import ch.dalbenex.platform.preference.AsPreferences;
import ch.dalbenex.platform.preference.IAsPreferences;

import org.eclipse.core.resources.IProject;

/** Reads the settings file {@value #SETTINGS_FILE_NAME} of a project or scope; the settings are written with save(). */
public final class ProjectPreferences {

	/**
	 * Resolved against the project root; ProjectInfoProvider watches this file's modification
	 * stamp to know when its cache is stale.
	 */
	public static final String SETTINGS_FILE_NAME = ".asproject";

	private ProjectPreferences() {
	}

	public static IAsPreferences read(IProject project) throws ProjectPreferencesException {
		return read(new ProjectScope(project));
	}

	public static IAsPreferences read(IResourceScope scope) throws ProjectPreferencesException {
		return AsPreferences.read(EnvironmentResourceScopeBundleActivator.getDefault().getBuiltinModelPool(), scope);
	}
}
