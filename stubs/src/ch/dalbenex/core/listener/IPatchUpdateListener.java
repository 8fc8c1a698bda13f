/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears the patch of each transaction. */
package ch.dalbenex.core.listener;

import ch.dalbenex.core.patch.IPatch;

public interface IPatchUpdateListener {

	/** Called once per committed transaction with its changes. */
	void patchUpdate(IPatch patch);
}
