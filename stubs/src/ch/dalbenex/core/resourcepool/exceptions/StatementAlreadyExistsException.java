/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a statement id is taken. */
package ch.dalbenex.core.resourcepool.exceptions;

import ch.dalbenex.core.Statement;

/** A statement was added whose id is already taken in its package. */
public class StatementAlreadyExistsException extends ResourcePoolException {

	private static final long serialVersionUID = 1L;

	public StatementAlreadyExistsException(Statement statement) {
		super("Statement already exists: " + statement);
	}
}
