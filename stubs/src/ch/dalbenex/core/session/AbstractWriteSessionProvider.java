/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: base of the write session providers. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.undo.GlobalEditContext;

/**
 * Gives the write session of the global edit context through {@link #createWriteSession}.
 *
 * @param <S>
 *            type of the write sessions
 */
public abstract class AbstractWriteSessionProvider<S extends IWriteSession> implements IWriteSessionProvider<S> {

	public S createWriteSessionGlobal() {
		return createWriteSession(GlobalEditContext.DEFAULT);
	}
}
