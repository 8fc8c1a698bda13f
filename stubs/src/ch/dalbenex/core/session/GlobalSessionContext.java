/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the session context of the whole pool. */
package ch.dalbenex.core.session;

/** The whole pool. */
public final class GlobalSessionContext implements ISessionContext {

	public static final GlobalSessionContext DEFAULT = new GlobalSessionContext();

	private GlobalSessionContext() {
		// singleton
	}

	@Override
	public String toString() {
		return "global";
	}
}
