/*
 * Builds an Eclipse resource store for a project scope. The configured resource paths become
 * location strings, and a converter is chosen from the project's version as read from its
 * preferences. Unknown versions and unreadable preferences both surface as assertion failures
 * rather than checked exceptions.
 */
package ch.dalbenex.environment;

import ch.dalbenex.core.resourcestore.IExceptionHandler;
import ch.dalbenex.core.resourcestore.IResourceConverter;
import ch.dalbenex.core.resourcestore.IResourceStore;
import ch.dalbenex.core.resourcestore.VersionTolerantResourceConverter;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.environment.migration.MigrationUtil;
import ch.dalbenex.environment.resourcescope.project.ProjectPreferences;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.platform.ProjectPreferencesException;
import ch.dalbenex.platform.preference.ResourcePaths;
import ch.dalbenex.util.Assert;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Version;

public class ProjectScopeResourceStoreFactory {

	public static final ProjectScopeResourceStoreFactory INSTANCE = new ProjectScopeResourceStoreFactory();

	public IResourceStore createResourceStore(final ProjectScope projectScope, final ResourcePaths resourcePaths,
			final IExceptionHandler exceptionHandler, final EclipseResourceStore.ISaveExecutor saveExecutor) {
		// A set is used, so paths with the same string form collapse into one location.
		final Set<String> resourceLocations = new HashSet<String>();
		for (final IPath path : resourcePaths.getPaths()) {
			resourceLocations.add(path.toString());
		}
		IResourceConverter resourceConverter = getResourceConverter(projectScope);
		return new EclipseResourceStore(projectScope, resourceLocations, resourceConverter, exceptionHandler,
				saveExecutor);
	}

	private static IResourceConverter createResourceConverter(final Version projectVersion) {
		// The project version is mapped to the XML file format version. A version with no mapping
		// yields null, which stops creation with a failure naming that version.
		Version fileformat = MigrationUtil.DalbenexVersion.getXMLFileVersionOrNull(projectVersion);
		if (fileformat == null) {
			throw Assert.fail("Unkown project version " + projectVersion);
		}
		return new VersionTolerantResourceConverter(fileformat);
	}

	public IResourceConverter getResourceConverter(final IResourceScope scope) {
		try {
			final Version version = ProjectPreferences.read(scope).getVersion();
			return createResourceConverter(version);
		} catch (final ProjectPreferencesException e) {
			// Errors reading the preferences are rethrown as an assertion failure.
			throw Assert.fail(e);
		}
	}

}
