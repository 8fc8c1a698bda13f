/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: edit context helpers. */
package ch.dalbenex.core.undo;

import ch.dalbenex.core.session.GlobalSessionContext;
import ch.dalbenex.core.session.ISessionContext;
import ch.dalbenex.core.session.ScopeSessionContext;

public final class EditContextUtil {

	private EditContextUtil() {
		// static only
	}

	/** @return the edit context that covers what the session context sees */
	public static IEditContext toEditContext(ISessionContext sessionContext) {
		if (sessionContext instanceof ScopeSessionContext) {
			return new ScopeEditContext(((ScopeSessionContext) sessionContext).getScope());
		}
		if (sessionContext instanceof GlobalSessionContext) {
			return GlobalEditContext.DEFAULT;
		}
		throw new IllegalArgumentException("Unknown session context: " + sessionContext);
	}
}
