/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears of ownership changes. */
package ch.dalbenex.core.listener;

import ch.dalbenex.core.Statement;

/** Hears of OWN statements being added or removed. */
public interface IOwnershipListener {

	void ownStatementAdded(Statement statement);

	void ownStatementRemoved(Statement statement);
}
