package ch.dalbenex.environment.resourcescope.scope;

import ch.dalbenex.core.classloader.IClassLoaderCache;
import ch.dalbenex.core.classloader.IClassProvider;
import ch.dalbenex.core.classloader.IClassProviderObserver;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.util.Assert;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * The class providers of the scopes. A Java project's classes are loaded from its runtime class path (its output
 * folders, libraries and required projects, as JDT computes it), with the classes of this plug-in (the Dalbenex
 * libraries) shared; a bundle scope's classes come from its bundle; other scopes see the classes of this plug-in.
 */
public class EclipseClassLoaderCache implements IClassLoaderCache {

	private final ClassLoader fParentClassLoader = EclipseClassLoaderCache.class.getClassLoader();

	@Override
	public IClassProviderObserver getClassProviderObserver(IResourceScope scope) {
		// This observer has no methods of its own to implement.
		return new IClassProviderObserver() {
			// the pool asks the observer nothing
		};
	}

	@Override
	public IClassProvider createCurrentClassProvider(IResourceScope scope) {
		// A bundle scope loads through its bundle and never gets a URL class loader.
		if (scope instanceof BundleScope) {
			final BundleScope bundleScope = (BundleScope) scope;
			return new IClassProvider() {
				@Override
				public Class<?> loadClass(String className) throws ClassNotFoundException {
					return bundleScope.getBundle().loadClass(className);
				}
			};
		}
		IProject project = ProjectUtil.getProject(scope);
		if (project != null && ProjectUtil.hasJavaNature(project)) {
			IJavaProject javaProject = JavaCore.create(project);
			if (javaProject.exists()) {
				// Each call builds a new loader over the current class path. Parent-first
				// delegation makes this plug-in's classes the same Class objects in every project
				// loader.
				return toClassProvider(new URLClassLoader(getRuntimeClassPath(javaProject), fParentClassLoader));
			}
		}
		// A scope with no existing Java project sees only the classes of this plug-in.
		return toClassProvider(fParentClassLoader);
	}

	private static IClassProvider toClassProvider(final ClassLoader classLoader) {
		return new IClassProvider() {
			@Override
			public Class<?> loadClass(String className) throws ClassNotFoundException {
				// With initialize false, static initializers do not run when the class is loaded.
				return Class.forName(className, false, classLoader);
			}
		};
	}

	private static URL[] getRuntimeClassPath(IJavaProject javaProject) {
		List<URL> urls = new ArrayList<URL>();
		try {
			// On a failure the entries converted so far are kept and the failure is logged. An
			// empty path leaves only the parent's classes.
			for (String entry : JavaRuntime.computeDefaultRuntimeClassPath(javaProject)) {
				urls.add(new File(entry).toURI().toURL());
			}
		} catch (CoreException e) {
			Assert.logWarning(e);
		} catch (MalformedURLException e) {
			Assert.logWarning(e);
		}
		return urls.toArray(new URL[urls.size()]);
	}
}
