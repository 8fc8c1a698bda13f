/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: gives write sessions. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.core.undo.IJobOperationHistory;

public interface IWriteSessionProvider<T extends IWriteSession> {

	T createWriteSession(IEditContext editContext) throws UnknownScopeException;

	IJobOperationHistory getJobOperationHistory();

	IReadJobExecutor getReadJobExecutorGlobal();
}
