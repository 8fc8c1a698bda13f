/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.listener;

import java.util.Arrays;
import java.util.List;

/**
 * Removes several registrations at once.
 */
public class CompoundListenerHandle implements IListenerHandle {

	private final List<IListenerHandle> fHandles;

	public CompoundListenerHandle(IListenerHandle... handles) {
		fHandles = Arrays.asList(handles.clone());
	}

	@Override
	public void remove() {
		for (IListenerHandle handle : fHandles) {
			handle.remove();
		}
	}
}
