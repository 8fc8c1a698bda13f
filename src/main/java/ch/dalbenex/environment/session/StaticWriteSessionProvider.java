package ch.dalbenex.environment.session;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.session.IWriteSession;
import ch.dalbenex.core.session.IWriteSessionProvider;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.core.undo.IJobOperationHistory;

/**
 * A {@link IWriteSessionProvider} that returns always the same {@link IWriteSession} instance.
 *
 * @param <T>
 *            The type of the underlying {@link IWriteSession} instance.
 */
public class StaticWriteSessionProvider<T extends IWriteSession> implements IWriteSessionProvider<T> {

	/**
	 * The write session to provide.
	 */
	private final T fWriteSession;

	/**
	 * Creates a new instance.
	 *
	 * @param writeSession
	 *            The write session to provide.
	 */
	public StaticWriteSessionProvider(final T writeSession) {
		fWriteSession = writeSession;
	}

	/**
	 * Creates a new {@link StaticWriteSessionProvider} for the specified <code>writeSession</code>,
	 * wrapped in a {@link TemporaryWriteSession}.
	 *
	 * @param writeSession
	 *            The write session to delegate all requests to.
	 * @return Returns the new {@link StaticWriteSessionProvider} instance, never returns <code>null</code>.
	 */
	public static StaticWriteSessionProvider<IWriteSession> createTemporarySessionProvider(final IWriteSession writeSession) {
		// The wrapper's dispose does nothing, so disposing sessions from this provider leaves the
		// passed session open.
		return new StaticWriteSessionProvider<IWriteSession>(new TemporaryWriteSession(writeSession));
	}

	/**
	 * Every create method ignores its argument and returns the one session given to the
	 * constructor, so no UnknownScopeException is ever thrown here.
	 */
	public T createWriteSession(final IResourceScope scope) throws UnknownScopeException {
		return fWriteSession;
	}

	public T createWriteSession(final PackagedResource rootResource) throws UnknownScopeException {
		return fWriteSession;
	}

	@Override
	public T createWriteSession(final IEditContext editContext) throws UnknownScopeException {
		return fWriteSession;
	}

	public T createWriteSessionGlobal() {
		return fWriteSession;
	}

	@Override
	public IJobOperationHistory getJobOperationHistory() {
		// This provider has no job operation history, so callers must not ask it for one.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public IReadJobExecutor getReadJobExecutorGlobal() {
		// The session itself serves as the global read executor.
		return fWriteSession;
	}

	/**
	 * The session is not disposed here; whoever created it keeps ownership.
	 */
	public void dispose() {
		// Nothing to do
	}
}
