/*
 * Turns a selected project into a Dalbenex project. runForProject adds the Dalbenex nature. Then,
 * only when the project has no preference file yet, it opens the project's property dialog on the
 * Dalbenex project page so the settings can be entered.
 */
package ch.dalbenex.environment.nature;

import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.action.AbstractProjectAction;
import ch.dalbenex.environment.resourcescope.nature.DalbenexNature;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.Assert;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class AddDalbenexNatureAction extends AbstractProjectAction {

  @Override
  protected void runForProject(IProject project) {
    try {
      // The nature is added before the settings check, so it stays on the project even if the
      // dialog below is cancelled, since the dialog's result is never looked at.
      ProjectUtil.addNatureToProject(project, DalbenexNature.NATURE_ID);

      IFile settingsFile = EnvironmentUtil.getPreferenceFile(project);
      if (settingsFile.exists()) {
        return;
      }
      PreferenceDialog dialog =
          PreferencesUtil.createPropertyDialogOn(
              fShell,
              project,
              EnvironmentPlugin.DALBENEX_PROJECT_PAGE_ID,
              null,
              null);

      dialog.open();

    } catch (CoreException e) {
      // A failure to add the nature or to reach the preference file is logged, and no dialog
      // opens.
      Assert.logError(e);
    }
  }
}
