package ch.dalbenex.environment.resourcescope.classpath;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * The raw class paths of the Java projects, cached until JDT reports that the class path of a project changed (or the
 * project was opened, closed or removed).
 */
public class RawClassPathCache {

	private static final int CLASSPATH_FLAGS = IJavaElementDelta.F_CLASSPATH_CHANGED
			| IJavaElementDelta.F_RESOLVED_CLASSPATH_CHANGED | IJavaElementDelta.F_OPENED | IJavaElementDelta.F_CLOSED;

	private final Map<IJavaProject, IClasspathEntry[]> fRawClassPaths = new HashMap<IJavaProject, IClasspathEntry[]>();
	/**
	 * Incremented on every invalidation of any project. A fetch that began before an invalidation
	 * must not store its possibly stale result.
	 */
	private long fGeneration = 0;

	public RawClassPathCache() {
		// The listener is never removed, so the cache lives as long as JDT.
		JavaCore.addElementChangedListener(new IElementChangedListener() {
			@Override
			public void elementChanged(ElementChangedEvent event) {
				handleDelta(event.getDelta());
			}
		}, ElementChangedEvent.POST_CHANGE);
	}

	/** @return the raw class path of the project (the caller must not change the array) */
	public IClasspathEntry[] getRawClassPath(IJavaProject javaProject) throws JavaModelException {
		long generation;
		synchronized (fRawClassPaths) {
			IClasspathEntry[] rawClassPath = fRawClassPaths.get(javaProject);
			if (rawClassPath != null) {
				return rawClassPath;
			}
			// If an invalidation moves this from 3 to 4 during the fetch below, the result is
			// returned but not cached.
			generation = fGeneration;
		}
		// Fetched outside the lock so that JDT's work blocks neither other readers nor the
		// listener.
		IClasspathEntry[] rawClassPath = javaProject.getRawClasspath();
		synchronized (fRawClassPaths) {
			if (generation == fGeneration) {
				fRawClassPaths.put(javaProject, rawClassPath);
			}
		}
		return rawClassPath;
	}

	private void handleDelta(IJavaElementDelta delta) {
		for (IJavaElementDelta child : delta.getAffectedChildren()) {
			IJavaElement element = child.getElement();
			// Added or removed projects (any kind but CHANGED) always drop their entry; CHANGED
			// does so only with a class path, open or close flag.
			if (element instanceof IJavaProject && (child.getKind() != IJavaElementDelta.CHANGED
					|| (child.getFlags() & CLASSPATH_FLAGS) != 0)) {
				synchronized (fRawClassPaths) {
					fRawClassPaths.remove(element);
					fGeneration++;
				}
			}
		}
	}
}
