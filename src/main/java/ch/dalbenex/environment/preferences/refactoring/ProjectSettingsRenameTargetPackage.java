/*
 * Replaces a package expression inside the builds of one target folder setting, as an LTK Change
 * whose undo swaps the old and new expressions. perform takes the target folder settings from the
 * plugin, finds each setting with the same target path as the given one, and calls replacePackage
 * on each of its builds with the same build configuration. The edited list is written into freshly
 * read project preferences, saved, and followed by fixProjectSettings.
 */
package ch.dalbenex.environment.preferences.refactoring;

import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.resourcescope.project.ProjectPreferences;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.generator.target.Build;
import ch.dalbenex.generator.target.TargetFolderSettings;
import ch.dalbenex.platform.ProjectPreferencesException;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class ProjectSettingsRenameTargetPackage extends Change {

  private final IProject fProject;
  private final TargetFolderSettings fSetting;
  private final Build fBuild;
  private final String fOldPackageExpression;
  private final String fNewPackageExpression;

  /**
   * Constructor.
   *
   * @param project
   *          the project
   * @param setting
   *          the settings
   * @param build
   *          to change
   * @param oldPkgExpression
   *          the package expression
   * @param newPkgExpression
   *          the new package expression
   */
  public ProjectSettingsRenameTargetPackage(IProject project, TargetFolderSettings setting, Build build,
      String oldPkgExpression, String newPkgExpression) {
    fProject = project;
    fSetting = setting;
    fBuild = build;
    fOldPackageExpression = oldPkgExpression;
    fNewPackageExpression = newPkgExpression;
  }

  @Override
  public Object getModifiedElement() {
    // The preference file is looked up from the project on each call rather than stored.
    return EnvironmentUtil.getPreferenceFile(fProject);
  }

  @Override
  public String getName() {
    return "Change package expression from " + fOldPackageExpression + " to " + fNewPackageExpression;
  }

  @Override
  public void initializeValidationData(IProgressMonitor pm) {
  }

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
    // No check is made, so the change always reports OK.
    return RefactoringStatus.create(Status.OK_STATUS);
  }

  @Override
  public Change perform(IProgressMonitor pm) throws CoreException {
    final List<TargetFolderSettings> settings = EnvironmentPlugin.getDefault().getTargetFolderSettings(fProject);
    for (final TargetFolderSettings setting : settings) {
      // Matching by target path and build configuration rather than identity lets the given
      // setting and build act only as keys for the plugin's own objects.
      if (setting.getTargetPath().equals(fSetting.getTargetPath())) {
        for (final Build build : setting.getBuilds()) {
          if (build.getBuildConfig().equals(fBuild.getBuildConfig())) {
            build.replacePackage(fOldPackageExpression, fNewPackageExpression);
          }
        }
      }
    }
    try {
      // The plugin's edited list replaces the target folder settings of preferences read here;
      // setTargetFolderSettings returns the preferences, so save is chained.
      ProjectPreferences.read(fProject).setTargetFolderSettings(settings).save();

      EnvironmentPlugin.getDefault().fixProjectSettings(fProject);

    } catch (ProjectPreferencesException e) {
      // Unlike the folder changes, the original exception is kept as the status cause.
      throw new CoreException(new Status(Status.ERROR, EnvironmentPlugin.PLUGIN_ID, "Error while setting "
              + "project preferences", e));
    }

    // The undo swaps the expressions, e.g. a change from a.b to a.c is undone by one from a.c to
    // a.b.
    return new ProjectSettingsRenameTargetPackage(fProject, fSetting, fBuild, fNewPackageExpression,
            fOldPackageExpression);
  }
}
