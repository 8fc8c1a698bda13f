/*
 * Runs migration for the projects the user ticks on its single page. performFinish migrates each
 * ticked project in a forked, non-cancelable operation, keeps going after a failure, and notifies
 * listeners of each success. dispose tells the listeners that the wizard closed. setProjects
 * forwards to the page, whose table exists only after the page controls have been created.
 */
package ch.dalbenex.environment.migration;

import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.listener.ListenerList;
import ch.dalbenex.util.migration.MigrationException;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class ProjectMigrationWizard extends Wizard implements IWorkbenchWizard {

	private final ListenerList<IMigrationListener> fMigrationListeners;

	private final ChooseProjectsPage fChooseProjectsPage;
	
	public ProjectMigrationWizard() {
		fMigrationListeners = new ListenerList<IMigrationListener>();
		fChooseProjectsPage = new ChooseProjectsPage();
	}
	
	@Override
	public boolean performFinish() {
		final List<IProject> projects = fChooseProjectsPage.getSelectedProjects();
		// Failures are collected per project in insertion order, so one failing project does not
		// stop the rest.
		final Map<IProject, MigrationException> failed = new LinkedHashMap<IProject, MigrationException>();
		try {
			// Fork true runs the loop in a separate thread, so listeners' migrated callbacks
			// arrive on that thread; cancelable false offers no cancel.
			getContainer().run(true, false, new IRunnableWithProgress() {
				
				@Override
				public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask("Migrating Projects", projects.size());
					for (final IProject project: projects) {
						try {
							migrate(project);
						} catch (final MigrationException e) {
							failed.put(project, e);
						}
						monitor.worked(1);
					}
					monitor.done();
				}
			});
			for (final MigrationException e: failed.values()) {
				Assert.logError(e);
			}
			// Returns false, which keeps the wizard open, when any project failed; e.g. with three
			// projects and the second failing, the first and third are migrated and notified, one
			// error is logged, and the result is false.
			return failed.isEmpty();
		} catch (final InvocationTargetException ite) {
			// An unchecked exception from the loop arrives wrapped; its cause is logged.
			final Throwable e = ite.getCause();
			Assert.logError(e);
			return false;
		} catch (final InterruptedException e) {
			Assert.logError(e);
			return false;
		}
	}
	
	private void migrate(final IProject project) throws MigrationException {
		final ProjectScope scope = new ProjectScope(project);
		MigrationUtil.migrate(scope);
		// Listeners hear only about projects whose migration completed without an exception.
		notifyMigrated(project);
	}
	
	private void notifyMigrated(final IProject project) {
		for (final IMigrationListener listener: fMigrationListeners) {
			listener.migrated(project);
		}
	}
	
	@Override
	public void dispose() {
		// Listeners are told before the superclass disposes the pages.
		notifyClosed();
		super.dispose();
	}
	
	private void notifyClosed() {
		for (final IMigrationListener listener: fMigrationListeners) {
			listener.wizardClosed();
		}
	}

	public void setProjects(final List<IProject> projects) {
		fChooseProjectsPage.updateProjects(projects);
	}
	
	@Override
	public void addPages() {
		super.addPages();
		addPage(fChooseProjectsPage);
	}
	
	@Override
	public void createPageControls(final Composite pageContainer) {
		super.createPageControls(pageContainer);
		// Fixed 500 by 600 shell size, applied once the page controls exist.
		getShell().setSize(500, 600);
	}

	@Override
	public void init(final IWorkbench workbench, final IStructuredSelection selection) {
		// do nothing
	}
	
	public IListenerHandle addMigrationListener(final IMigrationListener listener) {
		return fMigrationListeners.add(listener);
	}
}
