/*
 * Validates a project's settings during builds and reports each problem as a marker of a single
 * type, so each run first clears the markers of the previous one. A build runs the registered
 * listeners and then checks in order: the settings version, the container and plugin combination,
 * that the configured resource, template and target folders exist, project and built-in
 * dependencies, and finally each target folder's builds inside a build session. Settings problems
 * go on the settings file when it is accessible, otherwise on the project. When the project's
 * scope is not yet known, the whole check is repeated once its dependencies change.
 */
package ch.dalbenex.environment.preferences;

import ch.dalbenex.core.dependency.IDependencyListener;
import ch.dalbenex.core.job.ReadJobCheckForNull;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.select.ISelectable;
import ch.dalbenex.core.session.IBuildSession;
import ch.dalbenex.core.session.IBuildSessionProvider;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.resourcescope.builder.IBuildable;
import ch.dalbenex.environment.resourcescope.builder.IProjectDeltaProvider;
import ch.dalbenex.environment.resourcescope.project.ProjectInfoProvider;
import ch.dalbenex.environment.resourcescope.project.ProjectPreferences;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.environment.resourcescope.resource.ResourceUtil;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.generator.target.TargetFolderSettings;
import ch.dalbenex.platform.IPlatformLogger;
import ch.dalbenex.platform.ProjectPreferencesException;
import ch.dalbenex.platform.preference.AsPreferences;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.collection.IOrderedSet;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.listener.ListenerList;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;

public class ProjectSettingsValidationBuildable extends IBuildable.Stub {

	public static final String ID								= "ch.dalbenex.environment.preferences.SettingsFileBuildable";
	public static final String MARKER_ID						= "ch.dalbenex.environment.settingsfile";

	private static final String UNSUPPORTED_DALBENEX_VERSION = "Unsupported dalbenex version";
	private static final String CANNOT_NOT_READ_DEPENDENCIES	= "Cannot not read project dependencies.";
	private static final String PROJECT_NOT_LOADED				= "Project not loaded.";

	/**
	 * Turns validator log calls into markers on the project: warnings, infos and errors become
	 * markers of the matching severity with no line number, while verbose messages only go to the
	 * log.
	 */
	private static class ProjectErrorMarkerLogger implements IPlatformLogger {

		private final IProject fProject;

		private ProjectErrorMarkerLogger(final IProject project) {
			fProject = project;
		}

		@Override
		public void logWarning(final String message) {
			addProjectWarningMarker(fProject, message);
		}

		@Override
		public void logVerbose(final String message) {
			Assert.logVerbose(message);
		}

		@Override
		public void logInfo(final String message) {
			addMarker(fProject, message, IMarker.SEVERITY_INFO, -1);
		}

		@Override
		public void logError(final String message) {
			addMarker(fProject, message, IMarker.SEVERITY_ERROR, -1);
		}

	}

	/**
	 * Runnables registered through addFileSystemChangeListener; all of them run at the start of
	 * every build, before any check.
	 */
	private final ListenerList<Runnable>	fListeners			= new ListenerList<Runnable>();

	/**
	 * Performs the individual checks; this class turns their results into markers.
	 */
	private final IProjectSettingsValidator	fSettingsValidator	= IProjectSettingsValidator.DEFAULT;

	public ProjectSettingsValidationBuildable() {
		super(ID);
	}

	@Override
	public void build(final IProgressMonitor monitor, final IProject project, final IOrderedSet<IProject> requiredProjects) {
		notifyListeners();
		checkProject(project);
	}

	private void checkProject(final IProject project) {
		// Markers are cleared first so a run shows only current problems; this also removes the
		// 'Project not loaded' marker when the check is rerun from the scope listener.
		deleteMarkers(project);
		// A failed version check has already added its marker, and no other check is made.
		if (!checkVersion(project))
			return;

		try {
			checkNoActifsouceContainerOnPDEProject(project);
			// The settings are read again for each folder kind; a read failure at any step ends
			// the run with one settings marker from the catch below.
			checkExists(project, ProjectPreferences.read(project).getResourcePaths().getPaths(), "Resource");
			checkExists(project, ProjectPreferences.read(project).getTemplatePaths().getPaths(), "Template");
			checkExists(project, ProjectInfoProvider.extractTargetPaths(ProjectPreferences.read(project).getTargetFolderSettings()), "Target");
			// Target folder contents are checked only when every dependency is valid.
			if (!checkDependenciesValid(project))
				return;
			checkTargetFolderSettings(project);
		} catch (final ProjectPreferencesException e) {
			addSettingErrorMarker(project, e);
		}
	}

