/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears of statement changes. */
package ch.dalbenex.core.listener;

import ch.dalbenex.core.Statement;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.patch.IStatementPosition;

/**
 * Hears of statement changes of committed transactions. The executor reads the state before the transaction.
 */
public interface IChangeListener {

	void added(Statement statement, IStatementPosition position, IReadJobExecutor preExecutor);

	void removed(Statement statement, IStatementPosition position, IReadJobExecutor preExecutor);

	void modified(Statement oldStatement, Statement newStatement, IReadJobExecutor preExecutor);
}
