package ch.dalbenex.environment.action;

import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.util.Assert;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * This action allows the user to toggle the java nature. It is possible to select multiple java projects.
 */
public class ToggleJavaNature extends AbstractProjectAction implements
		IWorkbenchWindowActionDelegate {

	/**
	 * Toggles the Java nature. Adding it also seeds a classpath with the project root as source
	 * folder and the JRE container, but only when the raw classpath has fewer than two entries.
	 */
	protected void runForProject(final IProject project) {
		try {
			// check nature existence
			if (project.hasNature(JavaCore.NATURE_ID)) {
				// remove nature
				ProjectUtil.removeNatureFromProject(project, JavaCore.NATURE_ID);
			} else {
				// add nature
				ProjectUtil.addNatureToProject(project, JavaCore.NATURE_ID);

				// add classpath as source
				final IJavaProject javaProject = JavaCore.create(project);
				Assert.assertTrue("Java Project does not exist", javaProject.exists());
				// set class path
				if (javaProject.getRawClasspath().length < 2) {
					// A classpath that already has two or more entries is left untouched.
					ProjectUtil.addClassPathEntry(javaProject,
							new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath()) });
					ProjectUtil.addClassPathEntry(javaProject, new IClasspathEntry[] { JavaCore
							.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")) }); //$NON-NLS-1$
				}
			}
		} catch (CoreException e) {
			// The method declares no checked exceptions, so core failures are rethrown unchecked.
			throw Assert.fail(e);
		}

	}

	public void dispose() {
	}

	public void init(final IWorkbenchWindow window) {
	}
}