	private static void checkNoActifsouceContainerOnPDEProject(final IProject project) {
		if (ProjectUtil.hasDalbenexContainer(project) && ProjectUtil.hasPdeNature(project)) {
			try {
				ResourceUtil.addMarker(MARKER_ID, project, "'Dalbenex'-ClassPathContainer cannot be used on Plugin-Projects", IMarker.SEVERITY_ERROR);
			} catch (final CoreException e) {
				Assert.logError(e);
			}
		}
	}

	private void notifyListeners() {
		for (final Runnable listener : fListeners)
			listener.run();
	}

	/**
	 * True when any marker of this type or a subtype is on the project or its direct members; a
	 * failure to read markers counts as no errors.
	 */
	public boolean hasSettingsErrors(final IProject project) {
		try {
			final IMarker[] problems = project.findMarkers(MARKER_ID, true, IResource.DEPTH_ONE);
			return problems.length != 0;
		} catch (final CoreException e) {
			return false;
		}
	}

	private void checkTargetFolderSettings(final IProject project) throws ProjectPreferencesException {

		final IBuildSessionProvider buildSessionProvider = EnvironmentPlugin.getDefault().getBuildSessionProvider();
		// enterBuild is paired with leaveBuild in the outer finally, and the session is disposed
		// in the inner finally, so both are released on every path, exceptions included.
		buildSessionProvider.enterBuild();
		try {
			final IBuildSession session = buildSessionProvider.createBuildSession(new ProjectScope(project));
			try {
				// The job returns the settings exception instead of throwing it; it is rethrown
				// after execute so that checkProject's catch turns it into a settings marker.
				final ProjectPreferencesException e = session.execute(new ReadJobCheckForNull<ProjectPreferencesException>() {

					@Override
					protected @CheckForNull ProjectPreferencesException doExecuteOn(final ISelectable selectable) {
						try {
							final IPlatformLogger logger = new ProjectErrorMarkerLogger(project);
							for (final TargetFolderSettings folderSettings : ProjectPreferences.read(project).getTargetFolderSettings())
								fSettingsValidator.checkTargetFolderSettings(logger, selectable, folderSettings);
							return null;
						} catch (final ProjectPreferencesException e) {
							return e;
						}
					}

					// Each job instance is equal only to itself, with an identity-based hash to
					// match.
					@Override
					public boolean equals(final Object other) {
						if (other == this)
							return true;
						return false;
					}

					@Override
					protected int calculateHashCode() {
						return System.identityHashCode(this);
					}
				});
				if (e != null)
					throw e;
			} finally {
				session.dispose();
			}
		} catch (final UnknownScopeException e) {
			EnvironmentPlugin.getDefault().addOneShotScopeListener(project, new IDependencyListener() {

				@Override
				public void dependencyChanged() {
					checkProject(project);
				}

			});
			addSettingErrorMarker(project, PROJECT_NOT_LOADED);
		} finally {
			buildSessionProvider.leaveBuild();
		}
	}

	private boolean checkDependenciesValid(final IProject project) throws ProjectPreferencesException {
		// The && short-circuits, so built-ins are not checked once a project dependency is
		// invalid.
		if (checkProjectDependenciesValid(project) && checkBuiltinDependenciesValid(project))
			return true;
		return false;
	}

	/**
	 * Adds one error marker per invalid referenced project and keeps going, so all such problems
	 * are reported; returns false if any failed or the references could not be read.
	 */
	public boolean checkProjectDependenciesValid(final IProject project) {
		boolean isValid = true;
		final IProject[] referencedProjects;
		try {
			referencedProjects = getReferencedProjects(project);
		} catch (final CoreException e) {
			addProjectErrorMarker(project, CANNOT_NOT_READ_DEPENDENCIES);
			Assert.logInfo(e);
			return false;
		}
		for (final IProject referencedProject : referencedProjects) {
			final String message = fSettingsValidator.isProjectDependencyValid(project, referencedProject);
			if (message != null) {
				addProjectErrorMarker(project, message);
				isValid = false;
			}
		}
		return isValid;
	}

