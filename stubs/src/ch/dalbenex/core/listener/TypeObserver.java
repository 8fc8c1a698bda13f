/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: reports resources whose types changed. */
package ch.dalbenex.core.listener;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.patch.IStatementPosition;
import ch.dalbenex.core.session.IReadSession;
import ch.dalbenex.core.set.NodeSet;
import ch.dalbenex.util.listener.CompoundListenerHandle;
import ch.dalbenex.util.listener.IListenerHandle;

/**
 * Collects the subjects of the {@link CorePackage#Resource_typeOf} statements added, removed or modified in a
 * transaction and tells the listener at the end of the transaction.
 */
public final class TypeObserver {

	private TypeObserver() {
		// static only
	}

	public static IListenerHandle create(IReadSession session, final ITypeListener listener) {
		final NodeSet[] changed = { new NodeSet() };
		final IListenerHandle predicateHandle = session.addPredicateListener(CorePackage.Resource_typeOf, new IChangeListener() {

			@Override
			public void added(Statement statement, IStatementPosition position, IReadJobExecutor preExecutor) {
				changed[0].add(statement.subject());
			}

			@Override
			public void removed(Statement statement, IStatementPosition position, IReadJobExecutor preExecutor) {
				changed[0].add(statement.subject());
			}

			@Override
			public void modified(Statement oldStatement, Statement newStatement, IReadJobExecutor preExecutor) {
				changed[0].add(oldStatement.subject());
				changed[0].add(newStatement.subject());
			}
		});
		final IListenerHandle transactionHandle = session.addTransactionListener(new ITransactionListener() {

			@Override
			public void transactionBegin() {
				// collected until the end
			}

			@Override
			public void transactionEnd() {
				final NodeSet resources = changed[0];
				if (resources.isEmpty()) {
					return;
				}
				changed[0] = new NodeSet();
				listener.typeChanged(resources);
			}
		});
		return new CompoundListenerHandle(predicateHandle, transactionHandle);
	}
}
