/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: tells a listener that read data changed. */
package ch.dalbenex.core.dependency;

import ch.dalbenex.util.listener.IListenerHandle;

/**
 * Collects the dependencies of a read job; at their first change the listener hears {@code dependencyChanged()} once.
 */
public class DependencyCollector extends AbstractDependencyCollector {

	private final IDependencyListener fListener;

	public DependencyCollector(IDependencyListener listener) {
		fListener = listener;
	}

	/** @return the handle that stops watching the dependencies */
	public IListenerHandle getRemovalHandle() {
		return createRemovalHandle();
	}

	@Override
	protected void dependencyChanged() {
		fListener.dependencyChanged();
	}
}
