/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: common part of the dependency collectors. */
package ch.dalbenex.core.dependency;

import ch.dalbenex.util.listener.IListenerHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects dependencies until {@link #close(IDependencyFactory)}, then watches them: at the first change of one of
 * them it stops watching and calls {@link #dependencyChanged()} once.
 */
abstract class AbstractDependencyCollector implements IDependencyCollector {

	private final List<IDependency> fDependencies = new ArrayList<IDependency>();

	private final List<IListenerHandle> fHandles = new ArrayList<IListenerHandle>();

	private boolean fClosed = false;

	private boolean fChanged = false;

	private boolean fStopped = false;

	private final Runnable fOnChange = new Runnable() {
		@Override
		public void run() {
			changed();
		}
	};

	@Override
	public void add(IDependency dependency) {
		boolean watchNow;
		synchronized (this) {
			if (fStopped || fChanged) {
				return;
			}
			fDependencies.add(dependency);
			watchNow = fClosed;
		}
		if (watchNow) {
			watch(dependency);
		}
	}

	@Override
	public void close(IDependencyFactory dependencyFactory) {
		List<IDependency> dependencies;
		synchronized (this) {
			if (fClosed) {
				return;
			}
			fClosed = true;
			dependencies = new ArrayList<IDependency>(fDependencies);
		}
		for (IDependency dependency : dependencies) {
			watch(dependency);
		}
	}

	private void watch(IDependency dependency) {
		IListenerHandle handle = TrackedDependency.watch(dependency, fOnChange);
		boolean release;
		synchronized (this) {
			release = fStopped || fChanged;
			if (!release) {
				fHandles.add(handle);
			}
		}
		if (release) {
			handle.remove();
		}
	}

	private void changed() {
		synchronized (this) {
			if (fStopped || fChanged) {
				return;
			}
			fChanged = true;
		}
		removeHandles();
		dependencyChanged();
	}

	/** Stops watching; no more change is reported. */
	protected void stop() {
		synchronized (this) {
			fStopped = true;
		}
		removeHandles();
	}

	protected synchronized boolean hasChanged() {
		return fChanged;
	}

	private void removeHandles() {
		List<IListenerHandle> handles;
		synchronized (this) {
			handles = new ArrayList<IListenerHandle>(fHandles);
			fHandles.clear();
		}
		for (IListenerHandle handle : handles) {
			handle.remove();
		}
	}

	/** @return the handle that stops watching */
	protected IListenerHandle createRemovalHandle() {
		return new IListenerHandle() {
			@Override
			public void remove() {
				stop();
			}
		};
	}

	/** A collected dependency changed (called once). */
	protected abstract void dependencyChanged();
}
