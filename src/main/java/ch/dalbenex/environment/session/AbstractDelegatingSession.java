/*
 * Wraps another write session and forwards every interface method to it unchanged. That covers
 * listener registration, read-job execution, index updates, saving, discarding, validity checks
 * and disposal. Return values, listener handles and exceptions come straight from the wrapped
 * session. Subclasses override only the methods whose behaviour they change, as EditorSession does
 * with dispose. They reach the wrapped session through the protected field, which lets them bypass
 * their own overrides.
 */
package ch.dalbenex.environment.session;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.classloader.IClassChangeListener;
import ch.dalbenex.core.dependency.IDependencyCollector;
import ch.dalbenex.core.index.IIndex;
import ch.dalbenex.core.index.IIndexChange;
import ch.dalbenex.core.job.ReadJobCheckForNull;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.listener.IAddRemoveListener;
import ch.dalbenex.core.listener.IChangeListener;
import ch.dalbenex.core.listener.IOwnershipListener;
import ch.dalbenex.core.listener.IPatchUpdateListener;
import ch.dalbenex.core.listener.IResourceListener;
import ch.dalbenex.core.listener.IStructureListener;
import ch.dalbenex.core.listener.ITransactionListener;
import ch.dalbenex.core.resourcepool.IEditContextListener;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;
import ch.dalbenex.core.resourcestore.IFinishCallback;
import ch.dalbenex.core.session.IDisposalListener;
import ch.dalbenex.core.session.IWriteSession;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.run.IJoinable;

import javax.annotation.CheckForNull;

/**
 * This base class implements the {@link IWriteSession} interface, but delegates everything to a contained
 * {@link IWriteSession}. Extend this class if you want to implement parts of the {@link IWriteSession} interface
 * yourself.
 */
public abstract class AbstractDelegatingSession implements IWriteSession {

	/**
	 * Never null after construction, because the constructor asserts it.
	 */
	protected final IWriteSession fSession;

	protected AbstractDelegatingSession(final IWriteSession session) {
		Assert.assertNotNull(session);
		this.fSession = session;
	}

	@Override
	public IListenerHandle addDisposeListener(final IDisposalListener listener) {
		// The handle comes from the wrapped session, so removing the listener through it acts on
		// that session.
		return fSession.addDisposeListener(listener);
	}

	@Override
	public IListenerHandle addClassChangeListener(final IClassChangeListener listener) {
		return fSession.addClassChangeListener(listener);
	}

	@Override
	public IListenerHandle addChangeListener(final IChangeListener listener) {
		return fSession.addChangeListener(listener);
	}

	@Override
	public IListenerHandle addObjectListener(final INode object, final IAddRemoveListener listener) {
		return fSession.addObjectListener(object, listener);
	}

	@Override
	public IListenerHandle addPatchUpdateListener(final IPatchUpdateListener listener) {
		return fSession.addPatchUpdateListener(listener);
	}

	@Override
	public IListenerHandle addTransactionListener(final ITransactionListener listener) {
		return fSession.addTransactionListener(listener);
	}

	@Override
	public IListenerHandle addOwnershipListener(final IOwnershipListener listener) {
		return fSession.addOwnershipListener(listener);
	}

	@Override
	public IListenerHandle addPredicateListener(final INode predicate, final IChangeListener listener) {
		return fSession.addPredicateListener(predicate, listener);
	}

	@Override
	public IListenerHandle addResourceListener(final IResourceListener listener) {
		return fSession.addResourceListener(listener);
	}

	@Override
	public IListenerHandle addStructureListener(final IStructureListener listener) {
		return fSession.addStructureListener(listener);
	}

	@Override
	public IListenerHandle addSubjectListener(final INode subject, final IChangeListener listener) {
		return fSession.addSubjectListener(subject, listener);
	}

	@Override
	public IListenerHandle addEditContextListener(final IEditContextListener listener) {
		return fSession.addEditContextListener(listener);
	}

	@Override
	public void discard() throws ResourcePoolException {
		// ResourcePoolException from the wrapped session propagates to the caller.
		fSession.discard();
	}

	@Override
	@CheckForNull
	public <T> T execute(final ReadJobCheckForNull<T> job) {
		// Each of the four execute overloads forwards to the overload with the same job kind and,
		// where given, the same dependency collector.
		return fSession.execute(job);
	}

	@Override
	public <T> T execute(final ReadJobNonNull<T> job) {
		return fSession.execute(job);
	}

	@Override
	public <T> T execute(final ReadJobCheckForNull<T> job, final IDependencyCollector dependencyCollector) {
		// Passes the collector through so that dependencies recorded during the read belong to the
		// wrapped session.
		return fSession.execute(job, dependencyCollector);
	}

	@Override
	public <T> T execute(final ReadJobNonNull<T> job, final IDependencyCollector dependencyCollector) {
		return fSession.execute(job, dependencyCollector);
	}

	@Override
	public <C extends IIndexChange> void updateIndex(final IIndex<C> index, final C change) {
		// The change must match the index's change type, as the shared type parameter C requires.
		fSession.updateIndex(index, change);
	}

	@Override
	public boolean hasChanges() {
		return fSession.hasChanges();
	}

	@Override
	public void save() {
		// The plain save forwards directly; the callback variant returns the wrapped session's
		// joinable so the caller can wait for completion.
		fSession.save();
	}

	@Override
	public IJoinable save(final IFinishCallback callback) {
		return fSession.save(callback);
	}

	@Override
	public IEditContext getEditContext() {
		return fSession.getEditContext();
	}

	@Override
	public void dispose() {
		// Disposes the wrapped session at once; overrides that defer disposal must still end by
		// calling this.
		fSession.dispose();
	}

	@Override
	public boolean isValid() {
		// Validity and disposal state are read live from the wrapped session, so they reflect its
		// changes immediately.
		return fSession.isValid();
	}

	@Override
	public boolean isDisposed() {
		return fSession.isDisposed();
	}
}
