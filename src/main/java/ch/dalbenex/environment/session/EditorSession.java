/*
 * Lets several editors share one GUI write session through a use count and routes all write jobs
 * through that session. incrementUseCount adds a user, and each dispose removes one on the display
 * thread. Only the last dispose discards uncommitted changes, and only on a still-valid session,
 * before disposing the wrapped session. Write jobs without an explicit edit context use the
 * session's own context.
 */
package ch.dalbenex.environment.session;

import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.core.undo.IUndoRedoParticipant;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.ui.widget.util.WidgetUtil;
import ch.dalbenex.util.Assert;

import org.eclipse.swt.widgets.Display;

/**
 * Read/write session used for editors. Write jobs are delegated to the contained {@link IGuiWriteSession}.
 */
public class EditorSession extends AbstractDelegatingSession implements IEditorSession {

	private final IGuiWriteSession fGuiWriteSession;
	private final Display fDisplay;

	/**
	 * Starts at 1 for the creator; each incrementUseCount must be matched by exactly one dispose.
	 */
	private int fUseCount = 1;

	public EditorSession(final IGuiWriteSession guiWriteSession) {
		this(guiWriteSession, WidgetUtil.getDefaultDisplay());
	}

	public EditorSession(final IGuiWriteSession guiWriteSession, final Display display) {
		super(guiWriteSession);
		fDisplay = display;
		fGuiWriteSession = guiWriteSession;
	}

	@Override
	public <T> T execute(final WriteJob<T> job) {
		// Defaults to the session's edit context with no undo merging.
		return execute(job, getEditContext());
	}

	@Override
	public <T> T execute(final WriteJob<T> job, final boolean merge) {
		return execute(job, getEditContext(), merge, IUndoRedoParticipant.DUMMY);
	}

	@Override
	public void dispose() {
		// the session is discarded and disposed only when the last user releases it
		WidgetUtil.displayExecAsync(fDisplay, new Runnable() {
			@Override
			public void run() {
				Assert.assertTrue("Negative UseCount!", fUseCount > 0);
				--fUseCount;
				if (fUseCount != 0) {
					return;
				}
				// Discards only a valid session; a discard failure is logged so that disposal
				// still happens.
				if (fSession.isValid()) {
					try {
						discard();
					} catch (final ResourcePoolException e) {
						Assert.logError(e);
					}
				}
				// Calls the inherited dispose, which disposes the wrapped session.
				EditorSession.super.dispose();
			}
		});
	}

	public void incrementUseCount() {
		++fUseCount;
	}

	@Override
	public <T> T executeAndSave(final WriteJob<T> job) {
		// Goes straight to the GUI session without the wrapping job that the execute overloads
		// add.
		return fGuiWriteSession.executeAndSave(job);
	}

	@Override
	public <T> T execute(final WriteJob<T> job, final IEditContext context) {
		return execute(job, context, false, IUndoRedoParticipant.DUMMY);
	}

	@Override
	public <T> T execute(final WriteJob<T> job, final IEditContext editContext, final boolean mergeUndoHistory, final IUndoRedoParticipant undoRedoListener) {
		// The outer job runs under the session's edit context with the caller's undo participant.
		// Inside it, the caller's job runs with the given edit context and a dummy participant, so
		// only the outer level informs the caller's participant.
		return fGuiWriteSession.execute(new WriteJob<T>(job.getName()) {

			@Override
			protected T doExecuteOn(final IModifiable modifiable) {
				return fGuiWriteSession.execute(job, editContext, mergeUndoHistory, IUndoRedoParticipant.DUMMY);
			}
		}, getEditContext(), mergeUndoHistory, undoRedoListener);
	}
}
