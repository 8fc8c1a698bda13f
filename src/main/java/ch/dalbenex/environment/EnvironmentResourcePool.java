/*
 * Builds and owns the shared resource pool together with its job history, display-thread notifier,
 * global read-job executor and build session provider, and drives startup loading. loadScopes
 * loads bundle models, asks the project model updater for a store for each accessible open project
 * with the nature, installs listeners, opens the initialization latch and then bulk-loads every
 * store's root resources through LoadResourceState. The bulk load reads content on two worker
 * threads while one synchronization job applies it to the pool. Callers that need an initialized
 * pool block until the latch opens, and ensureRootResourceLoaded can pull a single root resource
 * in ahead of the bulk pass. One-shot listeners keyed by resource or scope fire once, on the
 * display thread, when the global GUI read session reports the resource created or the scope
 * added.
 */
package ch.dalbenex.environment;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.dependency.DependencyTracking;
import ch.dalbenex.core.dependency.IDependencyListener;
import ch.dalbenex.core.index.ElementIndexChange;
import ch.dalbenex.core.index.PersistentElementIndex;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.listener.IResourceListener;
import ch.dalbenex.core.listener.IResourceNameObserver;
import ch.dalbenex.core.listener.IStructureListener;
import ch.dalbenex.core.resourcepool.IEditContextListener;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.resourcepool.IModifiableResourcePool;
import ch.dalbenex.core.resourcepool.IResourceScopeListener;
import ch.dalbenex.core.resourcepool.ResourcePool;
import ch.dalbenex.core.resourcepool.SynchronizationJob;
import ch.dalbenex.core.resourcepool.exceptions.StatementAlreadyExistsException;
import ch.dalbenex.core.resourcestore.ILoadStoreExceptionHandler;
import ch.dalbenex.core.resourcestore.IResourceStore;
import ch.dalbenex.core.resourcestore.IRootResourceContent;
import ch.dalbenex.core.resourcestore.InvalidContentException;
import ch.dalbenex.core.resourcestore.ResourceSynchronizer;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.scope.ScopeUtil;
import ch.dalbenex.core.session.BuildSessionProvider;
import ch.dalbenex.core.session.GlobalSessionContext;
import ch.dalbenex.core.session.IBuildSessionProvider;
import ch.dalbenex.core.session.ISessionContext;
import ch.dalbenex.core.session.ReadJobExecutor;
import ch.dalbenex.core.session.ScopeSessionContext;
import ch.dalbenex.core.undo.EditContextUtil;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.core.undo.IJobOperationFactory;
import ch.dalbenex.core.undo.IJobOperationHistory;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.environment.executor.DisplayThreadNotificationExecutor;
import ch.dalbenex.environment.name.ResourceNameObserver;
import ch.dalbenex.environment.name.ResourceNameUpdater;
import ch.dalbenex.environment.resourcescope.project.ProjectSettingsChangeListener;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.environment.resourcescope.scope.IEclipseWorkspace;
import ch.dalbenex.environment.resourcescope.scope.IProjectScopeDependencyListener;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.environment.resourcescope.scope.ProjectScopeDependencyObserver;
import ch.dalbenex.environment.session.GuiSessionProvider;
import ch.dalbenex.environment.session.IGuiReadSession;
import ch.dalbenex.environment.session.IGuiSessionProvider;
import ch.dalbenex.environment.undo.EclipseJobOperationHistory;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.platform.ProjectPreferencesException;
import ch.dalbenex.platform.bundle.BundleModelLoader;
import ch.dalbenex.platform.bundle.ModelExtensionPointReader;
import ch.dalbenex.platform.preference.IBuiltinModelPool;
import ch.dalbenex.platform.preference.MissingBuiltinDependencyChangeObserver;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.ExecutionResult;
import ch.dalbenex.util.ICancelStatus;
import ch.dalbenex.util.IThrowableResult;
import ch.dalbenex.util.ThrowableResult;
import ch.dalbenex.util.Timer;
import ch.dalbenex.util.collection.MultiMapUnOrdered;
import ch.dalbenex.util.collection.immutable.IImmutableUnOrderedSet;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.listener.ListenerMap;
import ch.dalbenex.util.run.IWorkcycleExecutorFactory;
import ch.dalbenex.util.run.ThreadExecutorFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class EnvironmentResourcePool implements
		IResourcePoolInitializer {

	/**
	 * Every handle passed to addHandle lands here and is removed only by disposeHandles during
	 * dispose.
	 */
	private final List<IListenerHandle> fListenerHandles = new ArrayList<IListenerHandle>();

	/**
	 * Groups the services that share a single ResourcePool.
	 */
	private final ResourcePoolContext fPoolBase = new ResourcePoolContext();

	private final IEclipseWorkspace fEclipseWorkspace;

	private final GuiSessionProvider fGuiSessionProvider;

	private final ResourceNameObserver fResourceNameObserver;

	/**
	 * Supplies the store for a project; called with Initialization during startup and with Update
	 * when project settings change. A null store means nothing is registered or loaded for that
	 * project. finishedLoading is called once after the startup pass, also when it fails.
	 */
	public interface IProjectModelUpdater {
		@CheckForNull
		IResourceStore updateProjectInfo(IModifiableResourcePool resourcePool, IProject project,
				Phase phase) throws ProjectPreferencesException;

		public void finishedLoading();

		enum Phase {
			Initialization, Update;
		}
	}

	/**
	 * Java initializes these fields in textual order, so fResourcePool must stay declared first:
	 * the read-job executor and the build session provider are built from it.
	 */
	private static class ResourcePoolContext {
		private static final int DEFAULT_BUILDSESSION_CACHE_SIZE = 20000;
		
		private final ResourcePool fResourcePool = new ResourcePool();
		private final EclipseJobOperationHistory fJobOperationHistory = new EclipseJobOperationHistory();
		/**
		 * Built from PlatformUI.getWorkbench(), so this context can only be created while the
		 * workbench is running.
		 */
		private final DisplayThreadNotificationExecutor fDisplayThreadNotificationExecutor = new DisplayThreadNotificationExecutor(
				PlatformUI.getWorkbench(), false);
		private final ReadJobExecutor fGlobalReadJobExecutor = new ReadJobExecutor(
				fResourcePool, GlobalSessionContext.DEFAULT, 1000,
				DependencyTracking.createDefaultConcurrentDependencyUpdater(fResourcePool.getCurrentSnapshot()));
		private final BuildSessionProvider fBuildSessionProvider = new BuildSessionProvider(
				fResourcePool, IImmutableResourcePool.ResourcePoolLayer.all(), true, DEFAULT_BUILDSESSION_CACHE_SIZE);

		public ResourcePoolContext() {
		}

		/**
		 * Disposes the session provider, read executor and display notifier; the pool and the job
		 * history have no dispose step here.
		 */
		public void dispose() {
			fBuildSessionProvider.dispose();
			fGlobalReadJobExecutor.dispose();
			fDisplayThreadNotificationExecutor.dispose();
		}

	}

	/**
	 * Bookkeeping for startup loading, so that a root resource is synchronized once whether it
	 * comes from the bulk pass or from an on-demand request. All public methods synchronize on
	 * this object; loadAllResources keeps that monitor for the whole synchronization job it
	 * starts, so a concurrent on-demand call waits until that store's bulk load ends.
	 */
	private class LoadResourceState {

		/**
		 * Two threads named "Preload resources" that read root resource content for
		 * loadAllResources; shut down by finished().
		 */
		private final ExecutorService fExecutor;

		/**
		 * Once true, every scope and resource counts as initialized.
		 */
		private boolean fIsFinished = false;

		/**
		 * Root resources already synchronized, keyed by the scope of their package; the entries of
		 * a scope are dropped when that scope finishes.
		 */
		private final MultiMapUnOrdered<IResourceScope, PackagedResource> fLoadedResources = new MultiMapUnOrdered<IResourceScope, PackagedResource>();

		/**
		 * Stores registered at startup whose scopes are still loading; a scope absent from this
		 * map counts as initialized.
		 */
		private final Map<IResourceScope, IResourceStore> fUnFinishedScopes = new HashMap<IResourceScope, IResourceStore>();

		/**
		 * Scopes whose dependencies were already updated, so updateDependencies runs at most once
		 * per scope while loading.
		 */
		private final Set<IResourceScope> fDependenciesLoaded = new HashSet<IResourceScope>();

		public LoadResourceState() {
			this.fExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {

				public Thread newThread(@Nullable Runnable r) {
					return new Thread(r, "Preload resources");
				}

			});
		}

		public synchronized void finished(PackagedResource resource) {
			fLoadedResources.put(resource.getPackage().getScope(), resource);
		}

		/**
		 * Removing the scope from fUnFinishedScopes makes isInitialized return true for it, so the
		 * per-resource entries are no longer needed.
		 */
		public synchronized void finished(IResourceScope scope) {
			fLoadedResources.remove(scope);
			fUnFinishedScopes.remove(scope);
			fDependenciesLoaded.remove(scope);
		}

		/**
		 * shutdown lets tasks already submitted run to the end but rejects new ones; clearing the
		 * maps frees memory since fIsFinished now answers every query.
		 */
		public synchronized void finished() {
			fIsFinished = true;
			fExecutor.shutdown();
			fUnFinishedScopes.clear();
			fLoadedResources.clear();
			fDependenciesLoaded.clear();
		}

		/**
		 * On-demand path: returns at once if the scope was never registered or is already done;
		 * otherwise loads the resource synchronously from that scope's store.
		 */
		public synchronized void waitLoadingResourceFinished(PackagedResource rootResource) {
			final IResourceStore store = fUnFinishedScopes.get(rootResource.getPackage().getScope());
			if (store == null) {
				return;
			}
			loadResource(store, rootResource);

		}

		/**
		 * Dependencies are updated before the content, and the resource is recorded afterwards, so
		 * a second call for the same root returns at the isInitialized check without loading
		 * again.
		 */
		public synchronized void loadResource(final IResourceStore store, PackagedResource rootResource) {
			if (isInitialized(rootResource)) {
				return;
			}

			loadDependencies(store.getScope());

			// Here the store itself is the content source, so content is read on the calling
			// thread, unlike the worker threads of the bulk path.
			ResourceSynchronizer.ResourceSynchronizationJob synchronizeJob = new ResourceSynchronizer.ResourceSynchronizationJob(
					rootResource.getPackage(), rootResource.getResource(), store, ICancelStatus.NEVER_CANCELLED);
			
			
			fPoolBase.fResourcePool.executeSynchronizationJob(synchronizeJob);
			finished(rootResource);

		}

		/**
		 * Producer/consumer load of all root resources of one store inside a single
		 * synchronization job: the two executor threads read content into a bounded queue, and
		 * this job takes each item and applies it through the modifiable.
		 */
		public synchronized void loadAllResources(final ILoadStoreExceptionHandler loadStoreExceptionHandler,
				final IResourceStore store) {
			loadDependencies(store.getScope());
			final ISessionContext sessionContext = new ScopeSessionContext(store.getScope());

			fPoolBase.fResourcePool.executeSynchronizationJob(new SynchronizationJob() {

				@Override
				@Nullable
				protected Boolean doExecuteOn(final IModifiable modifiable) {
					boolean hasChanged = false;
					try {
						// A count of 2 matches the two producers; asyncLoadRootResourceContent
						// derives the number of tasks to submit from this count.
						CountDownLatch latch = new CountDownLatch(2);
						BlockingQueue<LoadedRootResourceContentProvider> contentQueue = asyncLoadRootResourceContent(
								store.getAllRootResources(), latch);

						// Runs while any producer is still active or items remain. Each producer
						// counts down and then enqueues an end marker. Trace: A finishes, count
						// becomes 1, the consumer takes A's marker and loops again; B finishes,
						// count becomes 0, the consumer takes B's marker and, with the queue
						// empty, stops.
						while (latch.getCount() > 0 || !contentQueue.isEmpty()) {
							LoadedRootResourceContentProvider content = null;
							// The inner loop stops at a provider whose isFinished holds; each
							// producer enqueues a provider built with a null root and null content
							// as its last item.
							while (!(content = contentQueue.take()).isFinished()) {

								final PackagedResource rootResource = content.getRootResource();

								// Skips roots already recorded, for instance those loaded earlier
								// through loadResource.
								if (LoadResourceState.this.isInitialized(rootResource)) {
									continue;
								}

								ResourceSynchronizer.ResourceSynchronizationJob synchronizeJob = new ResourceSynchronizer.ResourceSynchronizationJob(
										rootResource.getPackage(), rootResource.getResource(), content, ICancelStatus.NEVER_CANCELLED);

								// A duplicate statement in one resource is reported, and that
								// resource is still marked finished, so the loop goes on with the
								// next one.
								try {
									// The result is ORed into hasChanged, so it stays true once
									// any job has changed the pool.
									hasChanged = modifiable.execute(synchronizeJob) | hasChanged;
								} catch (StatementAlreadyExistsException e) {
									loadStoreExceptionHandler.handle(new IOException("while loading " + rootResource, e));
								}
								LoadResourceState.this.finished(rootResource);
							}
						}
					} catch (IOException e) {
						// Reports the error and abandons the rest of this store; the caller still
						// marks the scope finished.
						loadStoreExceptionHandler.handle(e);

					} catch (InterruptedException e) {
						// An interrupt while waiting on the queue is wrapped into an IOException
						// for the handler and ends this store's load.
						loadStoreExceptionHandler.handle(new IOException(e));
					}

					return hasChanged;
				}

				// Both producers poll one shared queue, so each root resource is read by exactly
				// one thread. The output queue holds at most 10 items, so producers block when the
				// consumer lags behind.
				private LinkedBlockingQueue<LoadedRootResourceContentProvider> asyncLoadRootResourceContent(
						final Set<PackagedResource> allRootResources, final CountDownLatch latch) {
					final LinkedBlockingQueue<PackagedResource> allRootResourceQueue = new LinkedBlockingQueue<PackagedResource>(
							allRootResources);
					final LinkedBlockingQueue<LoadedRootResourceContentProvider> loadedContent = new LinkedBlockingQueue<LoadedRootResourceContentProvider>(
							10);

					Runnable task = new Runnable() {

						@Override
						public void run() {
							try {
								PackagedResource rootResource = null;
								// poll returns null once the queue is empty, which ends this
								// producer.
								while ((rootResource = allRootResourceQueue.poll()) != null) {
									try {
										loadedContent.put(new LoadedRootResourceContentProvider(rootResource,
												loadResource(rootResource)));
									} catch (InterruptedException e) {
										// An interrupted put drops this root's content and the
										// producer moves on to the next root.
										Assert.logError(e);
									}
								}
							} catch (Throwable e) {
								// Any other throwable ends this producer after logging; the
								// finally block still signals the consumer.
								Assert.logError(e);
							} finally {
								// The count goes down before the marker is enqueued, so when the
								// consumer takes the last marker the count is already zero.
								latch.countDown();
								try {
									loadedContent.put(new LoadedRootResourceContentProvider(null, null));
								} catch (InterruptedException e) {
									Assert.logError(e);
								}
							}
						}

						// Wraps the outcome so an InvalidContentException reaches the
						// synchronization job as a value instead of being thrown on the worker
						// thread.
						private IThrowableResult<IRootResourceContent, InvalidContentException> loadResource(
								PackagedResource rootResource) {
							try {
								return new ExecutionResult<IRootResourceContent, InvalidContentException>(store
										.loadResource(rootResource.getPackage(), rootResource.getResource()));
							} catch (InvalidContentException e) {
								return new ThrowableResult<IRootResourceContent, InvalidContentException>(e);
							}
						}
					};

					// Submits one task per latch count, two, which matches the pool size of
					// fExecutor.
					int numberOfThreads = (int) latch.getCount();
					for (int i = 0; i < numberOfThreads; i++) {
						fExecutor.execute(task);
					}
					return loadedContent;
				}

				// Edits made by this job are attributed to the edit context of the store's scope.
				@Override
				public IEditContext getEditContext() {
					return EditContextUtil.toEditContext(sessionContext);
				}

			});

		}

		/**
		 * Only for scopes still loading; a scope already in fDependenciesLoaded is skipped.
		 */
		public synchronized void loadDependencies(IResourceScope scope) {
			if (!isInitialized(scope)) {
				if (fDependenciesLoaded.add(scope)) {
					fPoolBase.fResourcePool.updateDependencies(scope);
				}
			}
		}

		/**
		 * True when the whole scope is done or this resource was already recorded for it.
		 */
		private boolean isInitialized(PackagedResource rootResource) {
			IResourceScope scope = rootResource.getPackage().getScope();

			if (isInitialized(scope)) {
				return true;
			}

			return fLoadedResources.contains(scope, rootResource);
		}

		/**
		 * After finished() everything is initialized; before that, only scopes absent from
		 * fUnFinishedScopes are.
		 */
		private boolean isInitialized(final IResourceScope scope) {
			if (fIsFinished) {
				return true;
			}
			return !fUnFinishedScopes.containsKey(scope);
		}

		/**
		 * Called once at startup before the initialization latch opens; a store for a scope that
		 * is already present replaces the earlier one.
		 */
		public synchronized void registerStores(List<IResourceStore> stores) {
			for (IResourceStore store : stores) {
				fUnFinishedScopes.put(store.getScope(), store);
			}

		}

	}

	/**
	 * Null until loadScopes assigns it; start dereferences it, so start requires loadScopes to
	 * have run first.
	 */
	@CheckForNull
	private ResourceNameUpdater fResourceNameUpdater = null;

	private final MissingBuiltinDependencyChangeObserver fMissingBuiltinDependencyChangeObserver;

	/**
	 * Opened once in loadScopes after the stores are registered but before the bulk load, so
	 * waiters resume while content is still loading and rely on ensureRootResourceLoaded for
	 * specific resources.
	 */
	private final CountDownLatch fInitializationLatch = new CountDownLatch(1);

	/**
	 * Listeners waiting for a root resource to be created; notifyCreated calls them, and each
	 * wrapper unregisters itself on its first call.
	 */
	private final ListenerMap<PackagedResource, IResourceListener> fOneShotResourceListener = new ListenerMap<PackagedResource, IResourceListener>();
	private final ListenerMap<IResourceScope, IDependencyListener> fOneShotScopeListener = new ListenerMap<IResourceScope, IDependencyListener>();

	private final LoadResourceState fLoadResourceState = new LoadResourceState();

	/**
	 * The GUI session provider is created before the name observer, which takes it as an argument;
	 * the persistent element index is installed into the pool last.
	 */
	public EnvironmentResourcePool(IEclipseWorkspace eclipseWorkspace, IBuiltinModelPool builtinModelPool) {
		this.fEclipseWorkspace = eclipseWorkspace;
		this.fMissingBuiltinDependencyChangeObserver = MissingBuiltinDependencyChangeObserver.create(builtinModelPool,
				fPoolBase.fResourcePool);
		this.fGuiSessionProvider = createGuiSessionProvider();
		this.fResourceNameObserver = new ResourceNameObserver(fPoolBase.fResourcePool, this.fGuiSessionProvider);

		fPoolBase.fResourcePool.updateIndex(PersistentElementIndex.INSTANCE, ElementIndexChange.INDEX_REPLACED);

	}

	/**
	 * Loads the models that bundles contribute through the extension point into the pool.
	 */
	private void loadBundleContainers(ILoadStoreExceptionHandler loadStoreExceptionHandler) {
		BundleModelLoader bundleLoader = new BundleModelLoader(fPoolBase.fResourcePool, fEclipseWorkspace,
				loadStoreExceptionHandler);
		ModelExtensionPointReader.INSTANCE.loadBundleModels(fEclipseWorkspace, this.fEclipseWorkspace, bundleLoader);
	}

	/**
	 * Visits the project scopes in the order given by ScopeUtil.sortScopes and resolves each
	 * project by scope name. Projects that are missing or inaccessible are skipped without
	 * advancing the monitor. A ProjectPreferencesException is reported per project and the loop
	 * continues; a CoreException or RuntimeException ends the loop, and the stores collected so
	 * far are returned.
	 */
	private List<IResourceStore> initializeAllProjects(ILoadStoreExceptionHandler loadStoreExceptionHandler,
			IProjectModelUpdater projectModelUpdater, IProgressMonitor monitor) {
		List<IResourceStore> stores = new ArrayList<IResourceStore>();
		try {
			Timer timer = new Timer();
			Collection<IResourceScope> projectScopes = toProjectScopes(ProjectUtil.getOpenProjectsWithDalbenexNature());
			monitor.beginTask("Loading Projects", projectScopes.size());
			for (IResourceScope projectscope : ScopeUtil.sortScopes(projectScopes)) {
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectscope.getName());
				if (project == null) {
					continue;
				}
				if (!project.exists()) {
					continue;
				}
				if (!project.isAccessible()) {
					continue;
				}
				try {
					timer.start();
					monitor.subTask("Project '" + project.getName() + "'");
					// A null store is not added, so nothing is loaded for that project.
					IResourceStore store = projectModelUpdater.updateProjectInfo(fPoolBase.fResourcePool,
							project, IProjectModelUpdater.Phase.Initialization);
					if (store != null) {
						stores.add(store);
					}
					long time = timer.stop();
					// Timing is printed only in development mode.
					if (EnvironmentUtil.isInDevelopmentMode()) {
						System.out.println("Initialized " + project.getName() + " in " + time + " ms.");
					}
				} catch (ProjectPreferencesException e) {
					loadStoreExceptionHandler.handle(new IOException(e));
				} finally {
					monitor.worked(1);
				}
			}
			return stores;
		} catch (CoreException e) {
			loadStoreExceptionHandler.handle(new IOException(e));
		} catch (RuntimeException e) {
			loadStoreExceptionHandler.handle(new IOException(e));
		} finally {
			monitor.done();
		}
		return stores;
	}

	private static Collection<IResourceScope> toProjectScopes(Collection<IProject> projects) {
		ArrayList<IResourceScope> scopes = new ArrayList<IResourceScope>();
		for (IProject project : projects) {
			scopes.add(new ProjectScope(project));
		}
		return scopes;
	}

	/**
	 * Order matters: the stores are registered before the latch opens, so ensureRootResourceLoaded
	 * called after the wait already sees them; the name updater is created before the latch opens,
	 * so it exists once waiters resume. The bulk content load then runs on the calling thread.
	 */
	public void loadScopes(ILoadStoreExceptionHandler loadStoreExceptionHandler,
			ProjectScopeDependencyObserver projectDependencyObserver, CountDownLatch startedLatch,
			IProjectModelUpdater projectModelUpdater) {

		List<IResourceStore> stores = syncInitializeScope(loadStoreExceptionHandler, projectDependencyObserver,
				projectModelUpdater, new NullProgressMonitor());

		fLoadResourceState.registerStores(stores);

		IWorkcycleExecutorFactory executorFactory = new ThreadExecutorFactory();
		this.fResourceNameUpdater = new ResourceNameUpdater(fPoolBase.fResourcePool, ResourceNameUpdater.DEFAULT_SIZE,
				executorFactory);

		fInitializationLatch.countDown();
		syncLoadScopeContent(loadStoreExceptionHandler, stores);
	}

	/**
	 * Requires loadScopes to have run first, because fResourceNameUpdater is assigned there.
	 */
	public void start() {
		fPoolBase.fBuildSessionProvider.start();

		fResourceNameUpdater.start();
	}

	/**
	 * finishedLoading runs in the finally block, so the updater is told about the end of loading
	 * even when a step throws.
	 */
	private List<IResourceStore> syncInitializeScope(ILoadStoreExceptionHandler loadStoreExceptionHandler,
			ProjectScopeDependencyObserver projectDependencyObserver, IProjectModelUpdater projectModelUpdater,
			IProgressMonitor monitor) {
		try {
			loadBundleContainers(loadStoreExceptionHandler);
			List<IResourceStore> stores = initializeAllProjects(loadStoreExceptionHandler, projectModelUpdater, monitor);
			setupProjectDependencyListener(projectDependencyObserver, projectModelUpdater);
			setupProjectSettingsListener(projectModelUpdater);
			return stores;
		} finally {
			projectModelUpdater.finishedLoading();
		}
	}

	/**
	 * A dependency change in a project re-runs updateDependencies for that project's scope; the
	 * handle is kept for dispose.
	 */
	private void setupProjectDependencyListener(ProjectScopeDependencyObserver projectDependencyObserver,
			IProjectModelUpdater projectModelUpdater) {
		final IListenerHandle handle = projectDependencyObserver
				.addDependencyListener(new IProjectScopeDependencyListener() {
					public void dependenciesChanged(IProject project) {
						fPoolBase.fResourcePool.updateDependencies(new ProjectScope(project));
					}
				});
		addHandle(handle);
	}

	/**
	 * Listens to workspace POST_CHANGE events and forwards settings changes as Update calls; a
	 * handle that removes the listener from the workspace is kept for dispose.
	 */
	private void setupProjectSettingsListener(final IProjectModelUpdater projectModelUpdater) {
		final ProjectSettingsChangeListener projectSettingsListener = new ProjectSettingsChangeListener() {
			@Override
			protected void notifyProjectSettingsChanged(IProject project) {
				try {
					projectModelUpdater
							.updateProjectInfo(fPoolBase.fResourcePool, project, IProjectModelUpdater.Phase.Update);
				} catch (ProjectPreferencesException e) {
				}
			}
		};
		ResourcesPlugin.getWorkspace().addResourceChangeListener(projectSettingsListener,
				IResourceChangeEvent.POST_CHANGE);
		addHandle(new IListenerHandle() {
			public void remove() {
				ResourcesPlugin.getWorkspace().removeResourceChangeListener(projectSettingsListener);
			}
		});

	}

	/**
	 * Dependencies of all stores are updated before any content is loaded. finished(scope) is in a
	 * finally block, so a failed store still counts as done and on-demand requests stop loading
	 * from it; finished() then shuts down the workers.
	 */
	private void syncLoadScopeContent(ILoadStoreExceptionHandler loadStoreExceptionHandler,
			List<IResourceStore> stores) {
		syncLoadDependencies(stores);
		for (IResourceStore store : stores) {
			try {
				fLoadResourceState.loadAllResources(loadStoreExceptionHandler, store);
			} finally {
				fLoadResourceState.finished(store.getScope());
			}
		}
		fLoadResourceState.finished();
	}

	private void syncLoadDependencies(List<IResourceStore> stores) {
		for (IResourceStore store : stores) {
			fLoadResourceState.loadDependencies(store.getScope());
		}
	}

	public IJobOperationHistory getJobOperationHistory() {
		return fPoolBase.fJobOperationHistory;
	}

	/**
	 * Blocks until loadScopes opens the latch, restoring the interrupt flag if the wait is
	 * interrupted. Every call from the display thread then handles the initial GUI notifications,
	 * including when no wait was needed.
	 */
	private void waitToFinishInitialization() {
		if (fInitializationLatch.getCount() != 0) {
			try {
				if (EnvironmentUtil.isInDevelopmentMode()) {
					new AssertionFailedException("InformationalException - Waiting for EnvironmentResourcePool initialization: " + Thread.currentThread())
							.printStackTrace(System.out);
				}

				fInitializationLatch.await();

				if (EnvironmentUtil.isInDevelopmentMode()) {
					new AssertionFailedException(
							"InformationalException - Finished waiting for EnvironmentResourcePool initialization: " + Thread.currentThread())
									.printStackTrace(System.out);
				}

			} catch (InterruptedException e) {
				Assert.logError(e);
				Thread.currentThread().interrupt();
			}
		}
		notifyPendingChangesOnFirstGUIAccess();
	}

	private void notifyPendingChangesOnFirstGUIAccess() {
		if (EnvironmentUtil.isInDisplayThread()) {
			fGuiSessionProvider.handleInitialNotifications();
		}
	}

	/**
	 * With false the wait is skipped, and the pool returned may not yet hold the project content.
	 */
	public IModifiableResourcePool getResourcePool(boolean resourcePoolMustBeInitialized) {
		if (resourcePoolMustBeInitialized) {
			waitToFinishInitialization();
		}
		return fPoolBase.fResourcePool;
	}

	public IBuildSessionProvider getBuildSessionProvider() {
		return fPoolBase.fBuildSessionProvider;
	}

	public IReadJobExecutor getGlobalReadJobExecutor(boolean resourcePoolMustBeInitialized) {
		if (resourcePoolMustBeInitialized) {
			waitToFinishInitialization();
		}
		return fPoolBase.fGlobalReadJobExecutor;
	}

	/**
	 * Wires the new provider: cleared or discarded edit contexts and removed scopes prune the job
	 * history, created resources trigger the one-shot resource listeners, and dependency changes
	 * trigger the one-shot scope listeners.
	 */
	private GuiSessionProvider createGuiSessionProvider() {
		GuiSessionProvider guiSessionProvider = new GuiSessionProvider(this, fPoolBase.fResourcePool,
				fPoolBase.fDisplayThreadNotificationExecutor, fPoolBase.fJobOperationHistory,
				IJobOperationFactory.DEFAULT, 10000);

		// handle EclipseJobOperationHistory
		addHandle(guiSessionProvider.createWriteSessionGlobal().addEditContextListener(new IEditContextListener.Stub() {
			@Override
			public void cleared(IEditContext context) {
				fPoolBase.fJobOperationHistory.pruneHistory(context);
			}

			@Override
			public void discarded(IEditContext context) {
				fPoolBase.fJobOperationHistory.pruneHistory(context);
			}
		}));
		addHandle(guiSessionProvider.addResourceScopeListener(new IResourceScopeListener.Stub() {
			@Override
			public void scopeRemoved(IResourceScope scope) {
				fPoolBase.fJobOperationHistory.pruneScope(scope);
			}
		}));
		final IGuiReadSession readSessionGlobal = guiSessionProvider.getReadSessionGlobal();
		addHandle(readSessionGlobal.addResourceListener(new IResourceListener() {
			@Override
			public void created(ch.dalbenex.core.Package pkg, INode resource) {
				EnvironmentResourcePool.this.notifyCreated(new PackagedResource(pkg, resource));
			}

			@Override
			public void disposed(ch.dalbenex.core.Package pkg, INode resource) {

			}
		}));
		addHandle(readSessionGlobal.addStructureListener(new IStructureListener() {

			@Override
			public void postDependenciesChanged(IImmutableUnOrderedSet<IResourceScope> scopesAdded,
					IImmutableUnOrderedSet<IResourceScope> scopesRemoved) {
				// Scope listeners run first; then every pending one-shot resource is checked
				// again, since resources in newly added scopes may now exist.
				notifyScopeCreated(scopesAdded);
				notifyResourcesCreated();
			}

			private void notifyScopeCreated(IImmutableUnOrderedSet<IResourceScope> scopesAdded) {
				final boolean displayThread = EnvironmentUtil.isInDisplayThread();
				for (final IResourceScope scope : scopesAdded) {
					Runnable runnable = new Runnable() {

						@Override
						public void run() {
							for (IDependencyListener listener : fOneShotScopeListener.getListeners(scope)) {
								listener.dependencyChanged();
							}
						}
					};

					// On the display thread the listeners run at once; from any other thread the
					// work is queued asynchronously on the display thread.
					if (displayThread) {
						runnable.run();
					} else {
						EnvironmentUtil.displayExecAsync(runnable);
					}

				}
			}

			// Checks every pending key against the global read session and notifies only the keys
			// that exist.
			private void notifyResourcesCreated() {
				for (PackagedResource resource : fOneShotResourceListener.keys()) {
					if (Select.exists(readSessionGlobal, resource)) {
						EnvironmentResourcePool.this.notifyCreated(resource);
					}
				}
			}

			@Override
			public void postRootScopeDisposed() {

			}

		}));

		return guiSessionProvider;
	}

	/**
	 * Listeners always run on the display thread, directly when already there and asynchronously
	 * otherwise.
	 */
	private void notifyCreated(final PackagedResource key) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				for (IResourceListener listener : fOneShotResourceListener.getListeners(key)) {
					listener.created(key.getPackage(), key.getResource());
				}
			}
		};

		if (EnvironmentUtil.isInDisplayThread()) {
			runnable.run();
		} else {
			EnvironmentUtil.displayExecAsync(runnable);
		}
	}

	public IGuiSessionProvider getGuiSessionProvider(boolean resourcePoolMustBeInitialized) {
		if (resourcePoolMustBeInitialized) {
			waitToFinishInitialization();
		}
		return fGuiSessionProvider;
	}

	public MissingBuiltinDependencyChangeObserver getMissingBuiltinDependencyChangeObserver() {
		return fMissingBuiltinDependencyChangeObserver;
	}

	private void addHandle(IListenerHandle handle) {
		fListenerHandles.add(handle);
	}

	private void disposeHandles() {
		for (IListenerHandle handle : fListenerHandles) {
			handle.remove();
		}
		fListenerHandles.clear();
	}

	/**
	 * Listener handles are removed first and the pool context last, after the services built on
	 * its pool.
	 */
	public void dispose() {
		disposeHandles();

		if (this.fResourceNameUpdater != null) {
			this.fResourceNameUpdater.dispose();
		}

		this.fMissingBuiltinDependencyChangeObserver.dispose();
		this.fResourceNameObserver.dispose();
		this.fGuiSessionProvider.dispose();
		this.fPoolBase.dispose();
	}

	public void setDisplayThreadActive() {
		fPoolBase.fDisplayThreadNotificationExecutor.setDisplayThreadActive();
	}

	public void executePendingGuiSessionNotifications() {
		fPoolBase.fDisplayThreadNotificationExecutor.syncExecNow();
	}

	public IResourceNameObserver getResourceNameObserver() {
		return fResourceNameObserver;
	}

	/**
	 * Must be called on the UI thread. The wrapper removes its registration before forwarding, so
	 * the listener fires at most once; removing the returned handle more than once does nothing.
	 */
	public IListenerHandle addOneShotResourceListener(final PackagedResource resource,
			final IResourceListener resourceListener) {
		EnvironmentUtil.assertInUIThread();
		return new IResourceListener() {
			@CheckForNull
			private IListenerHandle fListenerHandle;

			public void created(ch.dalbenex.core.Package pkg, INode node) {
				if (fListenerHandle == null) {
					return;
				}
				fListenerHandle.remove();
				fListenerHandle = null;
				resourceListener.created(pkg, node);
			}

			public void disposed(ch.dalbenex.core.Package pkg, INode node) {

			}

			public IListenerHandle register() {
				fListenerHandle = fOneShotResourceListener.add(resource, this);
				return new IListenerHandle() {

					@Override
					public void remove() {
						if (fListenerHandle == null) {
							return;
						}

						fListenerHandle.remove();
						fListenerHandle = null;
					}
				};
			}
		}.register();

	}

	/**
	 * Scope variant without the UI-thread assertion; the wrapper guards its handle with its own
	 * monitor, and the wrapped listener is called outside that lock, at most once.
	 */
	public IListenerHandle addOneShotScopeListener(final IResourceScope scope, final IDependencyListener scopeListener) {
		return new IDependencyListener() {

			private final Object fLock = this;

			@CheckForNull
			private IListenerHandle fListenerHandle;

			public void dependencyChanged() {
				synchronized (fLock) {
					if (fListenerHandle == null) {
						return;
					}
					fListenerHandle.remove();
					fListenerHandle = null;
				}
				scopeListener.dependencyChanged();

			}

			public IListenerHandle register() {
				synchronized (fLock) {
					fListenerHandle = fOneShotScopeListener.add(scope, this);
				}

				return new IListenerHandle() {
					@Override
					public void remove() {
						synchronized (fLock) {
							if (fListenerHandle == null) {
								return;
							}
							fListenerHandle.remove();
							fListenerHandle = null;
						}
					}
				};
			}
		}.register();
	}

	/**
	 * Waits for initialization, then synchronously loads the given root resource if its scope is
	 * still in the bulk load.
	 */
	@Override
	public void ensureRootResourceLoaded(PackagedResource rootResource) {
		waitToFinishInitialization();
		fLoadResourceState.waitLoadingResourceFinished(rootResource);
	}

	/**
	 * Only waits for initialization, which on the display thread also handles the initial GUI
	 * notifications.
	 */
	public void handlePendingGuiNotifications() {
		waitToFinishInitialization();
	}

}
