/*
 * Runs IRunnableWithProgress tasks on an executor while showing their progress through a
 * user-visible Eclipse Job. Each run creates a BackgroundProgressMonitor, maps it to the runnable,
 * and schedules a Job; until that Job starts, monitor calls are recorded, then replayed onto the
 * Job's own monitor, after which calls are forwarded directly. The Job stays alive waiting on a
 * latch until the runnable ends and the monitor is disposed, which sends done, releases the latch
 * and cancels the Job.
 */
package ch.dalbenex.environment.util;

import ch.dalbenex.util.Assert;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class VisibleBackgroundTaskExecutor {

	public static final VisibleBackgroundTaskExecutor DEFAULT = new VisibleBackgroundTaskExecutor();

	/**
	 * One deferred monitor call, applied later to the real monitor.
	 */
	interface IProgressMonitorCommand {
		void execute(IProgressMonitor monitor);
	}

	// Records monitor calls until the job's own monitor is available, then replays them onto it.
	static final class RecordingProgressMonitor implements IProgressMonitor {
		private RecordingProgressMonitor() {
		}

		/**
		 * Calls are kept in arrival order, so replay reproduces the same sequence on the target.
		 */
		private final List<IProgressMonitorCommand> fCommands = new ArrayList<IProgressMonitorCommand>();
		private boolean fCanceled;

		public void beginTask(final String name, final int totalWork) {
			fCommands.add(new IProgressMonitorCommand() {
				public void execute(IProgressMonitor monitor) {
					monitor.beginTask(name, totalWork);
				}
			});
		}

		public void done() {
			fCommands.add(new IProgressMonitorCommand() {
				public void execute(IProgressMonitor monitor) {
					monitor.done();
				}
			});
		}

		public void internalWorked(final double work) {
			fCommands.add(new IProgressMonitorCommand() {
				public void execute(IProgressMonitor monitor) {
					monitor.internalWorked(work);
				}
			});
		}

		public boolean isCanceled() {
			return fCanceled;
		}

		public void setCanceled(final boolean value) {
			// The local flag is sticky: after true, setCanceled(false) leaves isCanceled true,
			// though the false call is still recorded and replayed.
			fCanceled = fCanceled || value;
			fCommands.add(new IProgressMonitorCommand() {
				public void execute(IProgressMonitor monitor) {
					monitor.setCanceled(value);
				}
			});
		}

		public void setTaskName(final String name) {
			fCommands.add(new IProgressMonitorCommand() {
				public void execute(IProgressMonitor monitor) {
					monitor.setTaskName(name);
				}
			});
		}

		public void subTask(final String name) {
			fCommands.add(new IProgressMonitorCommand() {
				public void execute(IProgressMonitor monitor) {
					monitor.subTask(name);
				}
			});
		}

		public void worked(final int work) {
			fCommands.add(new IProgressMonitorCommand() {
				public void execute(IProgressMonitor monitor) {
					monitor.worked(work);
				}
			});
		}

		/**
		 * Replays every recorded call onto the target, then empties the list so no call is
		 * replayed twice.
		 */
		public void transfer(IProgressMonitor target) {
			for (IProgressMonitorCommand command : fCommands) {
				command.execute(target);
			}

			fCommands.clear();
		}

	};

	private final class BackgroundProgressMonitor implements IProgressMonitor {
		private final Job fJob;
		private final CountDownLatch fDoneLatch = new CountDownLatch(1);
		/**
		 * Starts as a recorder because the runnable may report progress before the Job runs;
		 * replaced by the Job's monitor during the transfer.
		 */
		private IProgressMonitor fMonitor = new RecordingProgressMonitor();

		public BackgroundProgressMonitor(String jobName) {
			fJob = new Job(jobName) {
				public IStatus run(IProgressMonitor monitor) {
					// Locks the same object as the synchronized forwarding methods, so no call can
					// land in the recorder between replay and the swap and be lost.
					synchronized (BackgroundProgressMonitor.this) {
						((RecordingProgressMonitor) fMonitor).transfer(monitor);
						fMonitor = monitor;
					}
					try {
						// Holds the Job open until dispose counts down; an interrupt ends it with
						// cancel status instead.
						fDoneLatch.await();
					} catch (InterruptedException e) {
						return Status.CANCEL_STATUS;
					}
					// A cancel requested through the monitor makes the Job finish with cancel
					// status rather than OK.
					return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
				}
			};
			// Marks the Job as user-initiated, so the platform presents its progress to the user.
			fJob.setUser(true);
			fJob.schedule();
		}

		/**
		 * done is sent before the latch is released so the final call still reaches the monitor;
		 * the cancel only follows.
		 */
		public void dispose() {
			done();
			fDoneLatch.countDown();
			fJob.cancel();
		}

		public synchronized void beginTask(String name, int totalWork) {
			fMonitor.beginTask(name, totalWork);
		}

		public synchronized void done() {
			fMonitor.done();
		}

		public synchronized void internalWorked(double work) {
			fMonitor.internalWorked(work);
		}

		public synchronized boolean isCanceled() {
			return fMonitor.isCanceled();
		}

		public synchronized void setCanceled(boolean value) {
			fMonitor.setCanceled(value);
		}

		public synchronized void setTaskName(String name) {
			fMonitor.setTaskName(name);
		}

		public synchronized void subTask(String name) {
			fMonitor.subTask(name);
		}

		public synchronized void worked(int work) {
			fMonitor.worked(work);
		}
	}

	/**
	 * Lets the finally block of a run find and dispose the monitor created for that runnable.
	 */
	private final ConcurrentHashMap<IRunnableWithProgress, BackgroundProgressMonitor> fProgressMonitors = new ConcurrentHashMap<IRunnableWithProgress, BackgroundProgressMonitor>();

	public Future<?> run(String jobName, IRunnableWithProgress runnable) {
		// A single-thread pool per call; shutdown still lets the submitted task finish, and the
		// returned Future stays usable.
		final ExecutorService service = Executors.newFixedThreadPool(1);
		try {
			return run(service, jobName, runnable);
		} finally {
			service.shutdown();
		}
	}

	public Future<?> run(ExecutorService service, final String jobName, final IRunnableWithProgress runnable) {
		return service.submit(new Runnable() {
			public void run() {
				// Created on the executor thread, so the Job is scheduled only when the task
				// actually starts running.
				IProgressMonitor progressMonitor = createProgressMonitor(jobName, runnable);
				try {
					runnable.run(progressMonitor);
				} catch (InvocationTargetException e) {
					// Failures are logged, not rethrown, so the Future completes normally even
					// when the runnable fails.
					Assert.logError(e);
				} catch (InterruptedException e) {
					Assert.logError(e);
				} finally {
					disposeProgressMonitor(runnable);
				}
			}
		});
	}

	private IProgressMonitor createProgressMonitor(String jobName, IRunnableWithProgress runnable) {
		BackgroundProgressMonitor progressMonitor = new BackgroundProgressMonitor(jobName);
		fProgressMonitors.put(runnable, progressMonitor);
		return progressMonitor;
	}

	private void disposeProgressMonitor(IRunnableWithProgress runnable) {
		BackgroundProgressMonitor progressMonitor = fProgressMonitors.remove(runnable);
		progressMonitor.dispose();
	}

}
