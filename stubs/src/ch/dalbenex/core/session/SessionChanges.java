/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the unsaved changes of an edit context, saving and discarding them. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.notification.NotifyTransactionSucceeded;
import ch.dalbenex.core.patch.CompositePatch;
import ch.dalbenex.core.patch.ISimplePatchVisitor;
import ch.dalbenex.core.patch.IStatementPosition;
import ch.dalbenex.core.resourcepool.IEditContextListener;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.resourcepool.IModifiableResourcePool;
import ch.dalbenex.core.resourcepool.ResourcePool;
import ch.dalbenex.core.resourcepool.SynchronizationJob;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.resourcestore.IFinishCallback;
import ch.dalbenex.core.resourcestore.IResourceStore;
import ch.dalbenex.core.resourcestore.IRootResourceContent;
import ch.dalbenex.core.resourcestore.InvalidContentException;
import ch.dalbenex.core.resourcestore.ResourceStore;
import ch.dalbenex.core.resourcestore.ResourceSynchronizer;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.select.SelectRootResourceContent;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.core.undo.RootResourceEditContext;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.util.collection.IMap;
import ch.dalbenex.util.collection.OrderedMap;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.run.CompoundJoinable;
import ch.dalbenex.util.run.IJoinable;
import ch.dalbenex.util.run.JoinableProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.CheckForNull;

/**
 * The root resources changed by the committed transactions of one edit context and not yet saved. Saving writes
 * each through the store of its scope (registered by {@link ResourceSynchronizer}): the content of a root resource,
 * or an empty content (the file is deleted) for one that is no root resource any more. Discarding loads the files
 * again. The edit context listeners of a pool hear of discarded edit contexts and of root resources whose file was
 * deleted (cleared).
 */
final class SessionChanges {

	private static final Map<IModifiableResourcePool, List<IEditContextListener>> sEditContextListeners = new WeakHashMap<IModifiableResourcePool, List<IEditContextListener>>();

	private final IEditContext fEditContext;

	private final IModifiableResourcePool fResourcePool;

	private final Set<PackagedResource> fChangedRoots = new LinkedHashSet<PackagedResource>();

	SessionChanges(IEditContext editContext, IModifiableResourcePool resourcePool) {
		fEditContext = editContext;
		fResourcePool = resourcePool;
	}

	// scopes of session contexts

	static boolean containsScope(ISessionContext sessionContext, IImmutableResourcePool pool) {
		return !(sessionContext instanceof ScopeSessionContext) || pool.contains(((ScopeSessionContext) sessionContext).getScope());
	}

	static void checkScope(ISessionContext sessionContext, IImmutableResourcePool pool) throws UnknownScopeException {
		if (!containsScope(sessionContext, pool)) {
			throw new UnknownScopeException(((ScopeSessionContext) sessionContext).getScope());
		}
	}

	// edit context listeners

	static IListenerHandle addEditContextListener(IModifiableResourcePool pool, final IEditContextListener listener) {
		final List<IEditContextListener> listeners;
		synchronized (sEditContextListeners) {
			listeners = sEditContextListeners.computeIfAbsent(pool, p -> new CopyOnWriteArrayList<IEditContextListener>());
		}
		return SessionListeners.add(listeners, listener);
	}

	private static List<IEditContextListener> getEditContextListeners(IModifiableResourcePool pool) {
		synchronized (sEditContextListeners) {
			final List<IEditContextListener> listeners = sEditContextListeners.get(pool);
			return listeners == null ? Collections.<IEditContextListener> emptyList() : listeners;
		}
	}

	// tracking

