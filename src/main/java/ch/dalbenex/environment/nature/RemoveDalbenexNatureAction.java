package ch.dalbenex.environment.nature;

import ch.dalbenex.environment.action.AbstractProjectAction;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.util.Assert;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class RemoveDalbenexNatureAction extends AbstractProjectAction {

  @Override
  protected void runForProject(IProject project) {
    try {
      ProjectUtil.removeNatureFromProject(project, "ch.dalbenex.environment.nature");

    } catch (CoreException e) {
      Assert.logError(e);
    }
  }
}
