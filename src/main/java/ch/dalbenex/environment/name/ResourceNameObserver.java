package ch.dalbenex.environment.name;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.index.ExecutorBasedResourceNameIndex;
import ch.dalbenex.core.index.IIndex;
import ch.dalbenex.core.index.IIndexChange;
import ch.dalbenex.core.index.IResourceNameIndex;
import ch.dalbenex.core.index.ResourceNameIndexChange;
import ch.dalbenex.core.listener.INameChangeListener;
import ch.dalbenex.core.listener.IResourceNameObserver;
import ch.dalbenex.core.notification.INotificationListener;
import ch.dalbenex.core.notification.IResourcePoolNotification;
import ch.dalbenex.core.notification.NotifyTransactionSucceeded;
import ch.dalbenex.core.patch.ISimplePatch;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.resourcepool.IModifiableResourcePool;
import ch.dalbenex.environment.session.IGuiSessionProvider;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.collection.IUnOrderedSet;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.listener.ListenerList;

import javax.annotation.CheckForNull;
import javax.annotation.CheckReturnValue;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

/**
 * Observer of the resource names of the workspace pool. The {@link ResourceNameUpdater} keeps the
 * {@link IResourceNameIndex} of the pool up to date and announces each update with a {@link ResourceNameIndexChange};
 * this observer receives the announcements in the display thread (through the notifications of the GUI sessions) and
 * tells its name change listeners.
 * <p>
 * Lookups are answered by the name index of the pool's current snapshot; as long as the pool has none yet, by reading
 * the names from the snapshot.
 */
@ThreadSafe
public class ResourceNameObserver implements IResourceNameIndex, IResourceNameObserver {

	private final IModifiableResourcePool fResourcePool;

	private final ListenerList<INameChangeListener> fNameChangeListeners = new ListenerList<INameChangeListener>();

	private final IListenerHandle fNotificationListenerHandle;

	/**
	 * The snapshot the fallback index reads, and the fallback index; used while the pool has no name index
	 */
	@GuardedBy("this")
	@CheckForNull
	private IImmutableResourcePool fFallbackSnapshot = null;

	@GuardedBy("this")
	@CheckForNull
	private IResourceNameIndex fFallbackIndex = null;

	/**
	 * Volatile so that dispose() on another thread stops the notifications that follow.
	 */
	private volatile boolean fDisposed = false;

	public ResourceNameObserver(IModifiableResourcePool resourcePool, IGuiSessionProvider guiSessionProvider) {
		fResourcePool = resourcePool;
		fNotificationListenerHandle = guiSessionProvider.addNotificationListener(
				new INotificationListener<IResourcePoolNotification>() {

					@Override
					public void handle(IResourcePoolNotification notification) {
						notificationReceived(notification);
					}
				});
	}

	private void notificationReceived(IResourcePoolNotification notification) {
		if (fDisposed) {
			return;
		}
		// Only succeeded transactions are looked at; other notifications are ignored.
		final NotifyTransactionSucceeded transaction = ObjectUtil.castOrNull(notification,
				NotifyTransactionSucceeded.class);
		if (transaction == null) {
			return;
		}
		for (final IIndexChange change : transaction.getIndexChanges()) {
			// Other index changes of the transaction are ignored.
			final ResourceNameIndexChange nameChange = ObjectUtil.castOrNull(change, ResourceNameIndexChange.class);
			if (nameChange != null) {
				notifyNamesChanged(nameChange);
			}
		}
	}

	private void notifyNamesChanged(ResourceNameIndexChange change) {
		for (final INameChangeListener listener : fNameChangeListeners) {
			listener.namesChanged(change);
		}
	}

	/**
	 * @return the name index of the pool's current snapshot, or one reading the names from the snapshot
	 */
	private IResourceNameIndex getIndex() {
		final IImmutableResourcePool snapshot = fResourcePool.getCurrentSnapshot();
		// Null while the snapshot has no name index yet.
		final IResourceNameIndex index = snapshot.getIndex(IResourceNameIndex.class);
		if (index != null) {
			return index;
		}
		synchronized (this) {
			IResourceNameIndex fallbackIndex = fFallbackIndex;
			// Compared by identity: the fallback is reused, with its cache, only for the very same
			// snapshot, and rebuilt when the pool has a new one.
			if (fallbackIndex == null || fFallbackSnapshot != snapshot) {
				// Built as cached and with reverse lookup, as getBySimpleName needs.
				fallbackIndex = ExecutorBasedResourceNameIndex.createPermanentCachedSupportReverseLookup(snapshot);
				fFallbackIndex = fallbackIndex;
				fFallbackSnapshot = snapshot;
			}
			return fallbackIndex;
		}
	}

	@Override
	public boolean hasName(INode resource) {
		// Each lookup fetches the index anew, so two calls in a row may be answered from different
		// snapshots.
		return getIndex().hasName(resource);
	}

	@Override
	@CheckForNull
	public String getSimpleName(INode resource) {
		return getIndex().getSimpleName(resource);
	}

	@Override
	public String getFullName(PackagedResource resource, char separator) {
		return getIndex().getFullName(resource, separator);
	}

	@Override
	public String getNamespace(PackagedResource resource, char separator) {
		return getIndex().getNamespace(resource, separator);
	}

	@Override
	public boolean supportsFastReverseLookup() {
		return getIndex().supportsFastReverseLookup();
	}

	@Override
	public IUnOrderedSet<INode> getBySimpleName(String simpleName) {
		return getIndex().getBySimpleName(simpleName);
	}

	@Override
	public Iterable<INode> getAllNamedResources() {
		return getIndex().getAllNamedResources();
	}

	@Override
	public boolean forceIndexChangeNotification() {
		return getIndex().forceIndexChangeNotification();
	}

	@Override
	public boolean isAlwaysInSync() {
		return getIndex().isAlwaysInSync();
	}

	/**
	 * The observer follows the pool by itself: a patch does not change it.
	 */
	@Override
	public IIndex<ResourceNameIndexChange> update(IImmutableResourcePool newPool, ISimplePatch patch) {
		// Returns itself: the lookups always go to the pool's current snapshot.
		return this;
	}

	@CheckReturnValue
	@Override
	public IListenerHandle addNameChangeListener(INameChangeListener listener) {
		// The handle must be kept to remove the listener later.
		return fNameChangeListeners.add(listener);
	}

	@Override
	public Class<IResourceNameIndex> getIndexInterface() {
		return IResourceNameIndex.class;
	}

	/**
	 * Stops observing; the listeners are no longer told.
	 */
	public void dispose() {
		// The flag is set first, so a notification already under way is ignored.
		fDisposed = true;
		fNotificationListenerHandle.remove();
	}
}