	/**
	 * Notes the root resources a committed transaction of the edit context changed: before the change for what was
	 * removed, after it for what was added.
	 */
	void committed(NotifyTransactionSucceeded notification) {
		if (!fEditContext.equals(notification.getEditContext())) {
			return;
		}
		final IImmutableResourcePool pre = notification.getPreModificationPool();
		final IImmutableResourcePool post = notification.getPostModificationPool();
		final Set<PackagedResource> roots = new LinkedHashSet<PackagedResource>();
		notification.getPatch().iterateAllPatches(new ISimplePatchVisitor() {

			@Override
			public void create(Package pkg, INode node) {
				roots.add(Select.rootResource(post, pkg, node));
			}

			@Override
			public void dispose(Package pkg, INode node) {
				roots.add(Select.rootResource(pre, pkg, node));
			}

			@Override
			public void add(Statement statement, IStatementPosition position) {
				roots.add(Select.rootResource(post, statement.getPackage(), statement.subject()));
			}

			@Override
			public void remove(Statement statement, IStatementPosition position) {
				roots.add(Select.rootResource(pre, statement.getPackage(), statement.subject()));
				if (statement.isOwn()) {
					roots.add(Select.rootResource(post, statement.getPackage(), statement.object()));
				}
			}

			@Override
			public void modify(Statement oldStatement, Statement newStatement) {
				remove(oldStatement, IStatementPosition.AT_END);
				add(newStatement, IStatementPosition.AT_END);
			}
		});
		synchronized (fChangedRoots) {
			fChangedRoots.addAll(roots);
		}
	}

	boolean hasChanges() {
		synchronized (fChangedRoots) {
			return !fChangedRoots.isEmpty();
		}
	}

	private List<PackagedResource> takeChangedRoots() {
		synchronized (fChangedRoots) {
			final List<PackagedResource> roots = new ArrayList<PackagedResource>(fChangedRoots);
			fChangedRoots.clear();
			return roots;
		}
	}

	private void restoreChangedRoots(List<PackagedResource> roots) {
		synchronized (fChangedRoots) {
			fChangedRoots.addAll(roots);
		}
	}

	// saving

	/**
	 * Writes the changed root resources as they are in the snapshot.
	 *
	 * @return joins when all files are written; the callback hears once, after the last one
	 */
	IJoinable save(final IImmutableResourcePool snapshot, final IFinishCallback callback) {
		final List<PackagedResource> roots = takeChangedRoots();
		final Map<IResourceScope, List<PackagedResource>> byScope = new LinkedHashMap<IResourceScope, List<PackagedResource>>();
		for (final PackagedResource root : roots) {
			byScope.computeIfAbsent(root.getPackage().getScope(), s -> new ArrayList<PackagedResource>()).add(root);
		}
		final Map<ResourceStore, List<PackagedResource>> byStore = new LinkedHashMap<ResourceStore, List<PackagedResource>>();
		for (final Map.Entry<IResourceScope, List<PackagedResource>> entry : byScope.entrySet()) {
			final IResourceStore store = ResourceSynchronizer.getResourceStore(fResourcePool, entry.getKey());
			if (!(store instanceof ResourceStore)) {
				restoreChangedRoots(roots);
				throw new ResourcePoolException("No resource store to save the scope " + entry.getKey().getName());
			}
			byStore.put((ResourceStore) store, entry.getValue());
		}

		final AtomicInteger pending = new AtomicInteger(roots.size() + 1);
		final AtomicBoolean fileSystemChanged = new AtomicBoolean(false);
		final AtomicBoolean successful = new AtomicBoolean(true);
		final List<IJoinable> joinables = new ArrayList<IJoinable>();
		final IFinishCallback each = new IFinishCallback() {

			@Override
			public void finish(boolean changed, boolean saveSuccessful) {
				if (changed) {
					fileSystemChanged.set(true);
				}
				if (!saveSuccessful) {
					successful.set(false);
				}
				if (pending.decrementAndGet() == 0) {
					if (!successful.get()) {
						restoreChangedRoots(roots);
					}
					callback.finish(fileSystemChanged.get(), successful.get());
				}
			}
		};
		for (final Map.Entry<ResourceStore, List<PackagedResource>> entry : byStore.entrySet()) {
			entry.getKey().saveResource(new ResourceStore.ISaveResourceTaskExecutor() {

				@Override
				public void executeSaveTask(ResourceStore.ISaveResourceTask task) {
					for (final PackagedResource root : entry.getValue()) {
						final JoinableProxy joinable = new JoinableProxy();
						synchronized (joinables) {
							joinables.add(joinable);
						}
						final IMap<INode, ? extends ch.dalbenex.core.set.IPredicateSet> statements = contentOf(snapshot, root);
						if (statements.isEmpty()) {
							fireCleared(new RootResourceEditContext(root));
						}
						task.saveResource(root.getPackage(), root.getResource(), statements, joinable, each);
					}
				}
			});
		}
		each.finish(false, true);
		final IJoinable[] all;
		synchronized (joinables) {
			all = joinables.toArray(new IJoinable[joinables.size()]);
		}
		return new CompoundJoinable(all);
	}

