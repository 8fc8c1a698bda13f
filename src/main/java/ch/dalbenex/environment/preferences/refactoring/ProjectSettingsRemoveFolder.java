/*
 * Deletes a folder's entries from the project preferences as an LTK Change and builds the matching
 * undo. perform checks each role of the folder with the plugin, removes its project-relative path
 * from the resource and template path lists, and drops the first target folder setting whose
 * target path matches, recording each role it removed. It saves once, calls fixProjectSettings and
 * returns a ProjectSettingsAddFolder carrying the recorded types and removed setting, so the undo
 * restores the same roles. findTargetFolderSettings rereads the preferences on every call.
 */
package ch.dalbenex.environment.preferences.refactoring;

import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.resourcescope.project.ProjectPreferences;
import ch.dalbenex.generator.target.TargetFolderSettings;
import ch.dalbenex.platform.ProjectPreferencesException;
import ch.dalbenex.platform.preference.IAsPreferences;
import ch.dalbenex.platform.preference.ResourcePaths;
import ch.dalbenex.platform.preference.TemplatePaths;
import ch.dalbenex.util.collection.OrderedSet;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.CheckForNull;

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
 * Refactoring to remove a {@link IContainer folder} from the
 * {@link IAsPreferences Project Settings}.
 */
public final class ProjectSettingsRemoveFolder extends Change {
  private final IFile fSettingsFile;
  private final IContainer fOldFolder;

  /**
   * Constructor.
   * 
   * @param settingsFile
   *          to change
   * @param oldFolder
   *          the old container
   */
  public ProjectSettingsRemoveFolder(IFile settingsFile, IContainer oldFolder) {
    fSettingsFile = settingsFile;
    fOldFolder = oldFolder;
  }

  @Override
  public Object getModifiedElement() {
    return fSettingsFile;
  }

  @Override
  public String getName() {
    return "Remove folder " + fOldFolder.getFullPath().toPortableString() + " from settings";
  }

  @Override
  public void initializeValidationData(IProgressMonitor pm) {
  }

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
    // Only the folder's existence is required here.
    if (!fOldFolder.exists()) {
      return RefactoringStatus.createFatalErrorStatus("Folder " + fOldFolder.getFullPath().toPortableString()
              + " does not exist!");
    }
    return RefactoringStatus.create(Status.OK_STATUS);
  }

  @Override
  public Change perform(IProgressMonitor pm) throws CoreException {
    try {
      final IProject project = fOldFolder.getProject();
      // Starts empty and gains RESOURCE or TEMPLATE only when that role was handled, so the undo
      // re-adds the folder to exactly those lists.
      final EnumSet<ProjectSettingsAddFolder.FolderType> changes = EnumSet
              .noneOf(ProjectSettingsAddFolder.FolderType.class);
      final IAsPreferences preferences = ProjectPreferences.read(project);

      if (EnvironmentPlugin.getDefault().isResourceFolder(fOldFolder)) {
        final ResourcePaths resourcePaths = EnvironmentPlugin.getDefault().getResourcePaths(project);
        final OrderedSet<IPath> paths = new OrderedSet<IPath>(resourcePaths.getPaths());
        removeFolder(paths);
        // Builtins are carried over so only the user paths lose the folder.
        preferences.setResourcePaths(new ResourcePaths(paths, resourcePaths.getBuiltins()));
        changes.add(ProjectSettingsAddFolder.FolderType.RESOURCE);
      }

      if (EnvironmentPlugin.getDefault().isTemplateFolder(fOldFolder)) {
        final OrderedSet<IPath> paths = new OrderedSet<IPath>(EnvironmentPlugin.getDefault().getTemplatePaths(
                project));
        removeFolder(paths);
        preferences.setTemplatePaths(new TemplatePaths(paths.asUnmodifiableList()));
        changes.add(ProjectSettingsAddFolder.FolderType.TEMPLATE);
      }

      // Stays null when the folder is not a target folder or no setting matches, and then the undo
      // adds no target setting.
      TargetFolderSettings removed = null;
      if (EnvironmentPlugin.getDefault().isTargetFolder(fOldFolder)) {
        // The lookup reads the preferences again, apart from the object edited here; the setting
        // it returns is then removed from this object's list through List.remove, which matches by
        // equals.
        removed = findTargetFolderSettings(fOldFolder);
        if (removed != null) {
          final List<TargetFolderSettings> settings = preferences.getTargetFolderSettings();
          settings.remove(removed);
          preferences.setTargetFolderSettings(settings);
        }
      }

      preferences.save();

      EnvironmentPlugin.getDefault().fixProjectSettings(project);

      // The undo gets the same file and folder, the recorded types and the removed setting, whose
      // target path it sets back to this folder's path.
      return new ProjectSettingsAddFolder(fSettingsFile, fOldFolder, changes, removed);
    } catch (ProjectPreferencesException e) {
      throw new CoreException(new Status(Status.ERROR, EnvironmentPlugin.PLUGIN_ID, e.getLocalizedMessage()));
    }
  }

  /**
   * Returns the first setting whose target path equals the folder's portable project-relative
   * path, e.g. "gen" for /proj/gen, or null when none matches; reading the preferences may throw
   * ProjectPreferencesException.
   */
  @CheckForNull
  public static TargetFolderSettings findTargetFolderSettings(IContainer folder) throws ProjectPreferencesException {
    final IProject project = folder.getProject();
    final String path = folder.getProjectRelativePath().toPortableString();
    final List<TargetFolderSettings> settings = ProjectPreferences.read(project).getTargetFolderSettings();

    for (final TargetFolderSettings setting : settings) {
      if (setting.getTargetPath().equals(path)) {
        return setting;
      }
    }
    return null;
  }

  /**
   * Removes the old folder's project-relative path from the given set, which the caller then
   * stores back.
   */
  private void removeFolder(OrderedSet<IPath> paths) {
    final IPath oldPath = fOldFolder.getProjectRelativePath();
    paths.remove(oldPath);
  }
}
