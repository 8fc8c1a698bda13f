/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the live model database. */
package ch.dalbenex.core.resourcepool;

import ch.dalbenex.core.classloader.IClassProviderObserver;
import ch.dalbenex.core.index.IIndex;
import ch.dalbenex.core.index.IIndexChange;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.lock.ILock;
import ch.dalbenex.core.notification.INotificationListener;
import ch.dalbenex.core.notification.IResourcePoolNotification;
import ch.dalbenex.core.patch.ISimplePatchVisitor;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.util.listener.IListenerHandle;

import javax.annotation.CheckForNull;

/**
 * The live model database of all scopes. Reads go to immutable snapshots ({@link #getCurrentSnapshot()}); every change
 * is a transaction that applies a patch and makes a new snapshot. Each transaction is announced to the notification
 * listeners: NotifyTransactionBegin, then NotifyTransactionSucceeded (with the patch) or NotifyTransactionFailed;
 * adding and removing scopes are announced by NotifyScopeCreated/NotifyScopeDisposed and NotifyStructureChange.
 */
public interface IModifiableResourcePool extends IResourcePool {

	/**
	 * Blocks transactions until the lock is released, so that a snapshot and a listener registration fit together.
	 * 
	 * @return the lock; release it in a finally block
	 */
	ILock acquireReadLock();

	/** Registers a listener for all notifications of the pool, given in order on the committing thread. */
	IListenerHandle addNotificationListener(INotificationListener<IResourcePoolNotification> listener);

	/**
	 * Adds the scope with its initial contents (the patch the contents give to the visitor).
	 * 
	 * @param isInitialization
	 *           true while the workspace is loaded for the first time
	 */
	void addScope(IResourceScope scope, IClassProviderObserver classProviderObserver, IInitialContents initialContents,
			boolean isInitialization) throws ResourcePoolException;

	/** Removes the scope and all its packages. */
	void removeScope(IResourceScope scope) throws UnknownScopeException;

	/** @return the snapshot of the last committed state */
	IImmutableResourcePool getCurrentSnapshot();

	/** @return the transaction running now, or null */
	@CheckForNull
	ITransactionContext getCurrentTransactionContextOrNull();

	/**
	 * Runs the write job as one transaction (nested calls on the given modifiable join it).
	 * 
	 * @param editContext
	 *           the edit context the change belongs to
	 * @param changes
	 *           receives the elementary changes of the committed transaction, in order (e.g. a CompositePatch for
	 *           undo); may be null
	 * @return the result of the job
	 * @throws ResourcePoolException
	 *            if the job or a change fails; nothing is changed then
	 */
	@CheckForNull
	<T> T executeTransaction(WriteJob<T> job, IEditContext editContext, @CheckForNull ISimplePatchVisitor changes)
			throws ResourcePoolException;

	/** Replaces the index registered under its index interface and announces the change in a transaction. */
	<C extends IIndexChange> void updateIndex(IIndex<C> index, C change);
}
