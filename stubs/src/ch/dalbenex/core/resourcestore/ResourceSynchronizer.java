/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: keeps the pool and the files of scopes in line. */
package ch.dalbenex.core.resourcestore;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.notification.NotifyScopeDisposed;
import ch.dalbenex.core.patch.CompositePatch;
import ch.dalbenex.core.patch.IStatementPosition;
import ch.dalbenex.core.resourcepool.IModifiableResourcePool;
import ch.dalbenex.core.resourcepool.ResourcePool;
import ch.dalbenex.core.resourcepool.SynchronizationJob;
import ch.dalbenex.core.resourcepool.exceptions.StatementAlreadyExistsException;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.set.IPredicateSet;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.ICancelStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.CheckForNull;

/**
 * Registers the store of each scope of a pool (the sessions save through it) and loads root resources from files into
 * the pool ({@link ResourceSynchronizationJob}).
 */
public final class ResourceSynchronizer {

	private static final Map<IModifiableResourcePool, Map<IResourceScope, IResourceStore>> STORES = new WeakHashMap<IModifiableResourcePool, Map<IResourceScope, IResourceStore>>();

	private ResourceSynchronizer() {
		// static only
	}

	/** Brings the files that others change into the pools, one at a time, off the threads that changed them. */
	private static final ExecutorService SYNCHRONIZER = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "Dalbenex Resource Synchronizer");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Makes the store the persistence of its scope in the pool, and keeps the pool in line with the files that others
	 * add, change or remove; a store registered before for the scope is disposed, and so is the store when its scope
	 * leaves the pool (file changes not yet brought in are then dropped).
	 */
	public static void synchronize(final IResourceStore store, final IModifiableResourcePool pool) {
		if (store instanceof ResourceStore && pool instanceof ResourcePool) {
			((ResourceStore) store).observeRootResources((pkg, rootResource, content) -> SYNCHRONIZER.execute(() -> {
				try {
					((ResourcePool) pool).executeSynchronizationJob(new ResourceSynchronizationJob(pkg, rootResource, content,
							() -> getResourceStore(pool, store.getScope()) != store));
				} catch (RuntimeException e) {
					Assert.logError(e);
				}
			}));
		}
		register(pool, store.getScope(), store);
	}

	/** Registers the store (null: none) for the scope of the pool and disposes the one registered before. */
	private static void register(final IModifiableResourcePool pool, IResourceScope scope, @CheckForNull IResourceStore store) {
		IResourceStore replaced;
		synchronized (STORES) {
			Map<IResourceScope, IResourceStore> stores = STORES.get(pool);
			if (stores == null) {
				stores = new HashMap<IResourceScope, IResourceStore>();
				STORES.put(pool, stores);
				pool.addNotificationListener(notification -> {
					if (notification instanceof NotifyScopeDisposed) {
						register(pool, ((NotifyScopeDisposed) notification).getResourceScope(), null);
					}
				});
			}
			replaced = store == null ? stores.remove(scope) : stores.put(scope, store);
		}
		if (replaced != null && replaced != store && replaced instanceof ResourceStore) {
			((ResourceStore) replaced).dispose();
		}
	}

	/** @return the store registered for the scope of the pool, null if none */
	@CheckForNull
	public static IResourceStore getResourceStore(IModifiableResourcePool pool, IResourceScope scope) {
		synchronized (STORES) {
			Map<IResourceScope, IResourceStore> stores = STORES.get(pool);
			return stores == null ? null : stores.get(scope);
		}
	}

	/**
	 * Replaces the content of a root resource in the pool (its own-closure in its package) by the content the provider
	 * gives (a deleted file: the root resource goes); returns whether the pool changed. If the content cannot be read,
	 * the pool stays as it is and a warning is logged (the initial contents of the scope report unreadable files to
	 * their load/store exception handler). A statement id taken by
	 * another root resource of the package gives a {@link StatementAlreadyExistsException} before anything is changed.
	 */
	public static class ResourceSynchronizationJob extends SynchronizationJob {

		private final Package fPackage;

		private final INode fRootResource;

		private final IRootResourceContentProvider fContentProvider;

		private final ICancelStatus fCancelStatus;

		public ResourceSynchronizationJob(Package pkg, INode rootResource, IRootResourceContentProvider contentProvider,
				ICancelStatus cancelStatus) {
			fPackage = pkg;
			fRootResource = rootResource;
			fContentProvider = contentProvider;
			fCancelStatus = cancelStatus;
		}

		@Override
		protected Boolean doExecuteOn(IModifiable modifiable) {
			if (fCancelStatus.isCancelled()) {
				return Boolean.FALSE;
			}
			IRootResourceContent content;
			try {
				content = fContentProvider.loadResource(fPackage, fRootResource);
			} catch (InvalidContentException e) {
				Assert.logWarning(e);
				return Boolean.FALSE;
			}
			CompositePatch patch = createReplacePatch(modifiable, content);
			if (patch.isEmpty()) {
				return Boolean.FALSE;
			}
			modifiable.applyPatch(patch);
			return Boolean.TRUE;
		}

		private CompositePatch createReplacePatch(IModifiable modifiable, IRootResourceContent content) {
			Map<Object, Statement> present = new LinkedHashMap<Object, Statement>();
			Set<INode> presentResources = new LinkedHashSet<INode>();
			collectOwnClosure(modifiable, fRootResource, new LinkedHashSet<INode>(), present, presentResources);

			List<Statement> loaded = new ArrayList<Statement>();
			for (IPredicateSet predicateSet : content.getStatementMap().values()) {
				for (Statement statement : predicateSet) {
					loaded.add(statement);
				}
			}
			Set<INode> loadedResources = new LinkedHashSet<INode>();
			if (fContentProvider != ResourceStore.DELETED) {
				loadedResources.add(fRootResource);
			}
			for (Statement statement : loaded) {
				if (statement.isOwn()) {
					loadedResources.add(statement.object());
				}
				if (!present.containsKey(statement.getId())
						&& modifiable.getStatement(fPackage, statement.getId()) != null) {
					throw new StatementAlreadyExistsException(statement);
				}
			}

			CompositePatch patch = new CompositePatch();
			Set<Object> loadedIds = new LinkedHashSet<Object>();
			for (Statement statement : loaded) {
				loadedIds.add(statement.getId());
			}
			for (Statement statement : present.values()) {
				if (!loadedIds.contains(statement.getId())) {
					patch.remove(statement, IStatementPosition.AT_END);
				}
			}
			for (INode resource : presentResources) {
				if (!loadedResources.contains(resource)) {
					patch.dispose(fPackage, resource);
				}
			}
			for (INode resource : loadedResources) {
				if (!presentResources.contains(resource)) {
					patch.create(fPackage, resource);
				}
			}
			for (Statement statement : loaded) {
				Statement old = present.get(statement.getId());
				if (old == null) {
					patch.add(statement, IStatementPosition.AT_END);
				} else if (!sameContent(old, statement)) {
					patch.modify(old, statement);
				}
			}
			return patch;
		}

		/** Collects the statements of the package whose subject is the root or a resource it owns, recursively. */
		private void collectOwnClosure(IModifiable modifiable, INode subject, Set<INode> visited,
				Map<Object, Statement> statements, Set<INode> resources) {
			if (!visited.add(subject)) {
				return;
			}
			if (modifiable.exists(fPackage, subject)) {
				resources.add(subject);
			}
			for (Statement statement : modifiable.getStatements(subject).forPackage(fPackage)) {
				statements.put(statement.getId(), statement);
				if (statement.isOwn()) {
					collectOwnClosure(modifiable, statement.object(), visited, statements, resources);
				}
			}
		}

		private static boolean sameContent(Statement a, Statement b) {
			return a.getPackage().equals(b.getPackage()) && a.subject().equals(b.subject())
					&& a.predicate().equals(b.predicate()) && a.object().equals(b.object()) && a.isOwn() == b.isOwn();
		}

		@Override
		public String toString() {
			return "Synchronize " + fRootResource + " in " + fPackage;
		}
	}
}
