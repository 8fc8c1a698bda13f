/*
 * Implements the single settings checks as plain results: existence checks return null when fine
 * and a message otherwise, and the build checks walk every build of a target folder, reporting
 * missing nodes as errors and unmatched package expressions as warnings through the given logger.
 * Dependency rules depend on the natures of the checked project.
 */
package ch.dalbenex.environment.preferences;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.action.SetupProjectForJavaModel;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.generator.target.Build;
import ch.dalbenex.generator.target.PackageFilter;
import ch.dalbenex.generator.target.TargetFolderSettings;
import ch.dalbenex.platform.IPlatformLogger;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.collection.CollectionUtil;

import java.util.Collections;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class ProjectSettingsValidator implements IProjectSettingsValidator {

	private static final String	MSG_IS_NOT_A_FOLDER					= "is not a folder.";
	private static final String	MSG_DOES_NOT_EXIST					= "does not exist.";
	private static final String	MSG_IS_NOT_AVAILABLE				= "is not available.";
	private static final String	MSG_MUST_BE_A_PDE_DEPENDENCY		= "must be a PluginDependency defined in the PluginManifest.";
	private static final String	MSG_MUST_BE_A_JAVA_DEPENDENCY		= "must be a ProjectDependency defined on the JavaBuildPath.";
	private static final String	MSG_MUST_BE_A_PDE_PROJECT			= "must be a Plugin.";

	@Override
	public boolean isMatching(final IReadJobExecutor readJobExecutor, final String packageExpression) {
		// Wraps the one expression in a filter and is true when it selects at least one package.
		final PackageFilter packageFilter = new PackageFilter(Collections.singleton(packageExpression));
		final Iterable<ch.dalbenex.core.Package> packages = Select.packagesByExpressions(readJobExecutor, packageFilter);
		return !CollectionUtil.isEmpty(packages);
	}

	@Override
	public @CheckForNull String nodeExists(final IReadJobExecutor readJobExecutor, final INode node, final String resourceType) {
		// Null when the node exists, otherwise a full sentence such as "BuildConfig 'x' does not
		// exist."
		if (Select.exists(readJobExecutor, node))
			return null;
		return resourceType + " '" + node + "' " + MSG_DOES_NOT_EXIST;
	}

	@Override
	public @CheckForNull String isProjectDependencyValid(final IProject validatedProject, final IProject referencedProject) {
		// The first failing rule decides the message: an inaccessible project; for plugin projects
		// a non-plugin reference that is not a Java dependency, then a missing plugin dependency;
		// for Java projects a missing build-path dependency. A project with neither nature passes
		// once the reference is accessible.
		if (!referencedProject.isAccessible())
			return "Project '" + referencedProject.getName() + "' " + MSG_IS_NOT_AVAILABLE;
		if (ProjectUtil.hasPdeNature(validatedProject)) {
			if (!ProjectUtil.hasPdeNature(referencedProject)
			    && !SetupProjectForJavaModel.validateDalbenexDependencyToJavaProjectIsJavaDependency(validatedProject, referencedProject))
				return "Project '" + referencedProject.getName() + "' " + MSG_MUST_BE_A_PDE_PROJECT;
			if (!SetupProjectForJavaModel.validateDalbenexDependencyToPDEProjectIsPDEDependency(validatedProject, referencedProject))
				return "Project '" + referencedProject.getName() + "' " + MSG_MUST_BE_A_PDE_DEPENDENCY;
		} else if (ProjectUtil.hasJavaNature(validatedProject)
		           && !SetupProjectForJavaModel.validateDalbenexDependencyToJavaProjectIsJavaDependency(validatedProject, referencedProject))
			return "Project '" + referencedProject.getName() + "' " + MSG_MUST_BE_A_JAVA_DEPENDENCY;
		return null;
	}

	@Override
	public @CheckForNull String pathExists(final IContainer rootContainer, final IPath path) {
		// Returns only a suffix that the caller prefixes with the folder kind and path; null means
		// an existing folder, and a file at the path gives "is not a folder."
		final IResource member = rootContainer.findMember(path);
		if (member == null)
			return MSG_DOES_NOT_EXIST;
		final IContainer container = ObjectUtil.castOrNull(member, IContainer.class);
		if (container == null)
			return MSG_IS_NOT_A_FOLDER;
		return null;
	}

	@Override
	public void checkTargetFolderSettings(final IPlatformLogger logger, final IReadJobExecutor readJobExecutor,
			final TargetFolderSettings folderSettings) {
		for (final Build build : folderSettings.getBuilds()) {
			checkBuild(logger, readJobExecutor, build);
		}
	}

	@Override
	public void checkBuild(final IPlatformLogger logger, final IReadJobExecutor readJobExecutor, final Build build) {
		// The build config and each resource are checked for existence and each package expression
		// for a match; every problem is reported and checking goes on.
		checkExists(logger, readJobExecutor, build.getBuildConfig(), "BuildConfig");
		for (final String packageExpression : build.getPackageExpressions()) {
			checkIsMatching(logger, readJobExecutor, packageExpression);
		}
		for (final INode resource : build.getResources()) {
			checkExists(logger, readJobExecutor, resource, "Resource");
		}
	}

	@Override
	public void checkIsMatching(final IPlatformLogger logger, final IReadJobExecutor readJobExecutor, final String packageExpression) {
		if (isMatching(readJobExecutor, packageExpression))
			return;
		// An unmatched expression is only a warning, whereas a missing node in checkExists is
		// logged as an error.
		logger.logWarning("The expression '" + packageExpression + "' does not match any resource.");
	}

	@Override
	public void checkExists(final IPlatformLogger logger, final IReadJobExecutor readJobExecutor, final INode node, final String resourceType) {
		final String message = nodeExists(readJobExecutor, node, resourceType);
		if (message == null)
			return;
		logger.logError(message);
	}

	@Override
	public boolean isBuiltinValid(final String builtinId) {
		// A built-in is valid when the plugin's built-in model pool knows its id.
		if (EnvironmentPlugin.getBuiltinModelPool().getByIdOrNull(builtinId) != null)
			return true;
		return false;
	}

}
