package ch.dalbenex.environment.resourcescope.classpath;

import ch.dalbenex.util.Assert;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/** Class path helpers for the class providers of Java projects. */
public final class ClassProviderUtil {

	private ClassProviderUtil() {
	}

	/**
	 * @return the existing Java projects whose classes the project sees: the projects on its class path, and the
	 *         projects those export, transitively (nearest first, without the project itself)
	 */
	public static Iterable<IJavaProject> getRequiredJavaProjects(IJavaProject javaProject) {
		IWorkspaceRoot root = javaProject.getProject().getWorkspace().getRoot();
		Set<IJavaProject> result = new LinkedHashSet<IJavaProject>();
		Deque<IJavaProject> toVisit = new ArrayDeque<IJavaProject>();
		toVisit.add(javaProject);
		// All project entries of the start project are followed; past it, only exported ones,
		// since an unexported dependency of a required project is not visible.
		boolean first = true;
		while (!toVisit.isEmpty()) {
			IJavaProject current = toVisit.removeFirst();
			try {
				// true ignores unresolvable entries rather than failing the whole project.
				for (IClasspathEntry entry : current.getResolvedClasspath(true)) {
					if (entry.getEntryKind() != IClasspathEntry.CPE_PROJECT || (!first && !entry.isExported())) {
						continue;
					}
					// A project entry's path is "/name", so its last segment is the project name.
					IProject project = root.getProject(entry.getPath().lastSegment());
					IJavaProject required = JavaCore.create(project);
					// The start project is excluded even in a cycle, and add returning false stops
					// revisits.
					if (!required.equals(javaProject) && required.exists() && result.add(required)) {
						toVisit.addLast(required);
					}
				}
			} catch (JavaModelException e) {
				// A project whose class path fails is logged and skipped; the traversal goes on.
				Assert.logWarning(e);
			}
			// The first pass is always the start project.
			first = false;
		}
		return result;
	}
}
