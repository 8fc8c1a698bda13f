/*
 * Removes the Dalbenex nature from the selected project. A CoreException from that change is
 * logged rather than passed on, so the action ends quietly on failure.
 */
package ch.dalbenex.environment.nature;

import ch.dalbenex.environment.action.AbstractProjectAction;
import ch.dalbenex.environment.resourcescope.nature.DalbenexNature;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.util.Assert;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class RemoveDalbenexNatureAction extends AbstractProjectAction {

  @Override
  protected void runForProject(IProject project) {
    try {
      ProjectUtil.removeNatureFromProject(project, DalbenexNature.NATURE_ID);

    } catch (CoreException e) {
      Assert.logError(e);
    }
  }
}
