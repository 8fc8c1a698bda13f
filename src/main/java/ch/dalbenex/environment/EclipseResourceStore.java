/*
 * Couples the generic resource store to an Eclipse project, wrapping the project as an observable
 * folder for the base store and moving saves onto a pluggable save executor. A workspace listener,
 * registered in the constructor and removed in dispose, asks the executor to save pending
 * resources before the project closes. Each save task given to the caller is wrapped so that its
 * joinable finishes only after both the executor job and the real task have finished.
 */
package ch.dalbenex.environment;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.resourcestore.IExceptionHandler;
import ch.dalbenex.core.resourcestore.IFinishCallback;
import ch.dalbenex.core.resourcestore.IResourceConverter;
import ch.dalbenex.core.resourcestore.IResourceStore;
import ch.dalbenex.core.resourcestore.ResourceStore;
import ch.dalbenex.core.set.IPredicateSet;
import ch.dalbenex.environment.resourcescope.file.ObservableAsFolder;
import ch.dalbenex.environment.resourcescope.resource.DefaultProjectResourceChangeListener;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.util.collection.IMap;
import ch.dalbenex.util.run.CompoundJoinable;
import ch.dalbenex.util.run.IJoinable;
import ch.dalbenex.util.run.JoinableProxy;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;

@SuppressWarnings("unused")
public class EclipseResourceStore extends ResourceStore {

	/**
	 * Runs the base store's save work, and is asked to flush pending saves when the project is
	 * about to close.
	 */
	private final ISaveExecutor fSaveExecutor;

	private final DefaultProjectResourceChangeListener fChangeListener;
	private final IWorkspace fWorkspace;

	public EclipseResourceStore(final ProjectScope projectScope, final Set<String> locations,
			final IResourceConverter resourceConverter, final IExceptionHandler exceptionHandler,
			final ISaveExecutor saveExecutor) {
		super(new ObservableAsFolder(projectScope.getProject()), projectScope, locations, resourceConverter,
				exceptionHandler);
		fSaveExecutor = saveExecutor;

		fChangeListener = new DefaultProjectResourceChangeListener() {
			@Override
			public void beforeProjectClosed(final IProject project) {
				fSaveExecutor.savePendingResourcesNow();
			}

		};
		fWorkspace=projectScope.getProject().getWorkspace();
		// The mask also covers pre-delete and post-build events, and the registration lasts until
		// dispose removes it.
		fWorkspace.addResourceChangeListener(fChangeListener,
				IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.POST_BUILD);
	}

	@Override
	public void saveResource(final ISaveResourceTaskExecutor executor) {
		// Both proxies start empty. The first is filled when the executor returns its job handle,
		// and the second is filled by the wrapped task.
		final JoinableProxy executorJoinableProxy = new JoinableProxy();
		final JoinableProxy taskJoinableProxy = new JoinableProxy();

		executorJoinableProxy.set(fSaveExecutor.execute(new Runnable() {

			public void run() {
				EclipseResourceStore.super.saveResource(new ISaveResourceTaskExecutor() {

					public void executeSaveTask(final ISaveResourceTask task) {
						executor.executeSaveTask(new ISaveResourceTask() {

							public void saveResource(final Package package_, final INode resource,
									final IMap<INode, ? extends IPredicateSet> statements,
									final JoinableProxy joinable, final IFinishCallback callback) {
								// The caller's joinable becomes the pair of both proxies, so
								// joining it waits for the scheduling job and the actual save. The
								// real task gets the inner proxy instead of the caller's.
								joinable.set(new CompoundJoinable(executorJoinableProxy, taskJoinableProxy));
								task.saveResource(package_, resource, statements, taskJoinableProxy, callback);
							}

						});
					}

				});
			}

		}));
	}

		@Override
	public void dispose() {
		// Unregisters the listener added in the constructor before the base store releases its own
		// state.
		fWorkspace.removeResourceChangeListener(fChangeListener);
		super.dispose();
	}

	public interface ISaveExecutor {

		IJoinable execute(Runnable command);
		
		
		public void savePendingResourcesNow();
		
		void awaitRunningJobsCompletion() throws InterruptedException;
		
	}

}
