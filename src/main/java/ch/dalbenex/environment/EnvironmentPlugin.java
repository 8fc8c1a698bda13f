/*
 * Eclipse UI plug-in activator that keeps a single live instance and acts as the entry point
 * through which the rest of the environment reaches the Dalbenex resource pool, sessions, scopes,
 * project settings, icons and logging. start() preloads classes, reads or creates an installation
 * id, installs log forwarding and only prepares a lazy holder for the EnvironmentResourcePool; the
 * first access builds the pool, loads every project scope through updateProjectInfo and schedules
 * the UI-thread initialize. Workspace errors reported before loading finishes are buffered under
 * the fInitialWorkspaceErrors lock and shown together when finishedLoading runs. stop() performs a
 * full teardown only when loading had finished. Write sessions are picked by the calling thread:
 * GUI sessions on the display thread, direct notification sessions elsewhere.
 */
package ch.dalbenex.environment;

import ch.dalbenex.core.CoreActivator;
import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.classloader.IClassLoaderCache;
import ch.dalbenex.core.classloader.IClassProviderObserver;
import ch.dalbenex.core.dependency.IDependencyListener;
import ch.dalbenex.core.index.IIndex;
import ch.dalbenex.core.index.IIndexChange;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.IWriteJobExecutor;
import ch.dalbenex.core.job.ReadJobCheckForNull;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.listener.INameChangeListener;
import ch.dalbenex.core.listener.IResourceListener;
import ch.dalbenex.core.listener.IResourceNameObserver;
import ch.dalbenex.core.notification.IResourcePoolNotificationVisitor;
import ch.dalbenex.core.resourcepool.IInitialContents;
import ch.dalbenex.core.resourcepool.IModifiableResourcePool;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.resourcepool.provider.ModifiableResourcePoolJobExecutionBinding;
import ch.dalbenex.core.resourcestore.ILoadStoreExceptionHandler;
import ch.dalbenex.core.resourcestore.IResourceStore;
import ch.dalbenex.core.resourcestore.InvalidContentException;
import ch.dalbenex.core.resourcestore.ResourceStoreInitialContents;
import ch.dalbenex.core.resourcestore.ResourceSynchronizer;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.select.SelectIsAllowedRootType;
import ch.dalbenex.core.session.DirectNotificationSession;
import ch.dalbenex.core.session.IBuildSessionProvider;
import ch.dalbenex.core.session.IReadSession;
import ch.dalbenex.core.session.IWriteSession;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.core.undo.IJobOperationFactory;
import ch.dalbenex.core.undo.IJobOperationHistory;
import ch.dalbenex.eclipse.util.extension.EquinoxExtensionPointUtil;
import ch.dalbenex.environment.action.SetupProjectForJavaModel;
import ch.dalbenex.environment.adapter.ASWorkbenchAdapter;
import ch.dalbenex.environment.clipboard.FormatRegistry;
import ch.dalbenex.environment.editor.EditorSelection;
import ch.dalbenex.environment.editor.IResourceEditor;
import ch.dalbenex.environment.editor.ISelectionChangedListener;
import ch.dalbenex.environment.editor.ISelectionDetailVisitor;
import ch.dalbenex.environment.editor.NodeContentProposals;
import ch.dalbenex.environment.editor.RootResourceEditorInput;
import ch.dalbenex.environment.editor.RootResourceEditorInputFactory;
import ch.dalbenex.environment.editor.matching.AbstractResourceEditorMatchingStrategy;
import ch.dalbenex.environment.editor.selection.ISelectionDetail;
import ch.dalbenex.environment.image.IResourceImageProvider;
import ch.dalbenex.environment.image.OverlayIcon;
import ch.dalbenex.environment.image.ResourceImageProvider;
import ch.dalbenex.environment.label.PackageLabelProvider;
import ch.dalbenex.environment.label.ResourceLabelProvider;
import ch.dalbenex.environment.migration.IProjectMigrator;
import ch.dalbenex.environment.migration.ProjectMigrator;
import ch.dalbenex.environment.preferences.ProjectSettingsValidationBuildable;
import ch.dalbenex.environment.preferences.refactoring.OrganizeImportsHook;
import ch.dalbenex.environment.resourcescope.EnvironmentResourceScopeBundleActivator;
import ch.dalbenex.environment.resourcescope.IEnvironmentResourceScopePlugin;
import ch.dalbenex.environment.resourcescope.builder.DalbenexBuilder;
import ch.dalbenex.environment.resourcescope.builder.IBuildable;
import ch.dalbenex.environment.resourcescope.classpath.RawClassPathCache;
import ch.dalbenex.environment.resourcescope.file.ObservableAsFolder;
import ch.dalbenex.environment.resourcescope.project.ProjectInfoProvider;
import ch.dalbenex.environment.resourcescope.project.ProjectPreferences;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.environment.resourcescope.resource.ResourceUtil;
import ch.dalbenex.environment.resourcescope.scope.EclipseClassLoaderCache;
import ch.dalbenex.environment.resourcescope.scope.IEclipseWorkspace;
import ch.dalbenex.environment.resourcescope.scope.IProjectScopeDependencyListener;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.environment.resourcescope.scope.ProjectScopeDependencyObserver;
import ch.dalbenex.environment.resourcescope.util.PluginUtil;
import ch.dalbenex.environment.session.GuiSessionProvider;
import ch.dalbenex.environment.session.IGuiSessionProvider;
import ch.dalbenex.environment.treeviewer.ReSortingTreeViewer;
import ch.dalbenex.environment.util.AskForRetryExceptionHandler;
import ch.dalbenex.environment.util.EclipseConnectionHandler;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.environment.util.ErrorReporter;
import ch.dalbenex.environment.util.ImageUtil;
import ch.dalbenex.environment.util.Mail;
import ch.dalbenex.environment.util.PersistenceUtil;
import ch.dalbenex.environment.util.PluginActivationUtil;
import ch.dalbenex.environment.util.SendErrorDialog;
import ch.dalbenex.environment.wizard.resource.INewResourceContext;
import ch.dalbenex.environment.wizard.resource.INewResourceFactory;
import ch.dalbenex.generator.GeneratorPackage;
import ch.dalbenex.generator.target.TargetFolderSettings;
import ch.dalbenex.platform.ProjectPreferencesException;
import ch.dalbenex.platform.bundle.IBundle;
import ch.dalbenex.platform.bundle.IBundleScopeProvider;
import ch.dalbenex.platform.bundle.ModelExtensionPointReader;
import ch.dalbenex.platform.preference.AsPreferences;
import ch.dalbenex.platform.preference.BuiltinResolver;
import ch.dalbenex.platform.preference.IAsPreferences;
import ch.dalbenex.platform.preference.IBuiltinModelPool;
import ch.dalbenex.platform.preference.ResourcePaths;
import ch.dalbenex.platform.project.IProjectProvider;
import ch.dalbenex.ui.widget.cache.ColorReference;
import ch.dalbenex.ui.widget.cache.FontReference;
import ch.dalbenex.ui.widget.cache.ICacheControl;
import ch.dalbenex.ui.widget.cache.ICachingStrategy;
import ch.dalbenex.ui.widget.cache.IColorReference;
import ch.dalbenex.ui.widget.cache.IFontReference;
import ch.dalbenex.ui.widget.cache.IImageReference;
import ch.dalbenex.ui.widget.cache.IResourceCache;
import ch.dalbenex.ui.widget.cache.IResourceReference;
import ch.dalbenex.ui.widget.cache.ImageReference;
import ch.dalbenex.ui.widget.cache.LRUCacheStrategy;
import ch.dalbenex.ui.widget.cache.PlatformImageReference;
import ch.dalbenex.ui.widget.cache.ResourceCache;
import ch.dalbenex.ui.widget.cache.ResourceReference;
import ch.dalbenex.ui.widget.cache.SafeDescriptor;
import ch.dalbenex.ui.widget.cache.SafeResourceReference;
import ch.dalbenex.ui.widget.text.contentassist.IContentProposal;
import ch.dalbenex.ui.widget.util.ProgressMonitorCancelStatus;
import ch.dalbenex.ui.widget.util.WidgetUtil;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.AssertionFailure;
import ch.dalbenex.util.ConsoleUtil;
import ch.dalbenex.util.ObjectCreationException;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.ServiceRepository;
import ch.dalbenex.util.cache.LazyCreated;
import ch.dalbenex.util.character.StringUtil;
import ch.dalbenex.util.collection.CollectionUtil;
import ch.dalbenex.util.collection.HashMap;
import ch.dalbenex.util.collection.IMap;
import ch.dalbenex.util.collection.IOrderedSet;
import ch.dalbenex.util.extension.IExtensionHandler;
import ch.dalbenex.util.extension.IExtensionProvider;
import ch.dalbenex.util.file.FolderAdapter;
import ch.dalbenex.util.file.IAsFile;
import ch.dalbenex.util.file.IAsFolder;
import ch.dalbenex.util.filter.IFilter;
import ch.dalbenex.util.io.IConnectionHandler;
import ch.dalbenex.util.io.IOUtil;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.log.DisposalLogger;
import ch.dalbenex.util.log.ILogHandler;
import ch.dalbenex.util.log.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

