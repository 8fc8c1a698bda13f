/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears of a session's disposal. */
package ch.dalbenex.core.session;

public interface IDisposalListener {

	/** The session is about to be disposed. */
	void beforeDispose();
}