	private boolean checkBuiltinDependenciesValid(final IProject project) throws ProjectPreferencesException {
		boolean valid = true;
		// Each unknown built-in id gets its own marker, and all ids are checked before returning.
		for (final String builtIn : ProjectPreferences.read(project).getResourcePaths().getBuiltins()) {
			if (!fSettingsValidator.isBuiltinValid(builtIn)) {
				valid = false;
				addProjectErrorMarker(project, "Unkown built-in dependency " + builtIn);
			}
		}
		return valid;
	}

	private static boolean checkVersion(final IProject project) {
		try {
			final Version version = ProjectPreferences.read(project).getVersion();
			// Accepts settings versions up to the current one; with a current version of 3.0.0, a
			// project at 3.1.0 makes compareTo negative and gets 'Unsupported dalbenex version
			// 3.1.0'.
			if (AsPreferences.CURRENT_VERSION.compareTo(version) >= 0)
				return true;
			addSettingErrorMarker(project, UNSUPPORTED_DALBENEX_VERSION + " " + version);
			return false;
		} catch (final ProjectPreferencesException e) {
			addSettingErrorMarker(project, e);
			return false;
		}
	}

	/**
	 * Adds a marker for each path the validator reports, e.g. "Resource Folder 'models' does not
	 * exist." built by addFolderError.
	 */
	private void checkExists(final IProject project, final Iterable<IPath> paths, final String folderType) {
		for (final IPath path : paths) {
			final String message = fSettingsValidator.pathExists(project, path);
			if (message != null)
				addFolderError(project, path, folderType, message);
		}
	}

	private static void addFolderError(final IProject project, final IPath path, final String folderType, final String message) {
		addSettingErrorMarker(project, folderType + " Folder '" + path.toPortableString() + "' " + message);
	}

	private static void addProjectErrorMarker(final IProject project, final String message) {
		addMarker(project, message, IMarker.SEVERITY_ERROR, -1);
	}

	private static void addSettingErrorMarker(final IProject project, final ProjectPreferencesException e) {
		addSettingErrorMarker(project, e.getMessage(), e.getLineNumber());
	}

	private static void addSettingErrorMarker(final IProject project, final String message) {
		addSettingErrorMarker(project, message, 0);
	}

	private static void addSettingErrorMarker(final IProject project, final String message, final int lineNumber) {
		// The marker goes on the settings file when it is accessible, otherwise on the project
		// itself.
		IResource errorMarkerResource = project;
		final IFile settingsFile = project.getFile(ProjectPreferences.SETTINGS_FILE_NAME);
		if (settingsFile.isAccessible())
			errorMarkerResource = settingsFile;
		addMarker(errorMarkerResource, message, IMarker.SEVERITY_ERROR, lineNumber == -1 ? 1 : lineNumber);
	}

	private static void addProjectWarningMarker(final IProject project, final String message) {
		addMarker(project, message, IMarker.SEVERITY_WARNING, -1);
	}

	/**
	 * Creates a high-priority marker of this class's type, where -1 means no line attribute; a
	 * failure to create or set it is logged and not rethrown, so the checks continue.
	 */
	private static void addMarker(final IResource resource, final String message, final int severity, final int lineNumber) {
		try {
			final IMarker marker = resource.createMarker(MARKER_ID);
			marker.setAttribute(IMarker.MESSAGE, message);
			marker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
			marker.setAttribute(IMarker.SEVERITY, severity);
			if (lineNumber != -1)
				marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
		} catch (final CoreException e) {
			Assert.logError(e);
		}
	}

	@Override
	public void build(final IProgressMonitor monitor, final IProject project, final IOrderedSet<IProject> requiredProjects, final IProjectDeltaProvider delta) {
		build(monitor, project, requiredProjects);
	}

	@Override
	public void clean(final IProgressMonitor monitor, final IProject project) {
		// Removes markers of exactly this type, not subtypes, from the project and all its
		// members.
		deleteMarkers(project);
	}

	private static void deleteMarkers(final IProject project) {
		try {
			project.deleteMarkers(MARKER_ID, false, IResource.DEPTH_INFINITE);
		} catch (final CoreException e) {
			Assert.logError(e);
		}
	}

	@Override
	public IListenerHandle addFileSystemChangeListener(final Runnable runnable) {
		return fListeners.add(runnable);
	}

	/**
	 * Throws CoreException when the description can't be read, which checkProjectDependenciesValid
	 * turns into an error marker.
	 */
	public static IProject[] getReferencedProjects(final IProject project) throws CoreException {
		return project.getDescription().getReferencedProjects();
	}

}
