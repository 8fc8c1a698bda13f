/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a group of dependencies. */
package ch.dalbenex.core.dependency;

import ch.dalbenex.util.listener.IListenerHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The dependencies of one read job as one dependency: it changes when the first of them changes.
 */
public final class DependencySet extends TrackedDependency {

	/** Collects the dependencies of the set. */
	public interface IBuilder extends IDependencyCollector {
		/** Closes the builder; @return the set of the collected dependencies */
		IDependency closeAndAcquireDependency(IDependencyFactory dependencyFactory);
	}

	/** @return a builder of a set named for debugging */
	public static IBuilder build(final String groupName) {
		return new IBuilder() {

			private final List<IDependency> fDependencies = new ArrayList<IDependency>();

			@Override
			public synchronized void add(IDependency dependency) {
				fDependencies.add(dependency);
			}

			@Override
			public void close(IDependencyFactory dependencyFactory) {
				// the set is taken by closeAndAcquireDependency
			}

			@Override
			public synchronized IDependency closeAndAcquireDependency(IDependencyFactory dependencyFactory) {
				return new DependencySet(groupName, fDependencies);
			}
		};
	}

	private final String fName;

	private final List<IDependency> fDependencies;

	private DependencySet(String name, List<IDependency> dependencies) {
		fName = name;
		fDependencies = Collections.unmodifiableList(new ArrayList<IDependency>(dependencies));
	}

	@Override
	IListenerHandle watch(final Runnable onChange) {
		final List<IListenerHandle> handles = new ArrayList<IListenerHandle>();
		final boolean[] fired = { false };
		final IListenerHandle removeAll = new IListenerHandle() {
			@Override
			public void remove() {
				List<IListenerHandle> copy;
				synchronized (handles) {
					copy = new ArrayList<IListenerHandle>(handles);
					handles.clear();
				}
				for (IListenerHandle handle : copy) {
					handle.remove();
				}
			}
		};
		Runnable once = new Runnable() {
			@Override
			public void run() {
				synchronized (handles) {
					if (fired[0]) {
						return;
					}
					fired[0] = true;
				}
				removeAll.remove();
				onChange.run();
			}
		};
		for (IDependency dependency : fDependencies) {
			IListenerHandle handle = watch(dependency, once);
			boolean firedAlready;
			synchronized (handles) {
				firedAlready = fired[0];
				if (!firedAlready) {
					handles.add(handle);
				}
			}
			if (firedAlready) {
				handle.remove();
			}
		}
		return removeAll;
	}

	@Override
	public String toString() {
		return "DependencySet " + fName + " " + fDependencies.size();
	}
}
