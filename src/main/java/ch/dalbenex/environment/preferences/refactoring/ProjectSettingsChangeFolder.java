/*
 * Moves a folder's entries in the project preferences from an old project-relative path to a new
 * one, as an LTK Change. isValid requires the old folder to exist and the new one not to, so the
 * check fits before the folder itself is moved. perform asks the plugin whether the old folder is
 * a resource, template or target folder and, for each role found, rewrites the matching entries in
 * one preferences object, then saves and calls fixProjectSettings. The undo is another instance
 * with the two folders swapped.
 */
package ch.dalbenex.environment.preferences.refactoring;

import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.resourcescope.project.ProjectPreferences;
import ch.dalbenex.generator.target.TargetFolderSettings;
import ch.dalbenex.platform.ProjectPreferencesException;
import ch.dalbenex.platform.preference.IAsPreferences;
import ch.dalbenex.platform.preference.ResourcePaths;
import ch.dalbenex.platform.preference.TemplatePaths;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.collection.OrderedSet;

import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Refactoring to change the path of the {@link IContainer folder} in the
 * {@link IAsPreferences Project Settings}.
 */
public final class ProjectSettingsChangeFolder extends Change {
  private final IFile fSettingsFile;
  private final IContainer fOldFolder;
  private final IContainer fNewFolder;

  /**
   * Constructor.
   * 
   * @param settingsFile
   *          to change
   * @param oldFolder
   *          the old container
   * @param newFolder
   *          the new container
   */
  public ProjectSettingsChangeFolder(IFile settingsFile, IContainer oldFolder, IContainer newFolder) {
    // Only the new folder is asserted here; the old folder is dereferenced later in getName,
    // isValid and perform.
    Assert.assertNotNull(newFolder);

    fSettingsFile = settingsFile;
    fOldFolder = oldFolder;
    fNewFolder = newFolder;
  }

  @Override
  public Object getModifiedElement() {
    return fSettingsFile;
  }

  @Override
  public String getName() {
    return "Replace folder " + fOldFolder.getFullPath().toPortableString() + " by "
            + fNewFolder.getFullPath().toPortableString();
  }

  @Override
  public void initializeValidationData(IProgressMonitor pm) {
  }

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
    // Valid only while the old folder exists and the new one does not; the undo instance swaps the
    // folders, so the same checks then apply the other way round.
    if (!fOldFolder.exists()) {
      return RefactoringStatus.createFatalErrorStatus("Folder " + fOldFolder.getFullPath().toPortableString()
              + " does not exist!");
    }
    if (fNewFolder.exists()) {
      return RefactoringStatus.createFatalErrorStatus("Folder " + fNewFolder.getFullPath().toPortableString()
              + " already exists!");
    }
    return RefactoringStatus.create(Status.OK_STATUS);
  }

  @Override
  public Change perform(IProgressMonitor pm) throws CoreException {
    try {
      final IProject project = fOldFolder.getProject();
      final IAsPreferences preferences = ProjectPreferences.read(project);

      // A folder can hold several roles and each is handled on its own; all three role checks run
      // against the plugin's settings before the save below.
      if (EnvironmentPlugin.getDefault().isResourceFolder(fOldFolder)) {
        final ResourcePaths resourcePaths = EnvironmentPlugin.getDefault().getResourcePaths(project);
        final OrderedSet<IPath> paths = new OrderedSet<IPath>(resourcePaths.getPaths());
        replaceFolder(paths);
        // Builtins are carried over unchanged from the current ResourcePaths, so only the user
        // paths are rewritten.
        preferences.setResourcePaths(new ResourcePaths(paths, resourcePaths.getBuiltins()));
      }

      if (EnvironmentPlugin.getDefault().isTemplateFolder(fOldFolder)) {
        final OrderedSet<IPath> paths = new OrderedSet<IPath>(EnvironmentPlugin.getDefault().getTemplatePaths(
                project));
        replaceFolder(paths);
        preferences.setTemplatePaths(new TemplatePaths(paths.asUnmodifiableList()));
      }

      if (EnvironmentPlugin.getDefault().isTargetFolder(fOldFolder)) {
        final IPath oldPath = fOldFolder.getProjectRelativePath();
        final List<TargetFolderSettings> settings = preferences.getTargetFolderSettings();
        for (final TargetFolderSettings setting : settings) {
          // Target paths are compared as portable strings, e.g. a setting with target path
          // "src-gen" is retargeted when the old folder is /proj/src-gen; every matching setting
          // is updated, not only the first.
          if (!setting.getTargetPath().equals(oldPath.toPortableString())) {
            continue;
          }
          setting.setTargetPath(fNewFolder.getProjectRelativePath().toPortableString());
        }
        preferences.setTargetFolderSettings(settings);
      }
      preferences.save();

      EnvironmentPlugin.getDefault().fixProjectSettings(project);

      // The inverse swaps old and new, so undoing rewrites the entries from the new path back to
      // the old one.
      return new ProjectSettingsChangeFolder(fSettingsFile, fNewFolder, fOldFolder);
    } catch (ProjectPreferencesException e) {
      throw new CoreException(new Status(Status.ERROR, EnvironmentPlugin.PLUGIN_ID, e.getLocalizedMessage()));
    }
  }

  /**
   * Replacement is delegated to OrderedSet.replace with both folders' project-relative paths.
   */
  private void replaceFolder(OrderedSet<IPath> paths) {
    final IPath oldPath = fOldFolder.getProjectRelativePath();
    final IPath newPath = fNewFolder.getProjectRelativePath();
    paths.replace(oldPath, newPath);
  }
}
