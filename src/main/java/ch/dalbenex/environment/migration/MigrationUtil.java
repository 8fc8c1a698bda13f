/*
 * Brings a project's stored format up to AsPreferences.CURRENT_VERSION by chaining one-step
 * migrators from 3.0.0 through 4.1.0, 4.2.0 and 5.0.0 to 5.6.0. Each step first asserts that the
 * stored version equals its source version. It then rewrites the project preferences and sets
 * their version attribute to its target. The steps out of 3.0.0 and 5.0.0 also re-save every root
 * resource through a temporary resource pool and a store that writes the new XML format. An
 * IOException while saving leaves the store as an unchecked SaveException, and the step turns it
 * into a MigrationException.
 */
package ch.dalbenex.environment.migration;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.classloader.ClassLoaderClassProvider;
import ch.dalbenex.core.classloader.ConstantClassProviderObserver;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.resourcepool.ResourcePool;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;
import ch.dalbenex.core.resourcestore.IExceptionHandler;
import ch.dalbenex.core.resourcestore.IFinishCallback;
import ch.dalbenex.core.resourcestore.IResourceConverter;
import ch.dalbenex.core.resourcestore.IRootResourceContent;
import ch.dalbenex.core.resourcestore.ResourceStore;
import ch.dalbenex.core.resourcestore.ResourceStoreInitialContents;
import ch.dalbenex.core.resourcestore.ThrowingLoadStoreExceptionHandler;
import ch.dalbenex.core.resourcestore.VersionTolerantResourceConverter;
import ch.dalbenex.core.resourcestore.XMLResourceConverter_0_12;
import ch.dalbenex.core.resourcestore.XMLResourceConverter_4_1;
import ch.dalbenex.core.resourcestore.XMLResourceConverter_5_6;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.select.SelectRootResourceContent;
import ch.dalbenex.core.session.ScopeSessionContext;
import ch.dalbenex.core.session.SnapShotReadJobExecutor;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.resourcescope.file.ObservableAsFolder;
import ch.dalbenex.environment.resourcescope.project.ProjectPreferences;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.platform.ProjectPreferencesException;
import ch.dalbenex.platform.preference.AsPreferences;
import ch.dalbenex.platform.preference.IBuiltinModelPool;
import ch.dalbenex.platform.preference.ResourcePaths;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.migration.AbstractVersionMigrator;
import ch.dalbenex.util.migration.IMigrationList;
import ch.dalbenex.util.migration.IVersionMigrator;
import ch.dalbenex.util.migration.IVersionProvider;
import ch.dalbenex.util.migration.MigrationException;
import ch.dalbenex.util.migration.MigrationList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;

import org.eclipse.core.runtime.IPath;
import org.jdom.Document;
import org.osgi.framework.Version;

public class MigrationUtil {
	
	/**
	 * Pairs each known project version with the XML resource format its files use; 4.1.0, 4.2.0
	 * and 5.0.0 share one XML format, so only the steps into 4.1.0 and 5.6.0 rewrite resource
	 * files.
	 */
	public static enum DalbenexVersion {
		VERSION3(new Version(3, 0, 0), XMLResourceConverter_0_12.FORMAT_VERSION),
		VERSION4_1(new Version(4, 1, 0), XMLResourceConverter_4_1.FORMAT_VERSION),
		VERSION4_2(new Version(4, 2, 0), XMLResourceConverter_4_1.FORMAT_VERSION),
		VERSION5_0(new Version(5, 0, 0), XMLResourceConverter_4_1.FORMAT_VERSION),
		VERSION5_6(new Version(5, 6, 0), XMLResourceConverter_5_6.FORMAT_VERSION),
		;
		
		private static final Map<Version, DalbenexVersion> PROJECT_VERSION_TO_DALBENEX_VERSION_MAP;
		
		static {
			// Built once when the enum initializes, keyed by project version; a lookup needs an
			// equal Version, so a version with no constant, such as 4.3.0, maps to nothing.
			final Map<Version, DalbenexVersion> projectVersion2DalbenexVersion
					= new HashMap<Version, DalbenexVersion>();
			
			for (final DalbenexVersion asVersion: DalbenexVersion.values()) {
				projectVersion2DalbenexVersion.put(asVersion.getProjectVersion(), asVersion);
			}

			PROJECT_VERSION_TO_DALBENEX_VERSION_MAP = projectVersion2DalbenexVersion;
		}
		
