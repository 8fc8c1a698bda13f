/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the scope of a transaction and its undo. */
package ch.dalbenex.core.undo;

import ch.dalbenex.core.session.ISessionContext;

/**
 * What a write session may change, and the unit of undo and of unsaved changes: everything
 * ({@link GlobalEditContext}), one scope ({@link ScopeEditContext}) or one root resource ({@link RootResourceEditContext}).
 * A value (map key).
 */
public interface IEditContext {

	<R> R accept(IEditContextVisitor<R> visitor);

	/** @return the part of the pool a read session of this edit context sees */
	ISessionContext getSessionContext();
}
