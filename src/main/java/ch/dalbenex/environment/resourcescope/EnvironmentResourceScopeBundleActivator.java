/*
 * Holds one lazily created instance with the resource scope services of the workspace, all built
 * together in its constructor. One EclipseWorkspace object answers both as the workspace and as
 * the pool of built-in models. Built-in dependencies are resolved in two steps: the project info
 * provider yields a project's built-in ids, and BuiltinResolver resolves them against that same
 * workspace object.
 */
package ch.dalbenex.environment.resourcescope;

import ch.dalbenex.core.classloader.IClassLoaderCache;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.environment.resourcescope.classpath.RawClassPathCache;
import ch.dalbenex.environment.resourcescope.project.ProjectInfoProvider;
import ch.dalbenex.environment.resourcescope.scope.EclipseClassLoaderCache;
import ch.dalbenex.environment.resourcescope.scope.EclipseWorkspace;
import ch.dalbenex.environment.resourcescope.scope.IEclipseWorkspace;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.environment.resourcescope.scope.ProjectScopeDependencyObserver;
import ch.dalbenex.platform.preference.BuiltinResolver;
import ch.dalbenex.platform.preference.IBuiltinModelPool;

import java.util.List;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * The services of the resource scopes, one set per workspace. It is not a bundle activator of its own (the bundle's
 * activator is the EnvironmentPlugin): the instance is created on first use and listens to the workspace from then
 * on.
 */
public final class EnvironmentResourceScopeBundleActivator implements IEnvironmentResourceScopePlugin {

	/**
	 * Null until the first getDefault. Nothing shown here resets it.
	 */
	@CheckForNull
	private static EnvironmentResourceScopeBundleActivator sInstance;

	private final EclipseWorkspace fEclipseWorkspace;
	private final RawClassPathCache fRawClassPathCache;
	private final EclipseClassLoaderCache fClassLoaderCache;
	private final ProjectInfoProvider fProjectInfoProvider;
	private final ProjectScopeDependencyObserver fProjectDependencyObserver;

	/**
	 * Building RawClassPathCache registers a JDT element-changed listener, so class path
	 * invalidation starts as soon as the instance exists.
	 */
	private EnvironmentResourceScopeBundleActivator(IWorkspace workspace) {
		fEclipseWorkspace = new EclipseWorkspace();
		fRawClassPathCache = new RawClassPathCache();
		fClassLoaderCache = new EclipseClassLoaderCache();
		fProjectInfoProvider = new ProjectInfoProvider(workspace);
		fProjectDependencyObserver = new ProjectScopeDependencyObserver(workspace);
	}

	/**
	 * Synchronized, so concurrent first calls still create a single instance. The workspace is
	 * taken from ResourcesPlugin on that first call.
	 */
	public static synchronized EnvironmentResourceScopeBundleActivator getDefault() {
		if (sInstance == null) {
			sInstance = new EnvironmentResourceScopeBundleActivator(ResourcesPlugin.getWorkspace());
		}
		return sInstance;
	}

	@Override
	public IEclipseWorkspace getEclipseWorkspace() {
		return fEclipseWorkspace;
	}

	@Override
	public IBuiltinModelPool getBuiltinModelPool() {
		// Returns the same object as getEclipseWorkspace, so the two views always share one state.
		return fEclipseWorkspace;
	}

	@Override
	public IClassLoaderCache getClassLoaderCache() {
		return fClassLoaderCache;
	}

	@Override
	public RawClassPathCache getRawClassPathCache() {
		return fRawClassPathCache;
	}

	public ProjectInfoProvider getProjectInfoProvider() {
		return fProjectInfoProvider;
	}

	public ProjectScopeDependencyObserver getProjectDependencyObserver() {
		return fProjectDependencyObserver;
	}

	/**
	 * @return the scopes of the built-in models the settings of the project name; the handler hears of the names no
	 *         bundle contributes
	 */
	public List<? extends IResourceScope> getBuiltinDependencies(ProjectScope scope,
			BuiltinResolver.IMissingBuiltinHandler missingBuiltinHandler) {
		// The built-in ids come from the resource paths the info provider reports for the scope's
		// project. They are then resolved exactly as in the overload below.
		List<String> builtinIds = fProjectInfoProvider.getResourcePaths(scope.getProject()).getBuiltins();
		return getBuiltinDependencies(builtinIds, missingBuiltinHandler);
	}

	public List<? extends IResourceScope> getBuiltinDependencies(List<String> builtinIds,
			BuiltinResolver.IMissingBuiltinHandler missingBuiltinHandler) {
		return BuiltinResolver.resolve(fEclipseWorkspace, builtinIds, missingBuiltinHandler);
	}
}
