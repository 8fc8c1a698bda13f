/*
 * Takes part in moving a folder. initialize keeps the folder and always accepts it, and
 * checkConditions always passes. createPreChange works out the folder's new location and
 * contributes a change that runs before the move.
 */
package ch.dalbenex.environment.preferences.refactoring;

import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.platform.preference.IAsPreferences;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.MoveParticipant;

/**
 * Moves a resource, template or target folder (see plugin.xml) in the {@link IAsPreferences Project Settings}
 * too, by a {@link ProjectSettingsChangeFolder} performed before the folder is moved.
 */
public final class ProjectSettingsMoveFolderParticipant extends MoveParticipant {
  private IFolder fFolder;

  @Override
  protected boolean initialize(Object element) {
    // Casting assumes an IFolder element. Returning true enrolls the participant even when the
    // folder is not in the settings.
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
    // The destination is cast to IContainer, and the new handle is that container plus the
    // folder's unchanged name. For example, moving folder res into container lib yields lib/res.
    final IContainer destination = (IContainer) getArguments().getDestination();
    return new ProjectSettingsChangeFolder(EnvironmentUtil.getPreferenceFile(fFolder.getProject()), fFolder,
            destination.getFolder(new Path(fFolder.getName())));
  }

  @Override
  @CheckForNull
  public Change createChange(IProgressMonitor pm) {
    // All work happens in the pre-change, so no change is needed after the move.
    return null;
  }
}
