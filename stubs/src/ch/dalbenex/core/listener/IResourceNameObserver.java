/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: announces name changes. */
package ch.dalbenex.core.listener;

import ch.dalbenex.util.listener.IListenerHandle;

/** Announces changes of the resource names (on the UI thread). */
public interface IResourceNameObserver {

	IListenerHandle addNameChangeListener(INameChangeListener listener);
}
