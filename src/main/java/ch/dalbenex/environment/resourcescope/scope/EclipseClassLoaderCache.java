package ch.dalbenex.environment.resourcescope.scope;

import ch.dalbenex.core.classloader.IClassLoaderCache;
import ch.dalbenex.core.classloader.IClassProvider;
import ch.dalbenex.core.classloader.IClassProviderObserver;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.environment.resourcescope.classpath.RawClassPathCache;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.util.Assert;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * The class providers of the scopes. A Java project's classes are loaded from its runtime class path (its output
 * folders, libraries and required projects, as JDT computes it), with the classes of this plug-in (the Dalbenex
 * libraries) shared; a bundle scope's classes come from its bundle; other scopes see the classes of this plug-in. The
 * class provider of a scope is kept until a class path changes or a build changes class files or libraries.
 */
public class EclipseClassLoaderCache implements IClassLoaderCache {

	private final ClassLoader fParentClassLoader = EclipseClassLoaderCache.class.getClassLoader();
	private final Map<IResourceScope, IClassProvider> fClassProviders = new HashMap<IResourceScope, IClassProvider>();

	public EclipseClassLoaderCache(RawClassPathCache rawClassPathCache, IWorkspace workspace) {
		rawClassPathCache.addClassPathChangeListener(new Runnable() {
			@Override
			public void run() {
				clear();
			}
		});
		workspace.addResourceChangeListener(new IResourceChangeListener() {
			@Override
			public void resourceChanged(IResourceChangeEvent event) {
				if (event.getDelta() != null && changesClasses(event.getDelta())) {
					clear();
				}
			}
		}, IResourceChangeEvent.POST_BUILD);
	}

	@Override
	public IClassProviderObserver getClassProviderObserver(final IResourceScope scope) {
		return new IClassProviderObserver() {
			@Override
			public IClassProvider getClassProvider() {
				return getCurrentClassProvider(scope);
			}
		};
	}

	@Override
	public IClassProvider createCurrentClassProvider(IResourceScope scope) {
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
				return toClassProvider(new URLClassLoader(getRuntimeClassPath(javaProject), fParentClassLoader));
			}
		}
		return toClassProvider(fParentClassLoader);
	}

	private IClassProvider getCurrentClassProvider(IResourceScope scope) {
		synchronized (fClassProviders) {
			IClassProvider classProvider = fClassProviders.get(scope);
			if (classProvider == null) {
				classProvider = createCurrentClassProvider(scope);
				fClassProviders.put(scope, classProvider);
			}
			return classProvider;
		}
	}

	private void clear() {
		synchronized (fClassProviders) {
			fClassProviders.clear();
		}
	}

	private static IClassProvider toClassProvider(final ClassLoader classLoader) {
		return new IClassProvider() {
			@Override
			public Class<?> loadClass(String className) throws ClassNotFoundException {
				return Class.forName(className, false, classLoader);
			}
		};
	}

	private static URL[] getRuntimeClassPath(IJavaProject javaProject) {
		List<URL> urls = new ArrayList<URL>();
		try {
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

	/** @return true if the delta holds a class file or a library */
	private static boolean changesClasses(IResourceDelta delta) {
		final boolean[] found = { false };
		try {
			delta.accept(new IResourceDeltaVisitor() {
				@Override
				public boolean visit(IResourceDelta child) {
					if (found[0]) {
						return false;
					}
					IResource resource = child.getResource();
					if (resource.getType() == IResource.FILE) {
						String extension = resource.getFileExtension();
						if ("class".equals(extension) || "jar".equals(extension)) {
							found[0] = true;
						}
						return false;
					}
					return true;
				}
			});
		} catch (CoreException e) {
			Assert.logWarning(e);
			return true;
		}
		return found[0];
	}
}
