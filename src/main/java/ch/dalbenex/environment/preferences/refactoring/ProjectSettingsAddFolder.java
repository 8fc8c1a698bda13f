/*
 * Records a project folder in the project preferences as a resource path, a template path and/or a
 * target folder, as an LTK Change. perform reads the folder's project preferences, adds the
 * folder's project-relative path to each list chosen by the type set, optionally appends a target
 * folder setting pointing at that path, saves once and then calls fixProjectSettings. Its undo is
 * a ProjectSettingsRemoveFolder for the same file and folder.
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
 * Refactoring to add a new {@link IContainer folder} to the {@link IAsPreferences
 * Project Settings}.
 */
public class ProjectSettingsAddFolder extends Change {

  /**
   * Kinds of path list a folder can join; an EnumSet of these selects which lists perform edits,
   * and ProjectSettingsRemoveFolder reuses it to record what it removed.
   */
  public enum FolderType {
    RESOURCE, TEMPLATE
  };

  private final IFile fSettingsFile;
  private final IContainer fNewFolder;
  private final EnumSet<FolderType> fTypes;

  /**
   * When null no target folder entry is added; when set, perform appends this object and
   * overwrites its target path with the folder's path.
   */
  @CheckForNull
  private final TargetFolderSettings fTargetFolder;

  /**
   * Constructor.
   * 
   * @param settingsFile
   *          to change
   * @param newFolder
   *          to add to the resource or template path in the project settings
   * @param types
   *          the types
   * @param targetFolder
   *          to add
   */
  public ProjectSettingsAddFolder(IFile settingsFile, IContainer newFolder, EnumSet<FolderType> types,
      @CheckForNull TargetFolderSettings targetFolder) {
    fSettingsFile = settingsFile;
    fNewFolder = newFolder;
    fTypes = types;
    fTargetFolder = targetFolder;
  }

  @Override
  public Object getModifiedElement() {
    return fSettingsFile;
  }

  @Override
  public String getName() {
    return "Add folder " + fNewFolder.getFullPath().toPortableString() + " to settings";
  }

  @Override
  public void initializeValidationData(IProgressMonitor pm) {
  }

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
    // No precondition is checked, so this change is reported valid even when the folder no longer
    // exists.
    return RefactoringStatus.create(Status.OK_STATUS);
  }

  @Override
  public Change perform(IProgressMonitor pm) throws CoreException {
    try {
      final IProject project = fNewFolder.getProject();
      final IAsPreferences preferences = ProjectPreferences.read(project);

      if (fTypes.contains(FolderType.RESOURCE)) {
        // Resource paths come from the plugin, not from the preferences object just read, and are
        // then written back into that object.
        final ResourcePaths paths = EnvironmentPlugin.getDefault().getResourcePaths(project);
        paths.add(fNewFolder.getProjectRelativePath());
        preferences.setResourcePaths(paths);
      }

      if (fTypes.contains(FolderType.TEMPLATE)) {
        final OrderedSet<IPath> paths = new OrderedSet<IPath>(EnvironmentPlugin.getDefault()
                .getTemplatePaths(project));
        paths.add(fNewFolder.getProjectRelativePath());
        preferences.setTemplatePaths(new TemplatePaths(paths.asUnmodifiableList()));
      }

      if (fTargetFolder != null) {
        final List<TargetFolderSettings> settings = preferences.getTargetFolderSettings();
        settings.add(fTargetFolder);
        // The target path becomes the portable project-relative path, e.g. "gen" for the folder
        // /proj/gen, which is the string findTargetFolderSettings compares against.
        fTargetFolder.setTargetPath(fNewFolder.getProjectRelativePath().toPortableString());
        preferences.setTargetFolderSettings(settings);
      }

      // All edits sit in one preferences object persisted by this single save, and
      // fixProjectSettings runs only after it.
      preferences.save();

      EnvironmentPlugin.getDefault().fixProjectSettings(project);

      return new ProjectSettingsRemoveFolder(fSettingsFile, fNewFolder);
    } catch (ProjectPreferencesException e) {
      // Only the localized message of the preference failure is kept in the CoreException status.
      throw new CoreException(new Status(Status.ERROR, EnvironmentPlugin.PLUGIN_ID, e.getLocalizedMessage()));
    }
  }
}
