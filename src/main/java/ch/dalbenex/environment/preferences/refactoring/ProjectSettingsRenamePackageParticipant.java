/*
 * Takes part in renaming a Java package. All the work happens in initialize: it walks every target
 * folder setting of the package's project and every build in each setting, and queues one change
 * per build whose package expressions contain the old name. createChange then wraps the queued
 * changes in a single composite. If no build names the package, the participant declines.
 */
package ch.dalbenex.environment.preferences.refactoring;

import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.generator.target.Build;
import ch.dalbenex.generator.target.TargetFolderSettings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;

/**
 * Renames a Java package in the package expressions of the target folders' builds that name it, by
 * {@link ProjectSettingsRenameTargetPackage}s.
 */
public final class ProjectSettingsRenamePackageParticipant extends RenameParticipant {
  /**
   * Filled by initialize and read by createChange. The order follows the settings and builds as
   * they were iterated.
   */
  private final List<Change> fChanges = new ArrayList<Change>();

  @Override
  protected boolean initialize(Object element) {
    final IPackageFragment fragment = (IPackageFragment) element;
    final IProject project = fragment.getJavaProject().getProject();
    final String oldName = fragment.getElementName();
    for (final TargetFolderSettings setting : EnvironmentPlugin.getDefault().getTargetFolderSettings(project)) {
      for (final Build build : setting.getBuilds()) {
        // Each matching build gets its own change, so a package named in two builds yields two
        // changes.
        if (build.getPackageExpressions().contains(oldName)) {
          fChanges.add(new ProjectSettingsRenameTargetPackage(project, setting, build, oldName, getArguments()
                  .getNewName()));
        }
      }
    }
    // Returning false makes LTK leave this participant out, so createChange only runs when at
    // least one change was queued.
    return !fChanges.isEmpty();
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
  public Change createChange(IProgressMonitor pm) {
    // The composite takes the participant's name as its label.
    return new CompositeChange(getName(), fChanges.toArray(new Change[fChanges.size()]));
  }
}