import org.doomdark.uuid.UUID;
import org.doomdark.uuid.UUIDGenerator;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.IJobRunnable;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * sInstance is set at the start of start() and cleared near the end of a completed stop(), so the
 * static accessors that go through getDefault() work only within that window.
 */
@ThreadSafe 
public class EnvironmentPlugin extends AbstractUIPlugin {

	/**
	 * Name of the folder placed under the user home when getUserFolder falls back to the user.home
	 * system property.
	 */
	public static final String DALBENEX_SUBFOLDER             = ".dalbenex";                    
	/**
	 * Must equal the bundle symbolic name, which start() checks. It is also the scope name that
	 * getEnvironmentScope looks for, and the id that isStarted and isStopped pass to
	 * Platform.getBundle.
	 */
	public static final String PLUGIN_ID                         = "ch.dalbenex.environment";       
	public static final String ENVIRONMENT_BUILDABLE             = PLUGIN_ID + ".environmentBuildable";
	public static final String DALBENEX_PROJECT_PAGE_ID       = "ch.dalbenex.ui.wizard.projectpreference.dalbenexProject";

	/**
	 * Extension point read by loadServices; each service element must have exactly one interface
	 * child and one implementation child, otherwise it is logged and skipped.
	 */
	public static final String REGISTER_SERVICE_EXTENSIONPOINT = "ch.dalbenex.environment.RegisterService";
	public static final String REGISTER_SERVICE_ELEMENT        = "service";
	
	/**
	 * Preference key under which EnvironmentErrorReporterContext reads and writes the user's mail
	 * address.
	 */
	public static final String USER_MAIL_ADDRESS = "UserMailAddress"; 

	/**
	 * Sent as the version parameter of the update query, compared numerically with the number the
	 * update server returns, and used as the prefix of getDalbenexVersion.
	 */
	public static final int DALBENEX_VERSION = 6010000;
	
	/**
	 * Capacity handed to the LRUCacheStrategy of the image cache.
	 */
	private final static int IMAGE_CACHE_SIZE = 10;
	/**
	 * Base address of the update check; scheduleCheckForUpdates appends the id, version and os
	 * query parameters to it.
	 */
	private static final String UPDATE_URL = "http://updates.example/version.cgi";
	
	/**
	 * Resolves an image path against the classpath of EnvironmentPlugin only on the first get();
	 * the leading slash in the paths used below makes Class.getResource resolve them from the
	 * classpath root and not from this package.
	 */
	private static class LazyImageDescriptor extends LazyCreated<ImageDescriptor> {

		private final String fPath;

		public LazyImageDescriptor(String path) {
			fPath = path;
		}

		@Override
		protected ImageDescriptor create() {
			
			return ImageDescriptor.createFromURL(EnvironmentPlugin.class.getResource(fPath));
		}

	}
	
	/**
	 * Connects ErrorReporter to Eclipse: job scheduling, mail sending, the send dialog, async
	 * display execution and environment facts. The id and preference store are fixed at
	 * construction, and setId builds a new instance whenever the id changes.
	 */
	public static class EnvironmentErrorReporterContext implements ErrorReporter.IErrorReporterContext {

		private final UUID fId;
		private final IPreferenceStore fPreferenceStore;

		public EnvironmentErrorReporterContext(UUID id, IPreferenceStore preferenceStore) {
			fId = id;
			fPreferenceStore = preferenceStore;
		}

		@Override
		public void schedule(String name, IJobRunnable runnable) {
			// The runnable is wrapped in a JobRunnableJob and scheduled at once, so it runs as an
			// Eclipse job and not on the caller's thread.
			new JobRunnableJob(name, runnable).schedule();
		}

		@Override
		public boolean sendTextMail(IConnectionHandler connectionHandler, String message, String subject) {
					return Mail.sendTextMail(connectionHandler, message, subject);	
		}

		@Override
		public boolean openSendErrorDialog(SendErrorDialog.IDialogModel dialogModel) {
			// Reports success only when the user confirmed with OK and the shell from before
			// opening is still undisposed once the dialog has closed.
			Shell shell = WidgetUtil.getShell();
			SendErrorDialog dialog = new SendErrorDialog(shell, dialogModel);
			if (dialog.open() == Window.OK && !shell.isDisposed()) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void asyncExec(Runnable runnable) { 
			EnvironmentUtil.displayExecAsync(runnable);
		}

		@Override
		public IConnectionHandler getConnectionHandler() {
			return EnvironmentPlugin.getDefault().getConnectionHandler();
		}

		@Override
		public String getEclipseVersion() {
			return EnvironmentUtil.getEclipseVersion();
		}

		@Override
		public String getOS() {
			// OS name and JVM architecture joined with an underscore.
			return EnvironmentUtil.getOS() + "_" + EnvironmentUtil.getJvmArch();
		}

		@Override
		public int getMaxHeapSize() {
			// maxMemory is in bytes and is divided by 1024 * 1024 before the cast, so a
			// 2147483648-byte heap limit reports 2048.
			int bytesPerMegaByte = 1024 * 1024;
			return (int) (Runtime.getRuntime().maxMemory() / bytesPerMegaByte);
		}

		@Override
		public boolean isInDevelopmentMode() {
			return EnvironmentUtil.isInDevelopmentMode();
		}

		@Override
		public String getDalbenexVersion() {
			// Combines the numeric version constant with the qualifier of this bundle's OSGi
			// version, separated by a dot.
			return DALBENEX_VERSION + "." + EnvironmentPlugin.getDefault().getBundle().getVersion().getQualifier();
		}

		@Override
		public UUID getId() {
			return fId;
		}

		@Override
		public long getCurrentTimeMillis() {
			return System.currentTimeMillis();
		}

		@Override
		public String loadMailAddress() {
			return fPreferenceStore.getString(USER_MAIL_ADDRESS);
		}

		@Override
		public void storeMailAddress(String mailAddress) {
			fPreferenceStore.setValue(USER_MAIL_ADDRESS, mailAddress);
			
		}
	}
	
	/**
	 * Sends every load or store failure to reportWorkspaceError: plain I/O problems become a
	 * WorkspaceProblem, and failures tied to a root resource become a WorkspaceResourceLoadError,
	 * so during startup they are buffered with the other initial errors.
	 */
	private final class WorkspaceLoadStoreExceptionHandler implements ILoadStoreExceptionHandler {
		@Override
		public void handle(IOException e) {
			reportWorkspaceError(new WorkspaceProblem(e));
		}

		@Override
		public void handle(PackagedResource rootResource, InvalidContentException e) {
			reportWorkspaceError(new WorkspaceResourceLoadError(rootResource, e));
		}

		@Override
		public void handle(PackagedResource rootResource, ResourcePoolException e) {
			reportWorkspaceError(new WorkspaceResourceLoadError(rootResource, e));
		}
	}

	/**
	 * Fallback icon passed to ResourceImageProvider; it is loaded on the first getDefaultIcon
	 * call.
	 */
	private final LazyImageDescriptor fDefaultIcon = new LazyImageDescriptor("/icons/as_icon_default.gif");

	/**
	 * Handed to ResourceImageProvider as its error icon through getErrorIcon.
	 */
	private final LazyImageDescriptor fMissingIcon = new LazyImageDescriptor("/icons/as_icon_missing_icon.gif");

	/**
	 * Endings added by registerTemplateFileExtension; as a set it keeps a repeated ending only
	 * once.
	 */
	private final Set<String> fTemplateEndings = new HashSet<>();

	
	/**
	 * Switches from false to true exactly once, in finishedLoading. It shares the monitor of
	 * fInitialWorkspaceErrors, so reportWorkspaceError either buffers an error or displays it,
	 * depending on a value that cannot change in between.
	 */
	@GuardedBy("fInitialWorkspaceErrors")
	private boolean fLoadingFinished = false;
	
	/**
	 * Errors collected before loading finished; finishedLoading shows them in one dialog and
	 * clears the list.
	 */
	@GuardedBy("fInitialWorkspaceErrors")
	private final List<IWorkspaceError> fInitialWorkspaceErrors = new ArrayList<>();

