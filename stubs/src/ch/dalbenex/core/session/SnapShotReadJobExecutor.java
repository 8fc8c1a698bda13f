/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: runs read jobs on one fixed snapshot. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.ReadJobCheckForNull;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;

import javax.annotation.CheckForNull;

/**
 * Every job runs on the same snapshot.
 */
public class SnapShotReadJobExecutor implements IReadJobExecutor {

	private final IImmutableResourcePool fSnapshot;

	/**
	 * @throws UnknownScopeException
	 *             if the session context names a scope the snapshot does not hold
	 */
	public SnapShotReadJobExecutor(ISessionContext sessionContext, IImmutableResourcePool snapshot) throws UnknownScopeException {
		SessionChanges.checkScope(sessionContext, snapshot);
		fSnapshot = snapshot;
	}

	@Override
	public <T> T execute(ReadJobNonNull<T> job) {
		return job.executeOn(fSnapshot);
	}

	@Override
	@CheckForNull
	public <T> T execute(ReadJobCheckForNull<T> job) {
		return job.executeOn(fSnapshot);
	}
}
