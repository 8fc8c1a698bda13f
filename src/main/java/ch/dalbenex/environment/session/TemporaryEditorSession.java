package ch.dalbenex.environment.session;

import ch.dalbenex.core.job.WriteJob;

/**
 * An {@link IEditorSession} that is used for a short period time, e.g. while composite editing a job.
 *
 * Extends {@link TemporaryWriteSession}.
 */
public class TemporaryEditorSession extends TemporaryWriteSession implements IEditorSession {

	/**
	 * The editor session to delegate all request to.
	 */
	private final IEditorSession fDelegate;

	/**
	 * Creates a new {@link TemporaryEditorSession} for the specified <code>editorSession</code>
	 * <p/>
	 * The save method is enabled by default.
	 *
	 * @param delegate
	 *            The editor session to delegate all request to.
	 */
	public TemporaryEditorSession(final IEditorSession delegate) {
		this(delegate, true);
	}

	/**
	 * Creates a new {@link TemporaryEditorSession} for the specified <code>writeSession</code>.
	 *
	 * @param delegate
	 *            The editor session to delegate all request to.
	 * @param allowSave
	 *            Defines whether the save method is allowed to commit changes to the comment store or if it's skipped silently.
	 */
	public TemporaryEditorSession(final IEditorSession delegate, final boolean allowSave) {
		// Both fields hold the same object. The superclass keeps it as IWriteSession, and this
		// field keeps the IEditorSession type needed for the execute overloads below.
		super(delegate, allowSave);
		fDelegate = delegate;
	}

	@Override
	public <T> T execute(final WriteJob<T> job) {
		// This goes straight to the delegate, so allowSave has no effect here; only save() checks
		// it.
		return fDelegate.execute(job);
	}

	@Override
	public <T> T execute(final WriteJob<T> job, final boolean mergeUndoHistory) {
		return fDelegate.execute(job, mergeUndoHistory);
	}
}
