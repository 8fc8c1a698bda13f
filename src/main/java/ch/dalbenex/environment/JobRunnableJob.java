/*
 * Adapts an IJobRunnable to an Eclipse Job. The job's name comes from the constructor, and run
 * forwards the progress monitor and returns the runnable's status.
 */
package ch.dalbenex.environment;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.IJobRunnable;

class JobRunnableJob extends Job {
	private final IJobRunnable runnable;

	JobRunnableJob(String name, IJobRunnable runnable) {
		super(name);
		this.runnable=runnable;
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		return runnable.run(monitor);
	}
}
