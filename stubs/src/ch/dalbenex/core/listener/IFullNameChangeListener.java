/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears of full name changes. */
package ch.dalbenex.core.listener;

import ch.dalbenex.core.PackagedResource;

public interface IFullNameChangeListener {

	/** The full name (namespace and simple name) of the resource changed. */
	void notifyFullNameChanged(PackagedResource resource);
}
