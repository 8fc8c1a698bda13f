/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: binds a session to a live pool. */
package ch.dalbenex.core.resourcepool.provider;

import ch.dalbenex.core.resourcepool.DependencyCollectorStack;
import ch.dalbenex.core.resourcepool.IJobExecutionContextBinding;
import ch.dalbenex.core.resourcepool.IModifiableResourcePool;
import ch.dalbenex.core.resourcepool.IResourcePool;
import ch.dalbenex.core.resourcepool.ResourcePool;

/**
 * Binds a session that is not fed by a notification queue to the live pool: its read jobs run on the pool's current
 * snapshot.
 */
public class ModifiableResourcePoolJobExecutionBinding implements IJobExecutionContextBinding {

	private final IModifiableResourcePool fResourcePool;

	private final DependencyCollectorStack fDependencyCollectorStack = new DependencyCollectorStack();

	public ModifiableResourcePoolJobExecutionBinding(IModifiableResourcePool resourcePool) {
		fResourcePool = resourcePool;
	}

	/** @return false once the pool is disposed */
	@Override
	public boolean isValid() {
		return !(fResourcePool instanceof ResourcePool) || !((ResourcePool) fResourcePool).isDisposed();
	}

	/** @return the current snapshot of the pool */
	@Override
	public IResourcePool getResourcePool() {
		return fResourcePool.getCurrentSnapshot();
	}

	@Override
	public DependencyCollectorStack getDependencyCollectorStack() {
		return fDependencyCollectorStack;
	}
}
