/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears of name changes. */
package ch.dalbenex.core.listener;

import ch.dalbenex.core.index.ResourceNameIndexChange;

public interface INameChangeListener {

	/** The name index changed as described. */
	void namesChanged(ResourceNameIndexChange change);
}
