package ch.dalbenex.environment.executor;

import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.util.run.IJoinable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import net.jcip.annotations.ThreadSafe;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.jobs.JobGroup;

/**
 * Runs {@link Runnable}s as Eclipse {@link Job}s, at most a given number of them at the same time.
 */
@ThreadSafe
public class EclipseExecutionService {

	/**
	 * The name of every job scheduled; also used in the error status of a failed runnable.
	 */
	private final String fJobName;

	private final int fJobPriority;

	private final JobGroup fJobGroup;

	/**
	 * The executions whose job is not done yet; guarded by itself
	 */
	private final Set<Execution> fRunningExecutions = new LinkedHashSet<Execution>();

	/**
	 * @param jobName the name of the jobs
	 * @param jobPriority the priority of the jobs, e.g. {@link Job#SHORT}
	 * @param parallelJobs how many jobs may run at the same time
	 */
	public EclipseExecutionService(String jobName, int jobPriority, int parallelJobs) {
		fJobName = jobName;
		fJobPriority = jobPriority;
		// At most parallelJobs jobs of the group run at once; the others wait their turn. The seed
		// count is 0, as jobs join the group one by one.
		fJobGroup = new JobGroup(jobName, parallelJobs, 0) {

			@Override
			protected boolean shouldCancel(IStatus lastCompletedJobResult, int numberOfFailedJobs,
					int numberOfCanceledJobs) {
				// the executions are independent: a failed one does not stop the others
				return false;
			}
		};
	}

	/**
	 * Schedules the runnable as a job.
	 *
	 * @return a joinable that waits until the job is done (run or cancelled)
	 */
	public IJoinable executeJoinable(final Runnable runnable) {
		final Execution execution = new Execution();
		final Job job = new Job(fJobName) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					runnable.run();
					return Status.OK_STATUS;
				}
				catch (RuntimeException e) {
					// Only RuntimeExceptions become an ERROR status; the other jobs of the group
					// go on, as shouldCancel always answers false.
					return new Status(IStatus.ERROR, EnvironmentPlugin.PLUGIN_ID, fJobName + " failed", e); //$NON-NLS-1$
				}
			}
		};
		job.setPriority(fJobPriority);
		job.setJobGroup(fJobGroup);
		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				synchronized (fRunningExecutions) {
					fRunningExecutions.remove(execution);
				}
				execution.done();
			}
		});
		// Registered before scheduling: were it added after schedule(), a quick job could finish
		// and remove it first, leaving an entry that is never removed.
		synchronized (fRunningExecutions) {
			fRunningExecutions.add(execution);
		}
		job.schedule();
		return execution;
	}

	/**
	 * Waits until the jobs scheduled so far are done.
	 */
	public void awaitRunningJobsCompletion() throws InterruptedException {
		final List<Execution> executions;
		synchronized (fRunningExecutions) {
			// Copied under the lock and awaited outside it, so done listeners can take the lock
			// meanwhile. Jobs scheduled after the copy are not waited for.
			executions = new ArrayList<Execution>(fRunningExecutions);
		}
		for (final Execution execution : executions) {
			execution.await();
		}
	}

	private static final class Execution implements IJoinable {

		private final CountDownLatch fDone = new CountDownLatch(1);

		void done() {
			fDone.countDown();
		}

		void await() throws InterruptedException {
			fDone.await();
		}

		@Override
		public void join() {
			// Waits through interrupts and sets the interrupt flag again once done, so join()
			// never throws and the interrupt is not lost.
			boolean interrupted = false;
			while (true) {
				try {
					fDone.await();
					break;
				}
				catch (InterruptedException e) {
					interrupted = true;
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