		private final Version fProjectVersion;
		
		private final Version fXMLFileVersion;
		

		private DalbenexVersion(final Version projectVersion, final Version xmlFileVersion) {
			fProjectVersion = projectVersion;
			fXMLFileVersion = xmlFileVersion;
		}
		
		public Version getProjectVersion() {
			return fProjectVersion;
		}
		
		public Version getXMLFileVersion() {
			return fXMLFileVersion;
		}

		@CheckForNull
		public static Version getXMLFileVersionOrNull(final Version projectVersion) {
			final DalbenexVersion dalbenexVersion = getDalbenexVersion(projectVersion);
			if (dalbenexVersion == null) {
				return null;
			}
			return dalbenexVersion.getXMLFileVersion();
		}
		
		@CheckForNull
		private static DalbenexVersion getDalbenexVersion(final Version projectVersion) {
			return PROJECT_VERSION_TO_DALBENEX_VERSION_MAP.get(projectVersion);
		}
	}
	
	/**
	 * Reads the version stored in a scope's project preferences and wraps preference errors as
	 * MigrationException.
	 */
	private static final class ProjectScopeVersionProvider implements IVersionProvider<Version, ProjectScope> {

		@Override
		public Version getVersion(final ProjectScope scope) throws MigrationException {
			try {
				return ProjectPreferences.read(scope).getVersion();
			} catch (final ProjectPreferencesException e) {
				throw new MigrationException(e);
			}
		}
	}
	
	private static class Version3_To_Version4_1Migrator extends AbstractDalbenexProjectMigrator {
		
		public Version3_To_Version4_1Migrator() {
			super(DalbenexVersion.VERSION3, DalbenexVersion.VERSION4_1);
		}

		@Override
		public ProjectScope migrate(final ProjectScope scope) throws MigrationException {
			try {
				// Precondition: this step only runs on a project stored as 3.0.0; any other stored
				// version fails the assertion.
				Assert.assertEquals(ProjectPreferences.read(scope).getVersion(), fOldProjectVersion);
				
				// Preferences are rewritten first, then the resource files are re-saved in the 4.1
				// XML format.
				migratePreferencesFromVersion3(scope);
				migrateResourceFiles(scope, XMLResourceConverter_4_1.FORMAT_VERSION);

				return scope;
			} catch (final ProjectPreferencesException e) {
				throw new MigrationException(e);
			} catch (final ResourcePoolException e) {
				throw new MigrationException(e);
			} catch (final SaveException e) {
				// SaveException only ever wraps an IOException, so that IOException becomes the
				// MigrationException's cause.
				throw new MigrationException(e.getCause());
			}
		}

		private void migratePreferencesFromVersion3(final ProjectScope scope) throws ProjectPreferencesException {
			final AsPreferences preferences = AsPreferences.read(getBuiltinModelPool(), scope);
			updateProjectVersion(preferences.getDocument());
			preferences.save();
		}
	}
	
	private static class Version4_1_To_Version4_2Migrator extends AbstractDalbenexProjectMigrator {

		public Version4_1_To_Version4_2Migrator() {
			super(DalbenexVersion.VERSION4_1, DalbenexVersion.VERSION4_2);
		}

		@Override
		public ProjectScope migrate(final ProjectScope scope) throws MigrationException {
			try {
				Assert.assertEquals(ProjectPreferences.read(scope).getVersion(), fOldProjectVersion);
				migratePreferencesFromVersion4_1(scope);
				return scope;
			} catch (final ProjectPreferencesException e) {
				throw new MigrationException(e);
			}
		}
		
		private void migratePreferencesFromVersion4_1(final IResourceScope scope)
				throws ProjectPreferencesException {
			final AsPreferences preferences = AsPreferences.read(getBuiltinModelPool(), scope);
			updateProjectVersion(preferences.getDocument());
			final ResourcePaths resourcePaths = preferences.getResourcePaths();
			// Replaces the builtin entries of the resource paths with the pool's default
			// requirement ids, then writes the modified paths back before saving.
			resourcePaths.setBuiltins(getBuiltinModelPool().defaultRequirementIds());
			preferences.setResourcePaths(resourcePaths);
			preferences.save();
		}
	}

