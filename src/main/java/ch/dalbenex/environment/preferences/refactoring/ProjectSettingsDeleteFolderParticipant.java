/*
 * Takes part in deleting a folder. initialize keeps the folder and always accepts it, and
 * checkConditions always reports an empty status. The only work comes from createPreChange, so the
 * settings update runs before the deletion itself.
 */
package ch.dalbenex.environment.preferences.refactoring;

import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.platform.preference.IAsPreferences;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.DeleteParticipant;

/**
 * Removes a deleted resource, template or target folder (see plugin.xml) from the {@link IAsPreferences Project
 * Settings}, by a {@link ProjectSettingsRemoveFolder} performed while the folder still exists.
 */
public final class ProjectSettingsDeleteFolderParticipant extends DeleteParticipant {
  private IFolder fFolder;

  @Override
  protected boolean initialize(Object element) {
    // The cast assumes the element is an IFolder and throws ClassCastException for any other type.
    // Returning true enrolls the participant for every such folder, even one the settings never
    // name.
    fFolder = (IFolder) element;
    return true;
  }

  @Override
  public String getName() {
    return "Dalbenex Project Settings";
  }

  @Override
  public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) {
    return new RefactoringStatus();
  }

  @Override
  public Change createPreChange(IProgressMonitor pm) {
    // The preference file is looked up from the folder's project when the change is created, while
    // the folder still exists.
    return new ProjectSettingsRemoveFolder(EnvironmentUtil.getPreferenceFile(fFolder.getProject()), fFolder);
  }

  @Override
  @CheckForNull
  public Change createChange(IProgressMonitor pm) {
    // Null tells the refactoring that nothing is left to do after the delete.
    return null;
  }
}
