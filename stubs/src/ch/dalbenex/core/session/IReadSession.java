/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a session that reads and listens. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.dependency.IDependencyCollector;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.ReadJobCheckForNull;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.listener.IChangeListener;
import ch.dalbenex.core.listener.IOwnershipListener;
import ch.dalbenex.core.listener.IPatchUpdateListener;
import ch.dalbenex.core.listener.IResourceListener;
import ch.dalbenex.core.listener.IStructureListener;
import ch.dalbenex.core.listener.ITransactionListener;
import ch.dalbenex.util.listener.IListenerHandle;

import javax.annotation.CheckForNull;

/**
 * A read session: runs read jobs on the state the session has seen last, and tells its listeners about every committed
 * transaction (on the session's thread).
 */
public interface IReadSession extends IReadJobExecutor {

	/** Runs the job; the collector hears when data the job read change. */
	@CheckForNull
	<T> T execute(ReadJobCheckForNull<T> job, IDependencyCollector dependencyCollector);

	/** Runs the job; the collector hears when data the job read change. */
	<T> T execute(ReadJobNonNull<T> job, IDependencyCollector dependencyCollector);

	IListenerHandle addResourceListener(IResourceListener listener);

	IListenerHandle addOwnershipListener(IOwnershipListener listener);

	IListenerHandle addPatchUpdateListener(IPatchUpdateListener listener);

	/** Hears of added, removed and modified statements with the predicate. */
	IListenerHandle addPredicateListener(INode predicate, IChangeListener listener);

	IListenerHandle addTransactionListener(ITransactionListener listener);

	IListenerHandle addStructureListener(IStructureListener listener);
}
