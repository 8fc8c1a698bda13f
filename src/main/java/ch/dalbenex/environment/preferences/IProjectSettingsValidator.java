package ch.dalbenex.environment.preferences;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.generator.target.Build;
import ch.dalbenex.generator.target.TargetFolderSettings;
import ch.dalbenex.platform.IPlatformLogger;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Validation rules for project settings. DEFAULT performs the real checks, and ALWAYS_VALID
 * accepts everything.
 */
public interface IProjectSettingsValidator {

  IProjectSettingsValidator DEFAULT = new ProjectSettingsValidator();
  IProjectSettingsValidator ALWAYS_VALID = new AlwaysValid();

  boolean isMatching(IReadJobExecutor readJobExecutor, String packageExpression);

  /**
   * A null result means the node is accepted. Otherwise the result is the error message to show.
   */
  @CheckForNull
  String nodeExists(IReadJobExecutor readJobExecutor, INode node, String resourceType);

  /**
   * Checks the dependency of the validated project on the referenced project.
   * @param validatedProject The project being validated.
   * @param referencedProject The project it depends on.
   * @return an error message, or <code>null</code> if the dependency is valid.
   */
  @CheckForNull
  String isProjectDependencyValid(IProject validatedProject, IProject referencedProject);

  /**
   * Checks whether the given path is below the given container.
   * @param rootContainer A container
   * @param path A path (maybe with './', '../', '//')
   * @return an error message if the given path is outside the given container.
   */
  @CheckForNull
  String pathExists(IContainer rootContainer, IPath path);

  /**
   * The check methods return nothing and take a logger, so any problems they find are reported
   * through that logger.
   */
  void checkTargetFolderSettings(IPlatformLogger logger, IReadJobExecutor readJobExecutor,
      TargetFolderSettings folderSettings);

  void checkBuild(IPlatformLogger logger, IReadJobExecutor readJobExecutor, Build build);

  void checkIsMatching(IPlatformLogger logger, IReadJobExecutor readJobExecutor,
      String packageExpression);

  void checkExists(IPlatformLogger logger, IReadJobExecutor readJobExecutor,
      INode node, String resourceType);

  boolean isBuiltinValid(String builtinId);

  /**
   * Accepts every input: the queries return true or null, and the checks log nothing. The private
   * constructor keeps ALWAYS_VALID the only instance.
   */
  class AlwaysValid implements IProjectSettingsValidator {
    private AlwaysValid() {
      // Only for internal use.
    }

    @Override
    public boolean isMatching(IReadJobExecutor readJobExecutor, String packageExpression) {
      return true;
    }

    @Override
    public String nodeExists(IReadJobExecutor readJobExecutor, INode node,
        String resourceType) {
      return null;
    }

    @Override
    public String isProjectDependencyValid(IProject validatedProject, IProject referencedProject) {
      return null;
    }

    @Override
    public String pathExists(IContainer rootContainer, IPath path) {
      return null;
    }

    @Override
    public void checkTargetFolderSettings(IPlatformLogger logger, IReadJobExecutor readJobExecutor,
        TargetFolderSettings folderSettings) {
      // Nothing to do
    }

    @Override
    public void checkBuild(IPlatformLogger logger, IReadJobExecutor readJobExecutor,
        Build build) {
      // Nothing to do
    }

    @Override
    public void checkIsMatching(IPlatformLogger logger, IReadJobExecutor readJobExecutor,
        String packageExpression) {
      // Nothing to do
    }

    @Override
    public void checkExists(IPlatformLogger logger, IReadJobExecutor readJobExecutor,
        INode node, String resourceType) {
      // Nothing to do
    }

    @Override
    public boolean isBuiltinValid(String builtinId) {
      return true;
    }
  }
}