	/**
	 * @return the statements of the root resource, empty if it is no root resource in the snapshot
	 */
	private static IMap<INode, ? extends ch.dalbenex.core.set.IPredicateSet> contentOf(IImmutableResourcePool snapshot, PackagedResource root) {
		if (!Select.isRootResource(snapshot, root)) {
			return new OrderedMap<INode, ch.dalbenex.core.set.IPredicateSet>();
		}
		return snapshot.execute(new SelectRootResourceContent(root)).getStatementMap();
	}

	private void fireCleared(IEditContext context) {
		for (final IEditContextListener listener : getEditContextListeners(fResourcePool)) {
			listener.cleared(context);
		}
	}

	// discarding

	/**
	 * Replaces the content of each changed root resource by the content of its file (or removes it if it has no
	 * file), as a synchronization that is no change of the edit context, then forgets the changes.
	 */
	void discard() {
		final List<PackagedResource> roots = takeChangedRoots();
		if (roots.isEmpty()) {
			return; // nothing unsaved: the undo history of the edit context stays valid
		}
		final List<IRootResourceContent> contents = new ArrayList<IRootResourceContent>();
		for (final PackagedResource root : roots) {
			final IRootResourceContent content = loadOrNull(root);
			if (content != null) {
				contents.add(content);
			}
		}
		final SynchronizationJob job = new SynchronizationJob() {

			@Override
			protected Boolean doExecuteOn(IModifiable modifiable) {
				final CompositePatch patch = new CompositePatch();
				for (final PackagedResource root : roots) {
					removeContent(modifiable, root, patch);
				}
				for (final IRootResourceContent content : contents) {
					content.createPatch().iterateAllPatches(patch);
				}
				modifiable.applyPatch(patch);
				return Boolean.valueOf(!patch.isEmpty());
			}
		};
		if (fResourcePool instanceof ResourcePool) {
			((ResourcePool) fResourcePool).executeSynchronizationJob(job);
		}
		else {
			fResourcePool.executeTransaction(job, job.getEditContext(), null);
		}
		for (final IEditContextListener listener : getEditContextListeners(fResourcePool)) {
			listener.discarded(fEditContext);
		}
	}

	@CheckForNull
	private IRootResourceContent loadOrNull(PackagedResource root) {
		final IResourceStore store = ResourceSynchronizer.getResourceStore(fResourcePool, root.getPackage().getScope());
		if (store == null) {
			throw new ResourcePoolException("No resource store to reload the scope " + root.getPackage().getScope().getName());
		}
		try {
			return store.loadResource(root.getPackage(), root.getResource());
		}
		catch (InvalidContentException e) {
			// no (readable) file: the root resource was not saved yet
			return null;
		}
	}

	/**
	 * Adds to the patch the removal of the statements and resources of the root resource's own-closure.
	 */
	private static void removeContent(IModifiable modifiable, PackagedResource root, CompositePatch patch) {
		final Package pkg = root.getPackage();
		final List<INode> pending = new ArrayList<INode>();
		final Set<INode> visited = new LinkedHashSet<INode>();
		pending.add(root.getResource());
		while (!pending.isEmpty()) {
			final INode subject = pending.remove(0);
			if (!visited.add(subject)) {
				continue;
			}
			final List<Statement> statements = new ArrayList<Statement>();
			for (final Statement statement : modifiable.getStatements(subject).forPackage(pkg)) {
				statements.add(statement);
				if (statement.isOwn()) {
					pending.add(statement.object());
				}
			}
			for (int i = statements.size() - 1; i >= 0; i--) {
				patch.remove(statements.get(i), IStatementPosition.AT_END);
			}
		}
		for (final INode node : visited) {
			if (modifiable.exists(pkg, node)) {
				patch.dispose(pkg, node);
			}
		}
	}
}
