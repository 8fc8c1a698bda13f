/*
 * Resolves a class path container for one Java project to a single library entry, the location of
 * the plug-in's bundle on disk, with no source attachment.
 */
package ch.dalbenex.environment.classpath;

import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.util.Assert;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Resolves the class path container ch.dalbenex.DALBENEX_CONTAINER to the jar of this bundle, which holds the Dalbenex
 * libraries (ch.dalbenex.core.javamodel ...).
 */
public class DalbenexContainerInitializer extends ClasspathContainerInitializer {

	@Override
	public void initialize(final IPath containerPath, final IJavaProject project) throws CoreException {
		final IClasspathEntry[] entries;
		try {
			// The bundle file's absolute path becomes the library entry, with null source path and
			// source root.
			entries = new IClasspathEntry[] { JavaCore.newLibraryEntry(
					new Path(FileLocator.getBundleFile(EnvironmentPlugin.getDefault().getBundle()).getAbsolutePath()), null, null) };
		} catch (final IOException e) {
			// If the location cannot be determined, the error is logged and no container is set
			// for the project.
			Assert.logError(e);
			return;
		}
		// The container always returns the one entry computed above and reports the path it was
		// asked for.
		final IClasspathContainer container = new IClasspathContainer() {
			@Override
			public IClasspathEntry[] getClasspathEntries() {
				return entries;
			}

			@Override
			public String getDescription() {
				return "Dalbenex Container";
			}

			@Override
			public int getKind() {
				return K_APPLICATION;
			}

			@Override
			public IPath getPath() {
				return containerPath;
			}
		};
		// Binds the container to containerPath for this one project; the null monitor means no
		// progress is reported.
		JavaCore.setClasspathContainer(containerPath, new IJavaProject[] { project }, new IClasspathContainer[] { container }, null);
	}
}