	/**
	 * Last ResourcePaths used to build each project's scope. readPreferences compares new
	 * preferences against it to skip rebuilding a scope whose paths are unchanged.
	 */
	@GuardedBy("fResourcePathsMap")
	private final IMap<IProject, ResourcePaths> fResourcePathsMap = new HashMap<>();

	/**
	 * Handles from DalbenexBuilder.addBuildable still registered through this plug-in; stop
	 * removes each of them in insertion order.
	 */
	private final LinkedHashSet<IListenerHandle> fDalbenexBuildables = new LinkedHashSet<>();


	/**
	 * One handler shared by every resource store the plug-in creates and by the initial contents
	 * built from them.
	 */
	private final ILoadStoreExceptionHandler fLoadStoreExceptionHandler = new WorkspaceLoadStoreExceptionHandler();

	@CheckForNull
	private static EnvironmentPlugin sInstance;

	/**
	 * Registered as a buildable during the UI-thread initialize and also returned to callers
	 * directly.
	 */
	private final ProjectSettingsValidationBuildable fProjectSettingsValidationBuildable = new ProjectSettingsValidationBuildable();
	/**
	 * The three lazy holders below each assert the UI thread when they create their object, so the
	 * first get must come from the display thread.
	 */
	private final LazyCreated<IResourceImageProvider> fResourceImageProvider;
	private final LazyCreated<IResourceCache<ImageDescriptor, Image>> fImageCache;
	private final LazyCreated<ASWorkbenchAdapter> fWorkbenchAdapter;
	
	/**
	 * One-way switch: setNeedsTemplateFolders turns it on and nothing turns it off.
	 */
	private boolean fTemplateFolderEnabled = false;
	private EclipseConnectionHandler fConnectionHandler;
	private ProjectMigrator fProjectMigrator;
	/**
	 * Stays null when no user folder exists or the id file cannot be created or written; setId is
	 * then never called during start.
	 */
	@CheckForNull
	private UUID fId;
	/**
	 * Created only by setId; while it is null the platform log listener forwards nothing.
	 */
	@CheckForNull
	private ErrorReporter fErrorReporter;

	/**
	 * Created in start(); awaitResourcesSaved blocks on it, and every project resource store
	 * receives it for its saves.
	 */
	private EclipseResourceStore.ISaveExecutor fSaveInWorkspaceJobExecutor;

	/**
	 * Volatile so that a change from a test thread is seen by the log listener and by
	 * reportWorkspaceError. When it is true, the error reporter receives nothing and post-load
	 * workspace errors are thrown instead of shown.
	 */
	private volatile boolean fTesting = false;

	/**
	 * Null until the UI-thread initialize has run setupFormatRegistry.
	 */
	private FormatRegistry fFormatRegistry;

	/**
	 * Assigned in start(); the pool it holds is built only by the first get.
	 */
	private LazyCreated<EnvironmentResourcePool> fEnvironmentResourcePool;

	/**
	 * Handle of the organize-imports hook installed in start and removed in stop.
	 */
	private IListenerHandle fOrganizeImportsHookListenerHandler;

	/**
	 * Only builds the lazy holders; nothing that needs the workbench or display is created here.
	 * The assertion rejects a second construction while an instance is still registered.
	 */
	public EnvironmentPlugin() {
		super();
		Assert.assertNull("Plug-in already instantiated", sInstance);

		ConsoleUtil.synchronizeErrAndOut();

		fImageCache = new LazyCreated<IResourceCache<ImageDescriptor, Image>>() {

			@Override
			protected IResourceCache<ImageDescriptor, Image> create() {
				// Resources come from the JFace resource manager of the workbench display, so the
				// cache must be created on the UI thread; at most IMAGE_CACHE_SIZE entries, 10,
				// are kept by LRU eviction.
				EnvironmentUtil.assertInUIThread();
				return new ResourceCache<>(JFaceResources.getResources(PlatformUI.getWorkbench().getDisplay()), new LRUCacheStrategy(IMAGE_CACHE_SIZE));
			}

			@Override
			protected void internalDispose(IResourceCache<ImageDescriptor, Image> cache) {
				cache.dispose();
			}
		};
		fResourceImageProvider = new LazyCreated<IResourceImageProvider>() {
			@Override
			protected IResourceImageProvider create() {
				EnvironmentUtil.assertInUIThread();
				// Creating the provider forces the image cache through getImageCache, so both come
				// into existence on the same UI-thread call.
				return new ResourceImageProvider(getImageCache(), getErrorIcon(), getDefaultIcon());
			}

			@Override
			protected void internalDispose(IResourceImageProvider imageProvider) {
				// Prints the acquisition and cached-resource counts of the image cache to standard
				// output before disposeImageCache is called.
				System.out.println("acquiredResources:" + fImageCache.get().numberOfAquirements());
				System.out.println("cachedResources:" + fImageCache.get().numberOfCachedResources());
				disposeImageCache();
			}
		};
		fWorkbenchAdapter = new LazyCreated<ASWorkbenchAdapter>() {
			@Override
			protected ASWorkbenchAdapter create() {
				EnvironmentUtil.assertInUIThread();
				// Bound to the global GUI read session, and getGuiSessionProvider() requires an
				// initialized pool, so the first adapter request also brings up the resource pool.
				return new ASWorkbenchAdapter(getGuiSessionProvider().getReadSessionGlobal());
			}
			@Override
			protected void internalDispose(ASWorkbenchAdapter object) {
				object.dispose();
			}
		};

	}

