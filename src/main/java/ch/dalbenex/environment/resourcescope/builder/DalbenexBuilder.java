package ch.dalbenex.environment.resourcescope.builder;

import ch.dalbenex.util.Assert;
import ch.dalbenex.util.collection.OrderedSet;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * The Dalbenex builder (id {@value #BUILDER_ID}): runs the registered {@link IBuildable}s on the project, with the
 * project's required projects (the projects it references, transitively). A buildable gets an incremental build when
 * the changes since the last build are known and it has not reported a file system change since, otherwise a full
 * build.
 */
public class DalbenexBuilder extends IncrementalProjectBuilder {

	public static final String BUILDER_ID = "ch.dalbenex.environment.builder";

	private static final class Registration {
		private final IBuildable fBuildable;
		/**
		 * Set from the file-system listener on any thread and reset by the next build. Being
		 * atomic, a request made during a build is kept for the next one rather than lost.
		 */
		private final AtomicBoolean fFullBuildRequested = new AtomicBoolean(false);
		private final IListenerHandle fFileSystemChangeHandle;

		Registration(IBuildable buildable) {
			fBuildable = buildable;
			fFileSystemChangeHandle = buildable.addFileSystemChangeListener(new Runnable() {
				@Override
				public void run() {
					fFullBuildRequested.set(true);
				}
			});
		}
	}

	/**
	 * Copy-on-write, so a build iterates a fixed snapshot while buildables are added or removed on
	 * other threads.
	 */
	private static final List<Registration> sRegistrations = new CopyOnWriteArrayList<Registration>();

	/** Registers the buildable for the builds of all projects until the handle is removed. */
	public static IListenerHandle addBuildable(IBuildable buildable) {
		final Registration registration = new Registration(buildable);
		sRegistrations.add(registration);
		return new IListenerHandle() {
			@Override
			public void remove() {
				// Only the first remove detaches the file-system listener; later calls do nothing.
				if (sRegistrations.remove(registration)) {
					registration.fFileSystemChangeHandle.remove();
				}
			}
		};
	}

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();
		OrderedSet<IProject> requiredProjects = getRequiredProjects(project);
		// Without a delta (no earlier build state), the build is full just as for FULL_BUILD.
		boolean fullBuild = kind == FULL_BUILD || getDelta(project) == null;
		// This provider passes no changes.
		IProjectDeltaProvider deltaProvider = new IProjectDeltaProvider() {
			// the buildables ask for no changes
		};
		SubMonitor progress = SubMonitor.convert(monitor, "Dalbenex build of " + project.getName(),
				Math.max(1, sRegistrations.size()));
		for (Registration registration : sRegistrations) {
			IBuildable buildable = registration.fBuildable;
			progress.subTask(buildable.getId());
			try {
				// getAndSet comes first so the request is cleared even when the build is full
				// anyway. With the operands swapped, a pending request would survive a full build
				// and force one more.
				if (registration.fFullBuildRequested.getAndSet(false) || fullBuild) {
					buildable.build(progress.split(1), project, requiredProjects);
				} else {
					buildable.build(progress.split(1), project, requiredProjects, deltaProvider);
				}
			} catch (OperationCanceledException e) {
				throw e;
			} catch (RuntimeException e) {
				Assert.logError(e);
			}
		}
		// The returned projects are those whose deltas the platform keeps for this builder's next
		// run.
		return requiredProjects.toArray(new IProject[requiredProjects.size()]);
	}

	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();
		SubMonitor progress = SubMonitor.convert(monitor, "Dalbenex clean of " + project.getName(),
				Math.max(1, sRegistrations.size()));
		for (Registration registration : sRegistrations) {
			try {
				registration.fBuildable.clean(progress.split(1), project);
			} catch (OperationCanceledException e) {
				throw e;
			} catch (RuntimeException e) {
				Assert.logError(e);
			}
		}
	}

	/** @return the accessible projects the project references, directly or indirectly, nearest first */
	private static OrderedSet<IProject> getRequiredProjects(IProject project) throws CoreException {
		OrderedSet<IProject> required = new OrderedSet<IProject>();
		Deque<IProject> toVisit = new ArrayDeque<IProject>();
		toVisit.add(project);
		while (!toVisit.isEmpty()) {
			IProject current = toVisit.removeFirst();
			// Closed or missing projects contribute no references.
			if (!current.isAccessible()) {
				continue;
			}
			for (IProject referenced : current.getReferencedProjects()) {
				// Breadth-first gives nearest first. For A→B, B→C and A→C, the result is B then C.
				// The built project is excluded even in a cycle, and add returning false stops
				// revisits.
				if (!referenced.equals(project) && referenced.isAccessible() && required.add(referenced)) {
					toVisit.addLast(referenced);
				}
			}
		}
		return required;
	}
}
