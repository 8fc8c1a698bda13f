package ch.dalbenex.environment.session;

import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.session.IWriteSession;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.core.undo.IUndoRedoParticipant;

/**
 * An {@link IWriteSession} that is used for a short period time, e.g. while composite editing a job.
 */
public class TemporaryWriteSession extends AbstractDelegatingSession {

	/**
	 * Defines whether the save method is allowed to commit changes to the comment store or if it's skipped silently.
	 */
	private final boolean fAllowSave;

	/**
	 * The write session to delegate requests to.
	 */
	private final IWriteSession fDelegate;

	/**
	 * Creates a new {@link TemporaryWriteSession} for the specified <code>writeSession</code>
	 * <p/>
	 * The save method is enabled by default.
	 *
	 * @param writeSession
	 *            The write session to delegate all requests to.
	 */
	public TemporaryWriteSession(final IWriteSession writeSession) {
		this(writeSession, true);
	}

	/**
	 * Creates a new {@link TemporaryWriteSession} for the specified <code>writeSession</code>.
	 *
	 * @param delegate
	 *            The write session to delegate all requests to.
	 * @param allowSave
	 *            Defines whether the save method is allowed to commit changes to the comment store or if it's skipped silently.
	 */
	public TemporaryWriteSession(final IWriteSession delegate, final boolean allowSave) {
		super(delegate);
		fAllowSave = allowSave;
		fDelegate = delegate;
	}

	@Override
	public <T> T executeAndSave(final WriteJob<T> job) {
		// The job runs on the delegate in this session's edit context. Nothing here calls save, so
		// the allowSave flag is not consulted.
		return fDelegate.execute(job, getEditContext());
	}

	@Override
	public <T> T execute(final WriteJob<T> writeJob, final IEditContext editContext) {
		return fDelegate.execute(writeJob, editContext);
	}

	@Override
	public <T> T execute(final WriteJob<T> job, final IEditContext editContext, final boolean mergeUndoHistory, final IUndoRedoParticipant undoRedoListener) {
		return fDelegate.execute(job, editContext, mergeUndoHistory, undoRedoListener);
	}

	@Override
	public void save() {
		// When saving is disabled, the call returns without any error or notice.
		if (fAllowSave) {
			super.save();
		}
	}

	/**
	 * The delegate is not disposed; its owner must dispose it separately.
	 */
	@Override
	public void dispose() {
		// Nothing to do
	}
}
