/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears of type changes. */
package ch.dalbenex.core.listener;

import ch.dalbenex.core.set.INodeSet;

public interface ITypeListener {

	/** The types of the resources changed. */
	void typeChanged(INodeSet resources);
}