	private static class Version4_2_To_Version5_0Migrator extends AbstractDalbenexProjectMigrator {

		public Version4_2_To_Version5_0Migrator() {
			super(DalbenexVersion.VERSION4_2, DalbenexVersion.VERSION5_0);
		}

		@Override
		public ProjectScope migrate(final ProjectScope scope) throws MigrationException {
			try {
				Assert.assertEquals(ProjectPreferences.read(scope).getVersion(), fOldProjectVersion);
				migratePreferencesFromVersion4_2(scope);
				return scope;
			} catch (final ProjectPreferencesException e) {
				throw new MigrationException(e);
			}
		}
		
		private void migratePreferencesFromVersion4_2(final IResourceScope scope)
				throws ProjectPreferencesException {
			final AsPreferences preferences = AsPreferences.read(getBuiltinModelPool(), scope);
			// Sets whitespace-at-line-end ignoring to false explicitly, alongside the version
			// bump.
			preferences.setIgnoreWhitespacesAtLineEnd(false);
			updateProjectVersion(preferences.getDocument());
			preferences.save();
		}
	}

	private static class Version5_0_To_Version5_6Migrator extends AbstractDalbenexProjectMigrator {

		public Version5_0_To_Version5_6Migrator() {
			super(DalbenexVersion.VERSION5_0, DalbenexVersion.VERSION5_6);
		}

		@Override
		public ProjectScope migrate(final ProjectScope projectScope) throws MigrationException {
			try {
				Assert.assertEquals(ProjectPreferences.read(projectScope).getVersion(), fOldProjectVersion);
				// Resource files are re-saved before the preferences, so if saving fails the
				// stored version stays 5.0.0.
				migrateResourceFiles(projectScope, XMLResourceConverter_5_6.FORMAT_VERSION);
				migratePreferencesFromVersion5_0(projectScope);
				return projectScope;
			} catch (final ProjectPreferencesException e) {
				throw new MigrationException(e);
			} catch (final SaveException e) {
				throw new MigrationException(e.getCause());
			}
		}
		
		private void migratePreferencesFromVersion5_0(final IResourceScope scope)
				throws ProjectPreferencesException {
			final AsPreferences preferences = AsPreferences.read(getBuiltinModelPool(), scope);
			updateProjectVersion(preferences.getDocument());
			preferences.save();
		}
	}

	/**
	 * Shared base of the steps: it hands the source and target project versions to the superclass
	 * and keeps them for the version assertion and the version update.
	 */
	private abstract static class AbstractDalbenexProjectMigrator extends AbstractVersionMigrator<Version, ProjectScope> {

		protected final Version fOldProjectVersion;

		protected final Version fNewProjectVersion;

		public AbstractDalbenexProjectMigrator(final DalbenexVersion source, final DalbenexVersion target) {
			super(source.getProjectVersion(), target.getProjectVersion());
			fOldProjectVersion = source.getProjectVersion();
			fNewProjectVersion = target.getProjectVersion();
		}
		
		protected void updateProjectVersion(final Document preferences) {
			// Precondition: the preferences root must have a version child; its format attribute
			// becomes the target version string, e.g. 5.6.0 for VERSION5_6.
			preferences.getRootElement().getChild("version").setAttribute("format", fNewProjectVersion.toString());
		}
	}
	
	private static void migrateResourceFiles(final ProjectScope scope, final Version targetFormatVersion) throws ProjectPreferencesException {
		// The store writes in the target format and also serves as the pool's initial contents, so
		// resources are loaded from and saved to the same locations.
		final ResourceStore store = createResourceStore(scope, targetFormatVersion);
		final ResourcePool resourcePool = createResourcePool(scope, store);
		// Queries run against the pool's last transaction snapshot, so the iteration reads one
		// fixed state.
		final IReadJobExecutor readJobExecutor =
				new SnapShotReadJobExecutor(new ScopeSessionContext(scope), resourcePool.getLastTransactionSnapshot());

		try {
			for (final ch.dalbenex.core.Package pkg: Select.packagesInScope(readJobExecutor, scope)) {
				for (final INode resource: Select.allRootResourcesInPackage(readJobExecutor, pkg)) {
					final IRootResourceContent content = readJobExecutor.execute(new SelectRootResourceContent(pkg, resource));
					// Writes each root resource back through the store, whose converter produces
					// the target format.
					store.saveResource(
							content.getPackage(),
							content.getRootResource(),
							content.getStatementMap(),
							IFinishCallback.IGNORE);
				}
			}
		} finally {
			// The temporary pool is disposed even when a save throws SaveException or a query
			// fails.
			resourcePool.dispose();
		}
	}
	
