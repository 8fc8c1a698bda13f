/*
 * Serves resource-name lookups from one index built from a read job executor and passes each query
 * straight to it. Pool updates return the same instance unchanged, and listener registrations hand
 * back dummy handles without storing the listener, so no name change is ever reported.
 */
package ch.dalbenex.environment.name;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.index.ExecutorBasedResourceNameIndex;
import ch.dalbenex.core.index.IIndex;
import ch.dalbenex.core.index.IIndexFactory;
import ch.dalbenex.core.index.IResourceNameIndex;
import ch.dalbenex.core.index.ResourceNameIndexChange;
import ch.dalbenex.core.index.ResourceNameIndexFactory;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.listener.IFullNameChangeListener;
import ch.dalbenex.core.listener.INameChangeListener;
import ch.dalbenex.core.listener.IResourceNameObserver;
import ch.dalbenex.core.patch.ISimplePatch;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.util.collection.IUnOrderedSet;
import ch.dalbenex.util.listener.IListenerHandle;

import javax.annotation.CheckReturnValue;

/**
 * Static observer of the resource names
 */
public class StaticExecutorBasedResourceNameObserver implements IResourceNameIndex, IResourceNameObserver {

	private final IResourceNameIndex fStaticNameIndex;

	public StaticExecutorBasedResourceNameObserver(final IReadJobExecutor readJobExecutor) {
		// The index comes from
		// ExecutorBasedResourceNameIndex.createPermanentCachedSupportReverseLookup over the given
		// executor.
		this(ExecutorBasedResourceNameIndex.createPermanentCachedSupportReverseLookup(readJobExecutor));
	}

	private StaticExecutorBasedResourceNameObserver(IResourceNameIndex staticNameIndex) {
		fStaticNameIndex = staticNameIndex;
	}

	@Override
	public boolean hasName(INode resource) {
		return fStaticNameIndex.hasName(resource);
	}

	@Override
	public String getSimpleName(INode resource) {
		return fStaticNameIndex.getSimpleName(resource);
	}

	@Override
	public String getFullName(PackagedResource resource, char separator) {
		return fStaticNameIndex.getFullName(resource, separator);
	}

	@Override
	public String getNamespace(PackagedResource resource, char separator) {
		return fStaticNameIndex.getNamespace(resource, separator);
	}

	@Override
	public boolean supportsFastReverseLookup() {
		return fStaticNameIndex.supportsFastReverseLookup();
	}

	@Override
	public IUnOrderedSet<INode> getBySimpleName(String simpleName) {
		return fStaticNameIndex.getBySimpleName(simpleName);
	}

	@Override
	public Iterable<INode> getAllNamedResources() {
		return fStaticNameIndex.getAllNamedResources();
	}

	@Override
	public boolean forceIndexChangeNotification() {
		return fStaticNameIndex.forceIndexChangeNotification();
	}

	@Override
	public boolean isAlwaysInSync() {
		return fStaticNameIndex.isAlwaysInSync();
	}

	/**
	 * Returns this instance for any pool or patch, so the index is never rebuilt.
	 */
	public IIndex<ResourceNameIndexChange> update(IImmutableResourcePool newPool, ISimplePatch patch) {
		return this;
	}

	@CheckReturnValue
	@Override
	public IListenerHandle addNameChangeListener(INameChangeListener listener) {
		// The listener is not stored, so it is never called.
		return IListenerHandle.DUMMY;
	}

	@CheckReturnValue
	public IListenerHandle addNameChangeListener(INode resource, INameChangeListener listener) {
		return IListenerHandle.DUMMY;
	}

	@CheckReturnValue
	public IListenerHandle addFullNameChangeListener(IFullNameChangeListener listener) {
		return IListenerHandle.DUMMY;
	}

	@CheckReturnValue
	public IListenerHandle addFullNameChangeListener(INode resource, IFullNameChangeListener listener) {
		return IListenerHandle.DUMMY;
	}

	/**
	 * Always reports the shared ResourceNameIndexFactory instance.
	 */
	public IIndexFactory<?, ResourceNameIndexChange, ? extends IIndex<ResourceNameIndexChange>> getFactory() {
		return ResourceNameIndexFactory.INSTANCE;
	}

	@Override
	public Class<IResourceNameIndex> getIndexInterface() {
		return IResourceNameIndex.class;
	}

}
