/* Stand-in for the maker's library ch.dalbenex.platform, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.platform.preference;

import ch.dalbenex.core.notification.INotificationListener;
import ch.dalbenex.core.notification.IResourcePoolNotification;
import ch.dalbenex.core.notification.NotifyScopeCreated;
import ch.dalbenex.core.resourcepool.ResourcePool;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Remembers the scopes whose settings name a built-in model that no bundle contributes. When a scope is added to the
 * pool that makes such a built-in known, the dependencies of the waiting scopes are computed again. This happens in a
 * job, after the notification of the pool.
 */
public final class MissingBuiltinDependencyChangeObserver {

	private final IBuiltinModelPool fBuiltinModelPool;

	private final ResourcePool fResourcePool;

	/** missing built-in id → the scopes waiting for it */
	private final Map<String, Set<IResourceScope>> fMissing = new HashMap<>();

	private final IListenerHandle fHandle;

	private MissingBuiltinDependencyChangeObserver(IBuiltinModelPool builtinModelPool, ResourcePool resourcePool) {
		fBuiltinModelPool = builtinModelPool;
		fResourcePool = resourcePool;
		fHandle = resourcePool.addNotificationListener(new INotificationListener<IResourcePoolNotification>() {
			@Override
			public void handle(IResourcePoolNotification notification) {
				if (notification instanceof NotifyScopeCreated) {
					scopeCreated(((NotifyScopeCreated) notification).getResourceScope());
				}
			}
		});
	}

	public static MissingBuiltinDependencyChangeObserver create(IBuiltinModelPool builtinModelPool,
			ResourcePool resourcePool) {
		return new MissingBuiltinDependencyChangeObserver(builtinModelPool, resourcePool);
	}

	/** The scope depends on the built-in {@code builtinId}, which is not there. */
	public synchronized void registerMissingBuiltin(IResourceScope scope, String builtinId) {
		Set<IResourceScope> scopes = fMissing.get(builtinId);
		if (scopes == null) {
			scopes = new HashSet<>();
			fMissing.put(builtinId, scopes);
		}
		scopes.add(scope);
	}

	private void scopeCreated(IResourceScope created) {
		final List<IResourceScope> waiting = new ArrayList<>();
		synchronized (this) {
			Iterator<Map.Entry<String, Set<IResourceScope>>> entries = fMissing.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, Set<IResourceScope>> entry = entries.next();
				if (entry.getKey().equals(created.getName()) || fBuiltinModelPool.getByIdOrNull(entry.getKey()) != null) {
					for (IResourceScope scope : entry.getValue()) {
						if (!waiting.contains(scope)) {
							waiting.add(scope);
						}
					}
					entries.remove();
				}
			}
		}
		if (waiting.isEmpty()) {
			return;
		}
		Job job = new Job("Update dependencies on built-in models") {
			@Override
			protected IStatus run(org.eclipse.core.runtime.IProgressMonitor monitor) {
				for (IResourceScope scope : waiting) {
					if (fResourcePool.contains(scope)) {
						fResourcePool.updateDependencies(scope);
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	/** Stops observing the pool. */
	public void dispose() {
		fHandle.remove();
		synchronized (this) {
			fMissing.clear();
		}
	}
}
