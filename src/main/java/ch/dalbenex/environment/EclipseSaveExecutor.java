/*
 * Implements the save executor on top of an Eclipse execution service built from a name, a
 * priority and a number of parallel jobs. Execution and waiting are forwarded to that service.
 */
package ch.dalbenex.environment;

import ch.dalbenex.environment.executor.EclipseExecutionService;
import ch.dalbenex.util.run.IJoinable;

public class EclipseSaveExecutor implements EclipseResourceStore.ISaveExecutor {

	private final EclipseExecutionService fExecutionService;


	public EclipseSaveExecutor(final String name, final int priority,final int parallelJobs) {
		fExecutionService = new EclipseExecutionService(name, priority,parallelJobs);
	}
	
	public IJoinable execute(final Runnable command) {
		return fExecutionService.executeJoinable(command);
	}

		public void savePendingResourcesNow() {
	}
	
	public void awaitRunningJobsCompletion() throws InterruptedException {
		fExecutionService.awaitRunningJobsCompletion();
	}

}