	/**
	 * Runs on the framework thread. The pool is not built here; only its lazy holder is prepared,
	 * and UI-thread initialization starts when that holder is first used.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// A mismatch is only reported on standard error; startup continues.
		if(!PLUGIN_ID.equals(context.getBundle().getSymbolicName())) {
			System.err.println("Wrong PLUGIN_ID in "+getClass().getName());
		}
		Assert.logVerbose("Begin starting Environment-Plugin");
		// Set before super.start so that any code reached during startup can already call
		// getDefault().
		sInstance = this;
		// Every throwable is logged and rethrown wrapped in Exception, so the framework marks the
		// start as failed.
		try {
			super.start(context);

			// ensure all Dalbenex classes are loaded
			CoreActivator.ensureCoreClassesLoaded();
			// Each class is reloaded by name through this bundle's class loader; a
			// ClassNotFoundException is only logged and does not stop the start.
			loadClass(IBuildable.class);
			loadClass(IFontReference.class);
			loadClass(IColorReference.class);
			loadClass(INewResourceContext.class);
			loadClass(INewResourceFactory.class);
			loadClass(ICachingStrategy.class);
			loadClass(IResourceCache.class);
			loadClass(IContentProposal.class);
			loadClass(IResourceEditor.class);
			loadClass(ISelectionDetail.class);
			loadClass(ISelectionDetailVisitor.class);
			loadClass(ISelectionChangedListener.class);
			loadClass(IImageReference.class);
			loadClass(IResourceReference.class);
			loadClass(ICacheControl.class);
			loadClass(IBuildable.class);
			loadClass(PackageLabelProvider.class);
			loadClass(ResourceLabelProvider.class);
			loadClass(NodeContentProposals.class);
			loadClass(EditorSelection.class);
			loadClass(ReSortingTreeViewer.class);
			
			
			loadClass(FontReference.class);
			loadClass(OverlayIcon.class);
			loadClass(ColorReference.class);
			loadClass(GuiSessionProvider.class);
			loadClass(ImageReference.class);
			loadClass(LRUCacheStrategy.class);
			loadClass(PlatformImageReference.class);
			loadClass(ResourceCache.class);
			loadClass(ResourceReference.class);
			loadClass(SafeDescriptor.class);
			loadClass(SafeResourceReference.class);
			loadClass(EnvironmentUtil.class);
			loadClass(ImageUtil.class);
			loadClass(PluginUtil.class);
			loadClass(PersistenceUtil.class);
			loadClass(ModelExtensionPointReader.class);
			loadClass(ResourceUtil.class);
			loadClass(JavaCore.class);
			loadClass(JavaRuntime.class);
			loadClass(ProgressMonitorCancelStatus.class);
			loadClass(DalbenexBuilder.class);
			loadClass(ImageUtil.class);
			loadClass(RootResourceEditorInput.class);
			loadClass(RootResourceEditorInputFactory.class);
			loadClass(AbstractResourceEditorMatchingStrategy.class);
			loadClass(EclipseClassLoaderCache.class);
			loadClass(ObservableAsFolder.class);
			loadClass(IResourcePoolNotificationVisitor.class);
			loadClass(IResourcePoolNotificationVisitor.Stub.class);
			
			
			
			// A null id leaves fId and fErrorReporter unset, which turns off forwarding to the
			// error reporter and sends the text null as the update query id.
			UUID id = loadId();
			if(id != null) {
				setId(id);
			}
			// Installed after setId so that the platform log listener can find the error reporter
			// from its first call.
			setUpLogHandler();
			
			// The job name and Job.SHORT priority apply to the save jobs that awaitResourcesSaved
			// later waits for.
			fSaveInWorkspaceJobExecutor = new EclipseSaveExecutor("Saving Dalbenex Resources", Job.SHORT, 1);
			
			fConnectionHandler = new EclipseConnectionHandler(getBundle());
			// The migrator is started only in the UI-thread initialize, and readPreferences feeds
			// it projects whose settings have an older version.
			fProjectMigrator = new ProjectMigrator(getWorkbench());
			
			// Any accessor that reaches getEnvironmentResourcePool builds the pool in create()
			// below, on whatever thread makes the first call.
			fEnvironmentResourcePool = new LazyCreated<EnvironmentResourcePool>() {

				// Set on the first create() call and never reset, so code that reenters the holder
				// while the pool is being built fails the assertion instead of recursing.
				private boolean fCreateInvoked = false;
				
				@Override
				protected EnvironmentResourcePool create() {
					Assert.assertFalse("Loop detected during initialization of EnvironmentResourcePool", fCreateInvoked);
					fCreateInvoked = true;
					try {
						IEnvironmentResourceScopePlugin resourceScopePlugin = getResourceScopePlugin();
						final EnvironmentResourcePool environmentResourcePool = new EnvironmentResourcePool(resourceScopePlugin.getEclipseWorkspace(), resourceScopePlugin.getBuiltinModelPool());
						// Passed to loadScopes and to initialize; it is counted down only after
						// the UI initialization job has been scheduled, just before the pool is
						// started.
						final CountDownLatch startedLatch = new CountDownLatch(1);
						environmentResourcePool.loadScopes(fLoadStoreExceptionHandler, getProjectDependencyObserver(), startedLatch, new EnvironmentResourcePool.IProjectModelUpdater() {

									@Override
									public IResourceStore updateProjectInfo(IModifiableResourcePool resourcePool, IProject project, EnvironmentResourcePool.IProjectModelUpdater.Phase phase) throws ProjectPreferencesException {
										// Every project scope built during loading goes through
										// the same updateProjectInfo that later updates use, with
										// the phase telling the two apart.
										return EnvironmentPlugin.this.updateProjectInfo(resourcePool, project, phase);
									}

									@Override
									public void finishedLoading() {
										// The flag is set and the buffer drained under one lock,
										// so an error reported at the same moment is either in the
										// copy shown here or displayed on its own, and never both.
										synchronized (fInitialWorkspaceErrors) {
											fLoadingFinished = true;
											if (!fInitialWorkspaceErrors.isEmpty()) {
												// A copy is passed because the display runs
												// asynchronously and the list is cleared right
												// after.
												displayErrors(new ArrayList<IWorkspaceError>(fInitialWorkspaceErrors));
											}
											fInitialWorkspaceErrors.clear();
										}
										environmentResourcePool.setDisplayThreadActive();
									}
								});
						// Only schedules a UIJob; the work of initialize() happens later on the
						// display thread.
						EnvironmentPlugin.this.initialize(startedLatch);
						startedLatch.countDown();
						environmentResourcePool.start();
						return environmentResourcePool;
					}
					catch (Throwable e) {
						e.printStackTrace();
						throw Assert.fail(e);
					}
				}
			};
			fOrganizeImportsHookListenerHandler = OrganizeImportsHook.install();
			
			// Runs on the display thread, so the priority raise applies to that thread; a
			// SecurityException is logged at info level and ignored.
			getWorkbench().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
					} catch (SecurityException e) {
						Assert.logInfo(e);
					}
				}
			});
			
			Assert.logVerbose("Finished starting Environment-Plugin");
		} catch (Throwable e) {
			Assert.logError(e);
			throw new Exception(e);
		}
	}
	
	private static ProjectScopeDependencyObserver getProjectDependencyObserver() {
		return EnvironmentResourceScopeBundleActivator.getDefault().getProjectDependencyObserver();
	}

	/**
	 * The UIJob reports a failure as an ERROR status carrying the exception, after printing and
	 * logging it.
	 */
	private void initialize(CountDownLatch startedLatch) {
		new UIJob("Initialize EnvironmentPlugin") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				try {
					EnvironmentPlugin.this.initialize();
					return Status.OK_STATUS;
				} catch (Throwable e) {
					e.printStackTrace();
					Assert.logError(e);
					return new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e);
				}
			}
		}.schedule();
	}
	
	/**
	 * Runs on the UI thread. PluginActivationUtil is notified only after the format registry, the
	 * validation buildable and the registered services are in place; the migrator and update check
	 * start afterwards.
	 */
	private void initialize() {
		setupFormatRegistry();
		addBuildable(fProjectSettingsValidationBuildable);
		loadServices();
		PluginActivationUtil.notifyPluginReady(EnvironmentPlugin.class);
		fProjectMigrator.start();
		scheduleCheckForUpdates();
	}

	/**
	 * Each call replaces the registry with a new one filled from the contributed extensions.
	 */
	private void setupFormatRegistry() {
		fFormatRegistry = new FormatRegistry();
		FormatRegistry.loadExtensions(fFormatRegistry);
	}

	/**
	 * System job at Job.LONG priority, so the network call never runs on the UI thread and stays
	 * out of the progress UI.
	 */
	private void scheduleCheckForUpdates() {
		Job job = new Job("Checking for dalbenex updates") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Whitespace is removed from the OS version before it goes into the query string.
				String fullUrl = UPDATE_URL + "?id=" + fId + "&version=" + DALBENEX_VERSION + "&os=" + StringUtil.removeWhitespaces(EnvironmentUtil.getOSVersion());
				try (InputStream inputStream = getConnectionHandler().connectToUrl(new URL(fullUrl)).getInputStream()) {
					// Only the first line of the reply is read; a reply with no lines yields null,
					// and parseInt(null) throws NumberFormatException.
					String versionString = new BufferedReader(new InputStreamReader(inputStream)).readLine();
					int version = Integer.parseInt(versionString);
					// Only a strictly greater reply triggers the notice: 6020000 against 6010000
					// shows the dialog, while 6010000 or lower does nothing.
					if(version > DALBENEX_VERSION) {
						EnvironmentUtil.displayExecAsync(new Runnable() {
							
							@Override
							public void run() {
								MessageDialog.openWarning(WidgetUtil.getShell(), "New Version of Dalbenex", "Version " + EnvironmentUtil.formatVersion(version) + " of dalbenex is now available. Go to \"Help > Check for Updates\" to upgrade."); 
								openBrowser();
							}
							
							void openBrowser() {
								// Version formatted with underscores as separators to build the
								// release-notes page name.
								String releaseNotesUrl = "http://updates.example/download/release_notes/" + EnvironmentUtil.formatVersion(version, "_") + ".html";
								try {
									IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser(IWorkbenchBrowserSupport.AS_EDITOR | IWorkbenchBrowserSupport.STATUS, "DalbenexReleaseNotes", "Dalbenex Release Notes", "Dalbenex Release Notes");
									// A custom stream handler makes the browser fetch the page
									// through getConnectionHandler(); the proxy-taking overload
									// ignores its proxy and uses the same path.
									browser.openURL(new URL(null, releaseNotesUrl, new URLStreamHandler() {
										@Override
										protected URLConnection openConnection(URL u, Proxy p) throws IOException {
											return openConnection(u);
										}
										
										@Override
										protected URLConnection openConnection(URL u) throws IOException {
											return getConnectionHandler().connectToUrl(u);
										}
									}));
								} catch (PartInitException e) {
									// Failure to create the browser, or a malformed address,
									// becomes an assertion failure thrown on the display thread.
									throw Assert.fail(e);
									
								} catch (MalformedURLException e) {
									throw Assert.fail(e);
								}
							}
						});
					}
				} catch (IOException | NumberFormatException e) {
				}
				// I/O failures and non-numeric replies are caught just above, so the job ends with
				// OK status and the user sees nothing.
				return Status.OK_STATUS;
			}
		};
		job.setPriority(Job.LONG);
		job.setSystem(true);
		job.schedule();
	}
	
	/**
	 * Reads the installation id from the id file in the user folder, or generates a time-based
	 * UUID and writes it there. Returns null when there is no user folder, the folder cannot be
	 * created, or the new id cannot be written.
	 */
	@CheckForNull
	private UUID loadId() {
		IAsFolder userFolder = getUserFolder();
		if (userFolder == null) {
			return null;
		}
		if (!userFolder.exists()) {
			try {
				userFolder.create();
			} catch (IOException e) {
				return null;
			}
		}
		IAsFile idFile = userFolder.getFile("id");
		if (idFile.exists()) {
			try (InputStream in = idFile.getContents()) {
				// The whole file is read as ASCII and parsed; an encoding, read or format error
				// falls through to generating and overwriting a fresh id.
				return new UUID(IOUtil.readToEnd(new InputStreamReader(in, "ASCII")));
			} catch (UnsupportedEncodingException e) {
			} catch (IOException e) {
				
			} catch (NumberFormatException e) {
			}
		}
		try {
			UUID id = UUIDGenerator.getInstance().generateTimeBasedUUID();
			// Written with the default charset; the UUID text consists of hex digits and dashes,
			// which the ASCII read above decodes the same way.
			idFile.write(new ByteArrayInputStream(id.toString().getBytes()));
			return id;
		} catch (IOException e) {
			return null;
		}
	}


	/**
	 * The returned handle removes the listener from the shared project dependency observer.
	 */
	public IListenerHandle addProjectScopeDependencyListener(IProjectScopeDependencyListener listener) {
		return getProjectDependencyObserver().addDependencyListener(listener);
	}

	/**
	 * Loads the named class through this plug-in's class loader; a failure is only logged.
	 */
	private void loadClass(Class<?> klass) {
		 try {
			getClass().getClassLoader().loadClass(klass.getName());
		} catch (ClassNotFoundException e) {
			Assert.logError(e);
		}
	}

	/**
	 * Goes through the pool holder, so it can trigger building the pool.
	 */
	public IJobOperationHistory getJobOperationHistory() {
		return getEnvironmentResourcePool().getJobOperationHistory();
	}

	/**
	 * Points the shared Logger at this plug-in so that assertions and log calls anywhere end up in
	 * the Eclipse log, and forwards every platform log status to the error reporter.
	 */
	private void setUpLogHandler() {
		Logger.instance().setLogHandler(new ILogHandler() {
			
			// Computed once, before the initializer block below, which relies on it to announce
			// debug mode.
			private final boolean fDebugging = isInDebugMode();
			{
				if(fDebugging) {
					logWarning("Dalbenex Debug Mode enabled");
				}
			}

			private boolean isInDebugMode() {
				// Needs both the platform debug flag and development mode; either one alone keeps
				// debugging off.
				if(Platform.inDebugMode() && isInDevelopmentMode()) {
					return true;
				}
				return false;
			}
			public boolean inDebugMode() {
				return fDebugging;
			}

			@Override
			public void fail(AssertionFailure failure) {
				// The failure is written to the log first and then rethrown, so it still
				// propagates to the caller.
				EnvironmentPlugin.this.log(failure);
				throw failure;
			}

			@Override
			public void logError(String message) {
				// Wrapping in a RuntimeException gives the entry a stack trace and ERROR severity
				// through log(Throwable).
				EnvironmentPlugin.this.log(new RuntimeException(message));
			}

			@Override
			public void logError(Throwable e) {
				EnvironmentPlugin.this.log(e);
			}

			@Override
			public void logWarning(String message) {
				EnvironmentPlugin.this.logWarning(message);
			}

			@Override
			public void logWarning(Throwable t) {
				EnvironmentPlugin.this.logWarning(t);
			}

			@Override
			public void logInfo(String message) {
				EnvironmentPlugin.this.logInfo(message);
				
			}

			@Override
			public void logInfo(Throwable t) {
				EnvironmentPlugin.this.logInfo(t);
			}

		});
		Platform.addLogListener(new ILogListener() {
			
			@Override
			public void logging(IStatus status, String plugin) {
				// Skipped while no reporter exists, which happens when no id could be obtained,
				// and while testing is on.
				if(fErrorReporter == null || fTesting) {
					return;
				}
				fErrorReporter.logStatus(status);
			}
		});
	}

	public boolean isInDevelopmentMode() {
		return EnvironmentUtil.isInDevelopmentMode();
	}

	/**
	 * A full teardown happens only when loading finished; otherwise only the base class is
	 * stopped, and the hooks, migrator and pool built during start stay as they are.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("ST")
	@Override
	public void stop(BundleContext context) throws Exception {
		// Checked under the same lock finishedLoading uses, so it matches the state of the loading
		// thread.
		synchronized (fInitialWorkspaceErrors) {
			if(!fLoadingFinished) {
				super.stop(context);
				return;
			}
		}
		// Waits for pending save jobs before anything they might use is disposed.
		awaitResourcesSaved();
		PluginActivationUtil.notifyPluginStopping(EnvironmentPlugin.class);
		fOrganizeImportsHookListenerHandler.remove();
		// The handles are removed directly and the set cleared afterwards, so the loop never
		// changes the set it iterates.
		for (IListenerHandle handle : fDalbenexBuildables) {
			handle.remove();
		}
		fDalbenexBuildables.clear();
		fConnectionHandler.dispose();
		fProjectMigrator.stop();
		// Disposed only if it was created, because get() would otherwise create it on demand just
		// to dispose it, which needs the UI thread and the pool.
		if (fWorkbenchAdapter.isInitialized()) {
			fWorkbenchAdapter.get().dispose();
		}
		fEnvironmentResourcePool.dispose();
		DisposalLogger.printMissingDisposals(true);
		EnvironmentUtil.waitToDrainDisplayQueue();
		// Cleared only after the disposals above, so code they run can still reach getDefault().
		sInstance = null;
		super.stop(context);
	}

	private void disposeImageCache() {
	}

	public boolean isTemplateFolderEnabled() {
		return fTemplateFolderEnabled;
	}

	/**
	 * One-way: nothing in this plug-in switches template folders off again.
	 */
	public void setNeedsTemplateFolders() {
		fTemplateFolderEnabled = true;
	}

	public static EnvironmentPlugin getDefault() {
		return ObjectUtil.checkForNull(sInstance);
	}

	
	public void logInfo(String message) {
		log(IStatus.INFO, message);
	}

	public void logInfo(Throwable throwable) {
		log(IStatus.INFO, throwable);
	}

	public void logWarning(String message) {
		log(IStatus.WARNING, message);
	}

	public void logWarning(Throwable throwable) {
		log(IStatus.WARNING, throwable);
	}

	/**
	 * The public single-argument log writes at ERROR severity.
	 */
	public void log(String message) {
		log(IStatus.ERROR, message);
	}

	private void log(int severity, String message) {
		log(severity, message, null);
	}

	private void log(Throwable throwable) {
		log(IStatus.ERROR, throwable);
	}

	/**
	 * Falls back to toString when there is no message; a bare NullPointerException is logged as
	 * java.lang.NullPointerException.
	 */
	private void log(int severity, Throwable throwable) {
		String message = throwable.getMessage() == null ? throwable.toString() : throwable.getMessage();
		log(severity, message, throwable);
	}
	

	/**
	 * ERROR entries are dropped while the Logger has error logging disabled, although in debug
	 * mode their trace still goes to standard output. Other entries have their trace printed to
	 * standard error in debug mode and are written with this bundle's symbolic name and code 0.
	 */
	private void log(int severity, String message, @CheckForNull Throwable throwable ) {
		if(IStatus.ERROR == severity && Logger.instance().isErrorLoggingDisabled()) {
			if(Platform.inDebugMode() && throwable != null) {
				throwable.printStackTrace(System.out);
			}
			return;
		}
		if(Platform.inDebugMode() && throwable != null) {
			throwable.printStackTrace();
		}
		getLog().log(new Status(severity, getBundle().getSymbolicName(), 0, message, throwable));
	}

	public static IBuiltinModelPool getBuiltinModelPool() {
		return getResourceScopePlugin().getBuiltinModelPool();
	}

	/**
	 * The no-argument form requires the pool to be initialized.
	 */
	public static IModifiableResourcePool getResourcePool() {
		return getResourcePool(true);
	}

	/**
	 * Goes through the pool holder, so the first call can build the pool; the flag is passed on
	 * unchanged.
	 */
	public static IModifiableResourcePool getResourcePool(boolean resourcePoolMustBeInitialized) {
		return getDefault().getEnvironmentResourcePool().getResourcePool(resourcePoolMustBeInitialized);
	}

	private EnvironmentResourcePool getEnvironmentResourcePool() {
		return fEnvironmentResourcePool.get();
	}

	public void executePendingGuiSessionNotifications() {
		getEnvironmentResourcePool().executePendingGuiSessionNotifications();
	}

	public static IGuiSessionProvider getGuiSessionProvider() {
		return getGuiSessionProvider(true);
	}

	public static IGuiSessionProvider getGuiSessionProvider(boolean resourcePoolMustBeInitialized) {
		return getDefault().getEnvironmentResourcePool().getGuiSessionProvider(resourcePoolMustBeInitialized);
	}

	/**
	 * Each call on the returned executor opens its own session through createSession and disposes
	 * it in finally. The session kind is picked by the thread that runs the job, not by the thread
	 * that obtained the executor. Read jobs and index updates run without saving; write jobs go
	 * through executeAndSave.
	 */
	public static IWriteJobExecutor getWriteJobExecutor(final IEditContext editContext) {
		return new IWriteJobExecutor() {
			@Override
			public <T> T execute(ReadJobNonNull<T> job) {
				IWriteSession session = getDefault().createSession(editContext);
				try {
					return session.execute(job);
				} finally {
					session.dispose();
				}
			}

			@Override
			@CheckForNull
			public <T> T execute(ReadJobCheckForNull<T> job) {
				IWriteSession session = getDefault().createSession(editContext);
				try {
					return session.execute(job);
				} finally {
					session.dispose();
				}
			}

			@Override
			public <C extends IIndexChange> void updateIndex(IIndex<C> index, C change) {
				IWriteSession session = getDefault().createSession(editContext);
				try {
					session.updateIndex(index, change);
				} finally {
					session.dispose();
				}
			}

			@Nullable
			@Override
			public <T> T execute(WriteJob<T> job) {
				IWriteSession session = getDefault().createSession(editContext);
				try {
					return session.executeAndSave(job);
				} finally {
					session.dispose();
				}
			}
		};
	}
	
	public static <T> T executeAndSave(IEditContext editContext, WriteJob<T> job) throws UnknownScopeException {
		return getDefault().executeAndSave_(editContext, job);
	}

	private <T> T executeAndSave_(IEditContext editContext, WriteJob<T> job) throws UnknownScopeException {
		IWriteSession session = createSession(editContext);
		try {
			return session.executeAndSave(job);
		} finally {
			session.dispose();
		}
	}

	/**
	 * On the display thread a GUI write session is used. On any other thread a
	 * DirectNotificationSession is built over the initialized pool with the shared job operation
	 * history and the default operation factory.
	 */
	private IWriteSession createSession(IEditContext editContext) {
		if(WidgetUtil.isInDisplayThread()) {
			return getGuiSessionProvider().createWriteSession(editContext);
		} else {
			IModifiableResourcePool resourcePool = getResourcePool();
			return DirectNotificationSession.create(editContext, resourcePool, new ModifiableResourcePoolJobExecutionBinding(resourcePool), getJobOperationHistory(), IJobOperationFactory.DEFAULT);
		}
    }

	public static IReadJobExecutor getGlobalReadJobExecutor() {
		return getGlobalReadJobExecutor(true);
	}

	public static IReadJobExecutor getGlobalReadJobExecutor(boolean resourcePoolMustBeInitialized) {
		return getDefault().getEnvironmentResourcePool().getGlobalReadJobExecutor(resourcePoolMustBeInitialized);
	}

	/**
	 * Selects every available required scope through the global read executor and keeps only those
	 * the filter accepts.
	 */
	private static Collection<IResourceScope> getFilteredScopes(IFilter<IResourceScope> filter) {
		return CollectionUtil.filter(Select.allAvailableRequiredScopes(getGlobalReadJobExecutor()), filter);
	}

	public Collection<IResourceScope> getWritableScopes() {
		return getFilteredScopes(new IFilter<IResourceScope>() {
			@Override
			public boolean include(IResourceScope element) {
				return element.isModifiable();
			}
		});
	}

	public Collection<IResourceScope> getReadOnlyScopes() {
		return getFilteredScopes(new IFilter<IResourceScope>() {
			@Override
			public boolean include(IResourceScope element) {
				return !element.isModifiable();
			}
		});
	}
 
	/**
	 * The thread is checked before the lazy get, so even an existing cache is refused off the UI
	 * thread.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("NP")
	public IResourceCache<ImageDescriptor, Image> getImageCache() {
		EnvironmentUtil.assertInUIThread();
		return fImageCache.get();
	}

	public ImageDescriptor getDefaultIcon() {
		return fDefaultIcon.get();
	}

	public ImageDescriptor getErrorIcon() {
		return fMissingIcon.get();
	}
	
	public ProjectInfoProvider getProjectInfoProvider() {
		return EnvironmentResourceScopeBundleActivator.getDefault().getProjectInfoProvider();
	}

	/**
	 * Registers with DalbenexBuilder and tracks the handle. The returned wrapper removes the
	 * handle from both the set and the builder, so stop later neither removes it twice nor misses
	 * it.
	 */
	@Deprecated
	public IListenerHandle addBuildable(IBuildable buildable) {
		final IListenerHandle handle = DalbenexBuilder.addBuildable(buildable);
		fDalbenexBuildables.add(handle);
		return new IListenerHandle() {
			@Override
			public void remove() {
				fDalbenexBuildables.remove(handle);
				handle.remove();
			}
		};
	}

	public static String getDefaultEncoding() {
		return ResourcesPlugin.getEncoding();
	}

	/**
	 * Before loading finishes the error is only buffered. Afterwards it throws in test mode, or
	 * otherwise opens a warning containing just this error.
	 */
	public void reportWorkspaceError(final IWorkspaceError workspaceError) {
		synchronized (fInitialWorkspaceErrors) {
			if(fLoadingFinished) {
				if (fTesting) {
					throw new RuntimeException(workspaceError.getMessage());
				}
				displayErrors(Arrays.asList(workspaceError));
			} else {
				fInitialWorkspaceErrors.add(workspaceError);
			}
		}	
	}

	/**
	 * Builds one warning on the display thread: a header line, then one line per error starting
	 * with a dash; two errors give three lines.
	 */
	private static void displayErrors(final List<? extends IWorkspaceError> errorList) {
		EnvironmentUtil.displayExecAsync(new Runnable() {
			@Override
			public void run() {
				StringBuilder builder = new StringBuilder();
				builder.append("Following errors have been detected in your workspace:\n");
				for (IWorkspaceError error : errorList) {
					builder.append("- ");
					builder.append(error.getMessage());
					builder.append("\n");
				}
				MessageDialog.openWarning(WidgetUtil.getShell(), "Workspace Error", builder.toString());
			}
		});
	}

	/**
	 * Runs the Update phase against the initialized pool, so a project whose resource paths are
	 * unchanged keeps its scope.
	 */
	public void updateResourcePathsInProject(IProject project) throws ProjectPreferencesException {
		updateProjectInfo(getResourcePool(), project, EnvironmentResourcePool.IProjectModelUpdater.Phase.Update);
	}

	/**
	 * Scopes that map to no project are ignored.
	 */
	public void fixProjectSettings(IResourceScope scope) {
		IProject project = ProjectUtil.getProject(scope);
		if(project == null) {
			return;
		}
		fixProjectSettings(project);
	}

	/**
	 * A preferences problem is only logged as a warning.
	 */
	public void fixProjectSettings(IProject project) {
		try {
			setupForJavaFunctions(project);
		} catch (ProjectPreferencesException e) {
			Assert.logWarning(e);
		}
	}

	/**
	 * Builds or rebuilds the scope of one project. Returns null when readPreferences rejects the
	 * project because of a newer settings version, unchanged paths during Update, or an invalid
	 * scope. The Initialization phase starts from minimal initial contents, while Update loads the
	 * store's full contents.
	 */
	@CheckForNull
	private IResourceStore updateProjectInfo(IModifiableResourcePool resourcePool, IProject project,
			EnvironmentResourcePool.IProjectModelUpdater.Phase phase) throws ProjectPreferencesException {
		final boolean isInitialization = EnvironmentResourcePool.IProjectModelUpdater.Phase.Initialization.equals(phase);
		final IAsPreferences preferences = readPreferences(resourcePool, project, isInitialization);
		
		final ProjectScope projectScope = new ProjectScope(project);
		if (preferences == null) {
			return null;
		}
    	
		final ResourcePaths resourcePaths = preferences.getResourcePaths();
		// Paths are recorded before the store is built, so the next readPreferences compares
		// against them.
		synchronized (fResourcePathsMap) {
    		fResourcePathsMap.put(project, resourcePaths);
		}

		final IResourceStore store = ProjectScopeResourceStoreFactory.INSTANCE.createResourceStore(projectScope, resourcePaths, new AskForRetryExceptionHandler(), fSaveInWorkspaceJobExecutor);
		IInitialContents initialContents;
		if (isInitialization) {
			initialContents = new MinimalResourceStoreInitialContents(store, fLoadStoreExceptionHandler);
			// In Initialization any scope still registered for the project is removed, so addScope
			// starts from the minimal contents.
			if(resourcePool.contains(projectScope)) {
				resourcePool.removeScope(projectScope);
			}
		} else {
			initialContents = new ResourceStoreInitialContents(store, fLoadStoreExceptionHandler);
		}
		IClassProviderObserver classProvider = getClassLoaderCache().getClassProviderObserver(projectScope);
		resourcePool.addScope(projectScope, classProvider, initialContents, isInitialization);
		// Synchronizes the new store with the pool only after the scope has been added.
		ResourceSynchronizer.synchronize(store, resourcePool);
		return store;
	}

	/**
	 * A project without readable preferences is left unchanged.
	 */
	public void setupForJavaFunctions(IProject project) throws ProjectPreferencesException {
		IAsPreferences preferences = ProjectPreferences.read(project);
		if(preferences == null) {
			return;
		}
		ResourcePaths resourcePaths = preferences.getResourcePaths();
		setupForJavaFunctions(project, preferences, resourcePaths);
	}

	/**
	 * Schedules setup only when the Java model is enabled, at least one resource path exists and
	 * the project is not set up yet. The job checks again when it runs, because the project may
	 * have been closed or set up in the meantime.
	 */
	private static void setupForJavaFunctions(final IProject project, IAsPreferences preferences, ResourcePaths resourcePaths) throws ProjectPreferencesException {
		if(preferences.getGenerateJavaModel() && !resourcePaths.getPaths().isEmpty() && !SetupProjectForJavaModel.isSetupForJavaFunctions(project)) {
			Job setupJavaFunctionsJob = new WorkspaceJob("Setup Dalbenex Project for JavaFunctions") {
				@Override
				public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
					if(!project.isAccessible()) {
						// An inaccessible project cancels the job instead of failing it.
						return Status.CANCEL_STATUS;
					}
					if(SetupProjectForJavaModel.isSetupForJavaFunctions(project)) {
						return Status.OK_STATUS;
					}
					SetupProjectForJavaModel.setupForJavaFunctions(project);
					return Status.OK_STATUS;
				}
			};
   	 	  // The workspace root rule keeps the setup from running alongside other jobs that hold
   	 	  // workspace rules.
   	 	  setupJavaFunctionsJob.setRule(project.getWorkspace().getRoot());
   	 	  setupJavaFunctionsJob.schedule();
		}
	}

	/**
	 * The settings version decides first: a newer one is logged and the project skipped, an older
	 * one queues the project for migration, and an equal one takes it out of the migrator. An
	 * existing scope is then kept only when forceReplace is off and the paths are unchanged;
	 * otherwise it is removed for rebuilding.
	 */
	private IAsPreferences readPreferences(IModifiableResourcePool resourcePool, IProject project,
			boolean forceReplace) throws ProjectPreferencesException {
	    ProjectScope projectScope = new ProjectScope(project);
	    final IAsPreferences preferences = ProjectPreferences.read(projectScope);
        final Version version = preferences.getVersion();
        if (version.compareTo(AsPreferences.CURRENT_VERSION) > 0) {
            Assert.logInfo("The project " + project.getName() + " has version " + version + " but the installed version of dalbenex supports only up to version " + AsPreferences.CURRENT_VERSION);
            return null;
        } else if (version.compareTo(AsPreferences.CURRENT_VERSION) < 0) {
            getProjectMigrator().addProject(project);
        } else {
            getProjectMigrator().removeProject(project);
        }

		if (resourcePool.contains(projectScope)) {
            ResourcePaths newPaths = preferences.getResourcePaths();
            synchronized (fResourcePathsMap) {
                // During Update with the same paths as recorded, equals holds and null is
                // returned, so the scope is kept; with different paths, or during Initialization,
                // the scope is torn down.
                if (!forceReplace && newPaths.equals(fResourcePathsMap.get(project))) {
                    return null;
                }
            	// The stale entry goes away before the scope is removed; updateProjectInfo records
            	// the new paths afterwards.
            	fResourcePathsMap.remove(project);
            }
            resourcePool.removeScope(projectScope);
		}
		// A scope that is no longer valid is not rebuilt.
		if (!projectScope.isValid()) {
			return null;
		}
		return preferences;
	}

	public IReadSession getEnvironmentSession() {
		return getGuiSessionProvider().getReadSession(getEnvironmentScope());
	}

	/**
	 * Linear search by name; the assertion fails when no scope is named PLUGIN_ID.
	 */
	public IResourceScope getEnvironmentScope() {
		for (IResourceScope scope : Select.allAvailableRequiredScopes(getGlobalReadJobExecutor())) {
			if (scope.getName().equals(PLUGIN_ID)) {
				return scope;
			}
		}
		throw Assert.fail("environment scope not found!");
	}
	
	public IResourceScope getCoreScope() {
		return getCoreModelPackage().getScope();
	}

	public ch.dalbenex.core.Package getCoreModelPackage() {
		return EnvironmentUtil.findBuiltinPackage(CorePackage.class);
	}

	public ch.dalbenex.core.Package getGeneratorModelPackage() {
		return EnvironmentUtil.findBuiltinPackage(GeneratorPackage.class);
	}

	public IResourceScope getGeneratorScope() {
		return getGeneratorModelPackage().getScope();
	}

	public ResourcePaths getResourcePaths(IResourceScope scope) {
		return getProjectInfoProvider().getResourcePaths(scope);
	}

	public ResourcePaths getResourcePaths(IProject project) {
		return getProjectInfoProvider().getResourcePaths(project);
	}

	/**
	 * The container and resource checks below all go through ProjectInfoProvider and differ only
	 * in the SpecialFolderType they pass.
	 */
	public boolean isResourceFolder(IContainer container) {
		return getProjectInfoProvider().isSpecialFolder(container, ProjectInfoProvider.SpecialFolderType.ResourceFolder);
	}

	public boolean isResourceFolderResource(IResource resource) {
		return getProjectInfoProvider().isSpecialFolderResource(resource, ProjectInfoProvider.SpecialFolderType.ResourceFolder);
	}

	public IOrderedSet<IPath> getTemplatePaths(IResourceScope scope) {
		return getProjectInfoProvider().getTemplatePaths(scope);
	}

	public boolean isTemplateFolder(IContainer container) {
		return getProjectInfoProvider().isSpecialFolder(container, ProjectInfoProvider.SpecialFolderType.TemplateFolder);
	}

	public boolean isTemplateFolderResource(IResource resource) {
		return getProjectInfoProvider().isSpecialFolderResource(resource, ProjectInfoProvider.SpecialFolderType.TemplateFolder);
	}

	public IOrderedSet<IPath> getTemplatePaths(IProject project) {
		return getProjectInfoProvider().getTemplatePaths(project);
	}

	public boolean isTargetFolder(IContainer container) {
		return getProjectInfoProvider().isSpecialFolder(container, ProjectInfoProvider.SpecialFolderType.TargetFolder);
	}

	public boolean isTargetFolderResource(IResource resource) {
		return getProjectInfoProvider().isSpecialFolderResource(resource, ProjectInfoProvider.SpecialFolderType.TargetFolder);
	}

	public IOrderedSet<IPath> getTargetPaths(IProject project) {
		return getProjectInfoProvider().getTargetPaths(project);
	}

	public List<TargetFolderSettings> getTargetFolderSettings(IProject project) {
		return getProjectInfoProvider().getTargetFolderSettings(project);
	}

	public IListenerHandle addProjectInfoListener(ProjectInfoProvider.IProjectInfoListener listener) {
		return getProjectInfoProvider().addProjectInfoListener(listener);
	}

	public ClassLoader getClassLoader() {
		return getClass().getClassLoader();
	}
	
	/**
	 * Requires the UI thread and goes through the pool holder, so it can trigger building the
	 * pool.
	 */
	public IListenerHandle addGlobalAllNameChangeListener(INameChangeListener listener) {
		EnvironmentUtil.assertInUIThread();
		return getEnvironmentResourcePool().getResourceNameObserver().addNameChangeListener(listener);
	}

	public boolean isAllowedRootType(IReadJobExecutor jobExecutor, INode node) {
		return jobExecutor.execute(new SelectIsAllowedRootType(node));
	}

	public void registerTemplateFileExtension(String fileEnding) {
		fTemplateEndings.add(fileEnding);
	}

	/**
	 * Read-only view over the live set, so endings registered later still show up in it.
	 */
	public Set<String> getTemplateFileExtensions() {
		return Collections.unmodifiableSet(fTemplateEndings);
	}

	/**
	 * The first call creates the image cache as well and must be made on the UI thread.
	 */
	public IResourceImageProvider getResourceImageProvider() {
		return fResourceImageProvider.get();
	}

	public IProjectMigrator getProjectMigrator() {
		return fProjectMigrator;
	}

	/**
	 * Returns null before start or after stop; otherwise the adapter is created on the UI thread
	 * at first use.
	 */
	@CheckForNull
	public static IWorkbenchAdapter getWorkbenchAdapter() {
		if(sInstance == null) {
			return null;
		}
		EnvironmentUtil.assertInUIThread();
		return getDefault().fWorkbenchAdapter.get();
	}

	/**
	 * True only in the ACTIVE state.
	 */
	public static boolean isStarted() {
		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		int state = bundle.getState();
		if (state == Bundle.ACTIVE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * STARTING counts as neither started nor stopped, so isStarted and isStopped can both be
	 * false.
	 */
	public static boolean isStopped() {
		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		int state = bundle.getState();
		switch (state) {
		case Bundle.UNINSTALLED:
		case Bundle.RESOLVED:
		case Bundle.STOPPING: 
			return true;
		case Bundle.STARTING:
		case Bundle.ACTIVE:
		case Bundle.INSTALLED:
		default:
			return false;
		}
	}

	

	public static ServiceRepository getServiceRepository() {
		return ServiceRepository.getDefault();
	}

	/**
	 * For each service element: check the child counts, load the interface class from the
	 * declaring bundle, instantiate the implementation, then check that the class is an interface
	 * the object implements. Every branch returns true; a rejected or failing element is only
	 * logged.
	 */
	private void loadServices() {
		EquinoxExtensionPointUtil.loadFromExtension(REGISTER_SERVICE_EXTENSIONPOINT, REGISTER_SERVICE_ELEMENT, new IExtensionHandler() {

			@Override
			public boolean loadFromDesciption(IExtensionElement element) {
				List<IExtensionElement> interfaces = element.getChildren("interface");
				List<IExtensionElement> implementations = element.getChildren("implementation");
				if(interfaces.size() != 1 || implementations.size() != 1) {
					Assert.logError("Invalid extension " + element.getDeclaringExtensionNamespaceIdentifier() + ": Need exactly one interface and one implementation!");
					return true;
				}
				try {
					IBundle bundle = ModelExtensionPointReader.getBundle(getEclipseWorkspace(), element);
					String name = interfaces.get(0).getAttributeValue("class");
					if(name == null) {
						Assert.logError("Invalid extension " + element.getDeclaringExtensionNamespaceIdentifier() + ": class not defined");
						return true;
					}
					Class<?> interfaceClass = bundle.loadClass(name);
					// The implementation is instantiated before the interface checks below, so an
					// element that later fails them has still created its object.
					Object implementation = implementations.get(0).createExecutableExtension("class");
					
					if(!interfaceClass.isInterface()) {
						Assert.logError("Invalid extension " + element.getDeclaringExtensionNamespaceIdentifier() + ": " + interfaceClass.getName() + " is not an interface!");
						return true;
					}
					if(!interfaceClass.isInstance(implementation)) {
						Assert.logError("Invalid extension " + element.getDeclaringExtensionNamespaceIdentifier() + ": the implementation does not implement the interface (" + implementation.getClass().getName() + "/" + interfaceClass.getName() + ")!");
						return true;
					}
					// Registered only after both checks, since the repository receives the pair
					// without compile-time type checking.
					getServiceRepository().registerServiceUnsafe(interfaceClass, implementation);
				} catch (IOException e) {
					Assert.logError(e);
				} catch (ObjectCreationException e) {
					Assert.logError(e);
				} catch (InvalidRegistryObjectException e) {
					Assert.logError(e);
				} catch (ClassNotFoundException e) {
					Assert.logError(e);
				}
				return true;
			}

		});
	}

	public IConnectionHandler getConnectionHandler() {
		return fConnectionHandler;
	}

	/**
	 * Each builtin the resolver cannot find is recorded for this scope with the pool's
	 * missing-builtin observer, which can trigger building the pool.
	 */
	public List<? extends IResourceScope> getBuiltinDependencies(final ProjectScope scope) {
		return EnvironmentResourceScopeBundleActivator.getDefault().getBuiltinDependencies(scope, new BuiltinResolver.IMissingBuiltinHandler() {

			@Override
			public void handleMissingDependency(String builtinId) {
				getEnvironmentResourcePool().getMissingBuiltinDependencyChangeObserver().registerMissingBuiltin(scope, builtinId);
			}
		});
	}

	/**
	 * Missing builtins are ignored in this form.
	 */
	public List<? extends IResourceScope> getBuiltinDependencies(List<String> builtins) {
		return EnvironmentResourceScopeBundleActivator.getDefault().getBuiltinDependencies(builtins, BuiltinResolver.IMissingBuiltinHandler.IGNORE);	
	}

	/**
	 * Each call replaces the error reporter with one bound to the new id and to this plug-in's
	 * preference store.
	 */
	public void setId(UUID id) {
		fId = id;
		fErrorReporter = new ErrorReporter(new EnvironmentErrorReporterContext(id, getPreferenceStore()));
	}

	/**
	 * Prefers the platform user location; otherwise falls back to a folder under the user.home
	 * system property, and returns null only when both are unavailable.
	 */
	@CheckForNull
	public IAsFolder getUserFolder() {
		URL location = EnvironmentUtil.toDalbenexLocationOrNull(Platform.getUserLocation());
		if(location!=null) {
			IAsFolder folder = EnvironmentUtil.toFolderOrNull(location);
			if(folder != null) {
				return folder;
			} 
		}
		String userHome = System.getProperty("user.home");
		if (userHome != null) {
			return FolderAdapter.getOrCreate(userHome + "/user/" + DALBENEX_SUBFOLDER);
		}
		return null;
	}

	/**
	 * Blocks until the running save jobs finish; an interrupt is passed on to the caller.
	 */
	public void awaitResourcesSaved() throws InterruptedException {
		fSaveInWorkspaceJobExecutor.awaitRunningJobsCompletion();
	}

	public void setTesting(boolean testing) {
		fTesting = testing;
	}

	public IBuildSessionProvider getBuildSessionProvider() {
		return getEnvironmentResourcePool().getBuildSessionProvider();
	}

	public ProjectSettingsValidationBuildable getProjectSettingsValidationBuildable() {
		return fProjectSettingsValidationBuildable;
	}

	public static IResourceNameObserver getResourceNameObserver() {
		return getDefault().getEnvironmentResourcePool().getResourceNameObserver();
	}

	public IClassLoaderCache getClassLoaderCache() {
		return getResourceScopePlugin().getClassLoaderCache();
    }

	public FormatRegistry getFormatRegistry() {
    	return fFormatRegistry;
    }

	private static IEnvironmentResourceScopePlugin getResourceScopePlugin() {
		return EnvironmentResourceScopeBundleActivator.getDefault();
	}

	/**
	 * These three accessors all return the same workspace object, seen through different
	 * interfaces.
	 */
	public IBundleScopeProvider getBundleScopeProvider() {
		return getEclipseWorkspace();
	}

	public IExtensionProvider getExtensionProvider() {
		return getEclipseWorkspace();
	}

	public IProjectProvider getProjectProvider() {
		return getEclipseWorkspace();
	}

	public IEclipseWorkspace getEclipseWorkspace() {
		return getResourceScopePlugin().getEclipseWorkspace();
	}

	public RawClassPathCache getRawClassPathCache() {
		return getResourceScopePlugin().getRawClassPathCache();
	}

	public IListenerHandle addOneShotResourceListener(PackagedResource resource, IResourceListener resourceListener) {
		return getEnvironmentResourcePool().addOneShotResourceListener(resource, resourceListener);
	}

	/**
	 * Wraps the project in a new ProjectScope before registering the listener with the pool.
	 */
	public IListenerHandle addOneShotScopeListener(IProject project, IDependencyListener dependencyListener) {
		return getEnvironmentResourcePool().addOneShotScopeListener(new ProjectScope(project), dependencyListener);
	}

	public void ensureRootResourceLoaded(PackagedResource rootResource) {
		getEnvironmentResourcePool().ensureRootResourceLoaded(rootResource);
	}

	public void handleGuiPendingNotifications() {
		getEnvironmentResourcePool().handlePendingGuiNotifications();
	}

}
