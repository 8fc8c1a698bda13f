package ch.dalbenex.environment.session;

import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.session.AbstractWriteSessionProvider;
import ch.dalbenex.core.session.IWriteSession;
import ch.dalbenex.core.session.IWriteSessionProvider;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.core.undo.IJobOperationHistory;

/**
 * An {@link IWriteSessionProvider} that wraps another {@link IWriteSessionProvider} and tracks one specific {@link IWriteSession} that is returned whenever the
 * edit context needs to be accessed.
 * 
 * @param <S>
 *        type of the write session
 */
public class SubWriteSessionProvider<S extends IWriteSession> extends AbstractWriteSessionProvider<S> {
	/**
	 * The other session provider to delegate all requests to.
	 */
	private final IWriteSessionProvider<? extends S> fBase;
	/**
	 * The write session to return when the edit context needs to be accessed.
	 */
	private final S fWriteSession;

	/**
	 * Creates a new {@link SubWriteSessionProvider}.
	 * 
	 * @param base
	 *        The other session provider to delegate all requests to.
	 * @param writeSession
	 *        The write session to return when the edit context needs to be
	 *        accessed.
	 */
	public SubWriteSessionProvider(final IWriteSessionProvider<? extends S> base, final S writeSession) {
		fBase = base;
		fWriteSession = writeSession;
	}

	/**
	 * The match uses equals against the session's current edit context, checked on every call. Any
	 * other context, including one the session no longer has, goes to the base provider.
	 */
	@Override
	public S createWriteSession(final IEditContext editContext) throws UnknownScopeException {
		// Return our write session if the edit context matches ..
		if (editContext.equals(fWriteSession.getEditContext())) {
			return fWriteSession;
		}

		// .. delegate others
		return fBase.createWriteSession(editContext);
	}

	@Override
	public IJobOperationHistory getJobOperationHistory() {
		// History and read executor always come from the base, even for requests that match the
		// tracked session.
		return fBase.getJobOperationHistory();
	}

	@Override
	public IReadJobExecutor getReadJobExecutorGlobal() {
		return fBase.getReadJobExecutorGlobal();
	}

	/**
	 * Neither the base provider nor the tracked session is disposed here; their owners stay
	 * responsible.
	 */
	public void dispose() {
	}

	/**
	 * Creates a new {@link SubWriteSessionProvider}.
	 * @param base The base session provider to delegate all requests to.
	 * @param writeSession The write session to return when the edit context needs to be accessed.
	 * @return Returns the new {@link SubWriteSessionProvider}, never returns <code>null</code>.
	 */
	public static <S extends IWriteSession> IWriteSessionProvider<S> create(IWriteSessionProvider<? extends S> base, S writeSession) {
		// The result is typed as the interface, so callers cannot rely on the concrete class.
		return new SubWriteSessionProvider<>(base, writeSession);
	}
}
