package ch.dalbenex.environment.resourcescope.builder;

import ch.dalbenex.util.collection.IOrderedSet;
import ch.dalbenex.util.listener.IListenerHandle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/** A step of the Dalbenex build of a project; registered with {@link DalbenexBuilder#addBuildable(IBuildable)}. */
public interface IBuildable {

	/**
	 * Shown as the sub-task while building; Stub also uses it as toString.
	 */
	String getId();

	/** Builds the whole project. */
	void build(IProgressMonitor monitor, IProject project, IOrderedSet<IProject> requiredProjects);

	/** Builds the project incrementally, from the changes the delta provider gives. */
	void build(IProgressMonitor monitor, IProject project, IOrderedSet<IProject> requiredProjects,
			IProjectDeltaProvider deltaProvider);

	/** Removes everything the builds of this buildable made for the project. */
	void clean(IProgressMonitor monitor, IProject project);

	/**
	 * @param listener
	 *           run when the buildable's view of the file system changed, so that the next build must not rely on
	 *           the changes since the last build
	 */
	IListenerHandle addFileSystemChangeListener(Runnable listener);

	/**
	 * Base of buildables that always build the whole project, have nothing to clean and never report file system
	 * changes.
	 */
	abstract class Stub implements IBuildable {

		private final String fId;

		protected Stub(String id) {
			fId = id;
		}

		@Override
		public String getId() {
			return fId;
		}

		@Override
		public void build(IProgressMonitor monitor, IProject project, IOrderedSet<IProject> requiredProjects,
				IProjectDeltaProvider deltaProvider) {
			// The incremental build falls back to a full one, and the delta provider is ignored.
			build(monitor, project, requiredProjects);
		}

		/**
		 * Nothing to clean.
		 */
		@Override
		public void clean(IProgressMonitor monitor, IProject project) {
		}

		@Override
		public IListenerHandle addFileSystemChangeListener(Runnable listener) {
			// The listener is not kept, so a stub never requests a full build.
			return IListenerHandle.DUMMY;
		}

		@Override
		public String toString() {
			return fId;
		}
	}
}
