/*
 * Supplies, for each Package context, the PackagedResources of the nodes that an observer finds
 * through the Resource_typeOf predicate. getContent creates one observer per package on first
 * request and caches it in fTypesInPackage. Each observer keeps a locked snapshot of its types and
 * forwards added and removed types to this provider's listeners. An observer is disposed and
 * dropped when its package is disposed or its resource scope is removed, and dispose releases
 * every remaining one. exists asks the global read session directly and does not use the cache.
 */
package ch.dalbenex.environment.contentprovider;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.resourcepool.IResourceScopeListener;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.session.IReadSession;
import ch.dalbenex.core.session.IReadSessionProvider;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.contentprovider.observer.AbstractTypesInPackageObserver;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.collection.HashMap;
import ch.dalbenex.util.collection.IMap;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.jcip.annotations.GuardedBy;

public final class TypesInPackageContentProvider extends AbstractContentProvider<Package, PackagedResource> {

	/**
	 * Cache of package to observer; filled lazily by getContent and pruned by the package and
	 * scope listeners.
	 */
	private final IMap<Package, TypesInPackageObserver> fTypesInPackage;

	/**
	 * Predicate handed to every observer; the constructor fixes it to Resource_typeOf.
	 */
	private final INode fPredicate;

	private final IReadSessionProvider<?> fSessionProvider;

	private final IListenerHandle fPackageListener;
	private final IListenerHandle fResourcePoolListener;
	/**
	 * Set by dispose so that a second dispose call trips the assertion.
	 */
	private boolean fIsDisposed;

	private class TypesInPackageObserver extends AbstractTypesInPackageObserver {

		/**
		 * Every read and write of the set synchronizes on the set itself, as the annotation
		 * records.
		 */
		@GuardedBy("fTypes")
		private final Set<PackagedResource> fTypes;

		public TypesInPackageObserver(IReadSession session, Package pkg, INode predicate) {
			super(session, pkg, predicate);
			fTypes = new HashSet<>();
			// The initial types are read before locking, and the set is filled once from that
			// result.
			final Set<INode> types = getTypes();
			synchronized (fTypes) {
				for(INode type : types) {
					fTypes.add(new PackagedResource(pkg, type));
				}
			}
		}

		@Override
		protected void notifyAdded(INode type) {
			// Removal in notifyRemoved finds the entry only through PackagedResource equality,
			// because a new instance is built for each event.
			final PackagedResource packagedResource = new PackagedResource(getPackage(), type);
			synchronized (fTypes) {
				fTypes.add(packagedResource);
			}
			// Listeners are called after the lock is released, so they never run while the set is
			// held.
			TypesInPackageContentProvider.this.notifyAdded(getPackage(), packagedResource);
		}

		@Override
		protected void notifyRemoved(INode type) {
			final PackagedResource packagedResource = new PackagedResource(getPackage(), type);
			synchronized (fTypes) {
				fTypes.remove(packagedResource);
			}
			TypesInPackageContentProvider.this.notifyRemoved(getPackage(), packagedResource);
		}

		public Iterable<PackagedResource> getTypesAsPackagedResources() {
			synchronized (fTypes) {
				// A copy is returned so callers can iterate without the lock and do not see later
				// changes.
				return new ArrayList<>(fTypes);
			}
		}
	}

	public TypesInPackageContentProvider() {
		this(EnvironmentPlugin.getGuiSessionProvider(false));
	}

	public TypesInPackageContentProvider(IReadSessionProvider<?> sessionProvider) {
		fTypesInPackage = new HashMap<>();
		fSessionProvider = sessionProvider;
		fPredicate = CorePackage.Resource_typeOf;
		// Both listener handles are kept so that dispose can unregister them.
		fPackageListener = addPackageListener();
		fResourcePoolListener = addResourcePoolListener();
	}

	private IListenerHandle addResourcePoolListener() {
		return fSessionProvider.addResourceScopeListener(new IResourceScopeListener.Stub() {
			@Override
			public void scopeRemoved(IResourceScope scope) {
				// Each cached package whose scope equals the removed scope has its observer
				// disposed and is removed through the iterator, and entries for other scopes stay.
				final Iterator<Map.Entry<Package, TypesInPackageObserver>> entries = fTypesInPackage.entrySet().iterator();
				while (entries.hasNext()) {
					final Map.Entry<Package, TypesInPackageObserver> entry = entries.next();
					if(!entry.getKey().getScope().equals(scope)) {
						continue;
					}
					entry.getValue().dispose();
					entries.remove();
				}
			}
		});
	}

	private IListenerHandle addPackageListener() {
		final IReadSession session = fSessionProvider.getReadSessionGlobal();
		return session.addPatchUpdateListener(new PackageChangeListener(session) {

			// Nothing to do here, because observers for new packages are created lazily on the
			// first getContent.
			@Override
			protected void notifyPackageCreated(Package pkg) {
			}

			@Override
			protected void notifyPackageChanged(Package pkg) {
			}

			@Override
			protected void notifyPackageDisposed(Package pkg) {
				final TypesInPackageObserver typesProvider = fTypesInPackage.remove(pkg);
				// A package that was never queried has no observer to release.
				if (typesProvider == null)
					return;
				typesProvider.dispose();
			}
		});
	}

	@Override
	public Iterable<PackagedResource> getContent(final Package pkg) {
		TypesInPackageObserver typesInPackage = fTypesInPackage.get(pkg);
		// On the first request for a package, a read session for the package's scope backs a new
		// observer, which is cached, and later calls reuse it.
		if (typesInPackage == null) {
			try {
				IReadSession session = fSessionProvider.getReadSession(pkg.getScope());
				typesInPackage = new TypesInPackageObserver(session, pkg, fPredicate);
				fTypesInPackage.put(pkg, typesInPackage);
			} catch (UnknownScopeException e) {
				// For a scope the provider does not know, an empty set is returned and nothing is
				// cached, so the next call tries again.
				return Collections.emptySet();
			}
		}
		return typesInPackage.getTypesAsPackagedResources();
	}

	@Override
	public boolean exists(Package context) {
		final IReadSession session = fSessionProvider.getReadSessionGlobal();
		// The result reflects root resources in the global session and is independent of any
		// cached observer.
		return !Select.allRootResourcesInPackage(session, context).isEmpty();
	}

	@Override
	public void dispose() {
		Assert.assertFalse("Double dispose", fIsDisposed);
		fIsDisposed = true;
		fPackageListener.remove();
		fResourcePoolListener.remove();
		// Observers are disposed but the map itself is not cleared.
		for (AbstractTypesInPackageObserver typesProvider : fTypesInPackage.values()) {
			typesProvider.dispose();
		}
		super.dispose();

	}

}
