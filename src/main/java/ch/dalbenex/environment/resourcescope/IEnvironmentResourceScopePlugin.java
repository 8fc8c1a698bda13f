/*
 * Declares the workspace-wide services that EnvironmentResourceScopeBundleActivator provides, with
 * the raw class path cache exposed as its concrete class rather than an interface.
 */
package ch.dalbenex.environment.resourcescope;

import ch.dalbenex.core.classloader.IClassLoaderCache;
import ch.dalbenex.environment.resourcescope.classpath.RawClassPathCache;
import ch.dalbenex.environment.resourcescope.scope.IEclipseWorkspace;
import ch.dalbenex.platform.preference.IBuiltinModelPool;

/** The workspace-wide services of the resource scopes. */
public interface IEnvironmentResourceScopePlugin {

	IEclipseWorkspace getEclipseWorkspace();

	IBuiltinModelPool getBuiltinModelPool();

	IClassLoaderCache getClassLoaderCache();

	RawClassPathCache getRawClassPathCache();
}
