/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a session that also writes. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.classloader.IClassChangeListener;
import ch.dalbenex.core.index.IIndex;
import ch.dalbenex.core.index.IIndexChange;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.listener.IAddRemoveListener;
import ch.dalbenex.core.listener.IChangeListener;
import ch.dalbenex.core.resourcepool.IEditContextListener;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;
import ch.dalbenex.core.resourcestore.IFinishCallback;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.core.undo.IUndoRedoParticipant;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.run.IJoinable;

import javax.annotation.CheckForNull;

/**
 * A write session of one edit context: runs write jobs as transactions (registered for undo), keeps track of unsaved
 * changes and saves or discards them.
 */
public interface IWriteSession extends IReadSession {

	IListenerHandle addDisposeListener(IDisposalListener listener);

	IListenerHandle addClassChangeListener(IClassChangeListener listener);

	/** Hears of every added, removed and modified statement. */
	IListenerHandle addChangeListener(IChangeListener listener);

	/** Hears of statements with the object being added or removed. */
	IListenerHandle addObjectListener(INode object, IAddRemoveListener listener);

	/** Hears of added, removed and modified statements with the subject. */
	IListenerHandle addSubjectListener(INode subject, IChangeListener listener);

	IListenerHandle addEditContextListener(IEditContextListener listener);

	/** Runs the write job in the edit context of this session and saves afterwards. */
	@CheckForNull
	<T> T executeAndSave(WriteJob<T> job) throws ResourcePoolException;

	@CheckForNull
	<T> T execute(WriteJob<T> job, IEditContext editContext) throws ResourcePoolException;

	/**
	 * @param mergeUndoHistory
	 *           true to merge the change into the last undo operation of the edit context
	 * @param undoRedoParticipant
	 *           hears when the change is undone or redone
	 */
	@CheckForNull
	<T> T execute(WriteJob<T> job, IEditContext editContext, boolean mergeUndoHistory,
			IUndoRedoParticipant undoRedoParticipant) throws ResourcePoolException;

	<C extends IIndexChange> void updateIndex(IIndex<C> index, C change);

	/** @return true if the edit context has unsaved changes */
	boolean hasChanges();

	/** Saves the unsaved changes of the edit context and waits for it. */
	void save() throws ResourcePoolException;

	/** Saves the unsaved changes of the edit context; the callback hears the end. */
	IJoinable save(IFinishCallback callback) throws ResourcePoolException;

	/** Throws the unsaved changes of the edit context away. */
	void discard() throws ResourcePoolException;

	IEditContext getEditContext();

	void dispose();

	boolean isValid();

	boolean isDisposed();
}