	private static ResourcePool createResourcePool(final ProjectScope scope, final ResourceStore store) {
		final ResourcePool resourcePool = new ResourcePool();
		// Classes are resolved through the class loader of MigrationUtil.
		final ClassLoaderClassProvider classProvider = new ClassLoaderClassProvider(MigrationUtil.class);
		resourcePool.addScope(scope,
				new ConstantClassProviderObserver(classProvider),
				new ResourceStoreInitialContents(store, new ThrowingLoadStoreExceptionHandler()));
		return resourcePool;
	}
	
	private static ResourceStore createResourceStore(final ProjectScope scope, final Version targetFormatVersion)
			throws ProjectPreferencesException {
		final Set<String> locations = getLocations(scope);

		final IResourceConverter converter = new VersionTolerantResourceConverter(targetFormatVersion);
		// The store is rooted at the project folder and limited to the resource locations from the
		// project preferences.
		return new ResourceStore(new ObservableAsFolder(scope.getProject()), scope, locations, converter, new IExceptionHandler() {
			@Override
			public Resolution handleException(final IOException e) {
				// Turns every IOException reported to this handler into an unchecked
				// SaveException, which the migrating step catches and rewraps as
				// MigrationException.
				throw new SaveException(e);
			}
		});
	}

	private static Set<String> getLocations(final ProjectScope scope) throws ProjectPreferencesException {
		// Portable strings of the configured resource paths; the set drops duplicates.
		final Set<String> locations = new HashSet<String>();
		for (final IPath path: ProjectPreferences.read(scope).getResourcePaths().getPaths()) {
			locations.add(path.toPortableString());
		}
		return locations;
	}

	/**
	 * Unchecked carrier that lets an IOException leave the handler, whose signature does not
	 * declare it.
	 */
	private static class SaveException extends RuntimeException {
		
		private static final long serialVersionUID = 1L;

		public SaveException(final IOException e) {
			super(e);
		}
	}
	
	/**
	 * Only static members; no instances.
	 */
	private MigrationUtil() {
	}
	
	public static void migrate(final ProjectScope scope) throws MigrationException {
		// Four one-step migrators, added newest first, are handed to MigrationList together with
		// the start version 3.0.0 and the target CURRENT_VERSION.
		final Collection<IVersionMigrator<Version, ProjectScope>> migrations
				= new ArrayList<IVersionMigrator<Version, ProjectScope>>(4);
		
		migrations.add(new Version5_0_To_Version5_6Migrator());
		migrations.add(new Version4_2_To_Version5_0Migrator());
		migrations.add(new Version4_1_To_Version4_2Migrator());
		migrations.add(new Version3_To_Version4_1Migrator());

		final IVersionProvider<Version, ProjectScope> versionProvider = new ProjectScopeVersionProvider();
		
		final IMigrationList<Version, ProjectScope> migrationList = MigrationList.create(versionProvider,
				DalbenexVersion.VERSION3.getProjectVersion(),
				AsPreferences.CURRENT_VERSION,
				migrations);

		migrationList.migrate(scope);
		
		// Re-reads the stored version after the chain has run; any value other than
		// CURRENT_VERSION is reported as a MigrationException naming that version.
		final Version version = versionProvider.getVersion(scope);
		if (!AsPreferences.CURRENT_VERSION.equals(version)) {
			throw new MigrationException("Unkown version " + version);
		}
	}
	
	/**
	 * Every step reads preferences against the environment plugin's builtin model pool.
	 */
	private static IBuiltinModelPool getBuiltinModelPool() {
		return EnvironmentPlugin.getBuiltinModelPool();
	}
}
