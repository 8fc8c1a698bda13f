package ch.dalbenex.environment.migration;

import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.resourcescope.project.ProjectPreferences;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.platform.ProjectPreferencesException;
import ch.dalbenex.platform.preference.AsPreferences;
import ch.dalbenex.ui.widget.util.WidgetUtil;
import ch.dalbenex.util.Assert;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;

/**
 * Collects the projects whose settings ({@code .asproject}) are older than {@link AsPreferences#CURRENT_VERSION}
 * and offers the {@link ProjectMigrationWizard} for them.
 * <p>
 * Projects are collected from {@link #start()} on; they are reported by the plug-in while it reads the project
 * settings, and {@link #start()} also looks at every open Dalbenex project. The wizard is offered asynchronously
 * on the display thread, for one set of projects at a time. Projects the user leaves unmigrated are not offered
 * again in this session unless they are removed and reported again.
 */
@ThreadSafe
public class ProjectMigrator implements IProjectMigrator {

	private final IWorkbench	fWorkbench;

	@GuardedBy("this")
	private final Set<IProject>	fProjects			= new LinkedHashSet<IProject>();
	@GuardedBy("this")
	private final Set<IProject>	fDeclinedProjects	= new HashSet<IProject>();
	@GuardedBy("this")
	private boolean				fStarted			= false;
	@GuardedBy("this")
	private boolean				fOfferPending		= false;

	public ProjectMigrator(final IWorkbench workbench) {
		fWorkbench = workbench;
	}

	public void start() {
		synchronized (this) {
			// Set before the job is scheduled, so the projects the job reports can be offered.
			fStarted = true;
		}
		final Job job = new Job("Checking Dalbenex project versions") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				collectOutdatedProjects();
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
		// Offers the projects reported before start(); addProject keeps them even while not
		// started.
		offerMigration();
	}

	public void stop() {
		synchronized (this) {
			fStarted = false;
			fProjects.clear();
			fDeclinedProjects.clear();
		}
	}

	@Override
	public void addProject(final IProject project) {
		synchronized (this) {
			// A project reported twice is offered once.
			if (!fProjects.add(project)) {
				return;
			}
		}
		offerMigration();
	}

	@Override
	public void removeProject(final IProject project) {
		synchronized (this) {
			fProjects.remove(project);
			// Also forgets the decline, so the project is offered again if it is reported later.
			fDeclinedProjects.remove(project);
		}
	}

	private void collectOutdatedProjects() {
		try {
			for (final IProject project : ProjectUtil.getOpenProjectsWithDalbenexNature()) {
				try {
					// Only projects whose settings version is older than the current one are
					// collected; one that cannot be read is logged and skipped.
					if (ProjectPreferences.read(project).getVersion().compareTo(AsPreferences.CURRENT_VERSION) < 0) {
						addProject(project);
					}
				} catch (final ProjectPreferencesException e) {
					Assert.logWarning(e);
				}
			}
		} catch (final CoreException e) {
			Assert.logWarning(e);
		}
	}

	/** Schedules the wizard on the display thread unless it is already scheduled or open. */
	private void offerMigration() {
		synchronized (this) {
			// fOfferPending keeps to one wizard scheduled or open at a time; it is cleared when
			// the wizard closes or finds nothing to offer.
			if (!fStarted || fOfferPending || getProjectsToOffer().isEmpty()) {
				return;
			}
			fOfferPending = true;
		}
		final Display display = fWorkbench.getDisplay();
		if (display.isDisposed()) {
			return;
		}
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				openWizard();
			}
		});
	}

	@GuardedBy("this")
	private List<IProject> getProjectsToOffer() {
		final List<IProject> projects = new ArrayList<IProject>();
		for (final IProject project : fProjects) {
			// Closed projects are not offered but stay collected, so they are offered once open
			// and reported again.
			if (!fDeclinedProjects.contains(project) && project.isOpen()) {
				projects.add(project);
			}
		}
		return projects;
	}

	private void openWizard() {
		final List<IProject> projects;
		synchronized (this) {
			// Stopped between scheduling and running: nothing opens and the pending flag is
			// cleared.
			projects = fStarted ? getProjectsToOffer() : new ArrayList<IProject>();
			if (projects.isEmpty()) {
				fOfferPending = false;
				return;
			}
		}
		final ProjectMigrationWizard wizard = new ProjectMigrationWizard();
		wizard.addMigrationListener(new IMigrationListener() {
			@Override
			public void migrated(final IProject project) {
				// Removed right away, so closing the wizard does not count the migrated project as
				// declined.
				removeProject(project);
				try {
					EnvironmentPlugin.getDefault().updateResourcePathsInProject(project);
				} catch (final ProjectPreferencesException e) {
					Assert.logError(e);
				}
			}

			@Override
			public void wizardClosed() {
				synchronized (ProjectMigrator.this) {
					// Only the offered projects still collected, that is not migrated or removed,
					// become declined.
					for (final IProject project : projects) {
						if (fProjects.contains(project)) {
							fDeclinedProjects.add(project);
						}
					}
					fOfferPending = false;
				}
				// Offers the projects reported while the wizard was open.
				offerMigration();
			}
		});
		final WizardDialog dialog = new WizardDialog(WidgetUtil.getShell(fWorkbench), wizard);
		dialog.create();
		wizard.setProjects(projects);
		dialog.open();
	}
}
