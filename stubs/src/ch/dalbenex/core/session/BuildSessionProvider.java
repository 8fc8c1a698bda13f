/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: read sessions for builds. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.cache.ConcurrentReadJobCache;
import ch.dalbenex.core.job.ReadJobCheckForNull;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.notification.INotificationListener;
import ch.dalbenex.core.notification.IResourcePoolNotification;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool.ResourcePoolLayer;
import ch.dalbenex.core.resourcepool.IModifiableResourcePool;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.util.listener.IListenerHandle;

import javax.annotation.CheckForNull;

/**
 * Between {@link #enterBuild()} and the matching {@link #leaveBuild()} all build sessions read one snapshot of the
 * pool (taken at the outermost enter), outside a build the current one. Results of cacheable jobs are shared by the
 * build sessions if caching is on; after {@link #start()} the cache is dropped whenever the pool changes.
 */
public class BuildSessionProvider implements IBuildSessionProvider {

	private final IModifiableResourcePool fResourcePool;

	private final ResourcePoolLayer fLayer;

	private final boolean fCaching;

	private final ConcurrentReadJobCache fCache;

	private int fBuildDepth = 0;

	@CheckForNull
	private IImmutableResourcePool fBuildSnapshot;

	private IListenerHandle fNotificationHandle = IListenerHandle.DUMMY;

	public BuildSessionProvider(IModifiableResourcePool resourcePool, ResourcePoolLayer layer, boolean caching, int cacheSize) {
		fResourcePool = resourcePool;
		fLayer = layer;
		fCaching = caching;
		fCache = new ConcurrentReadJobCache(cacheSize);
	}

	public synchronized void start() {
		fNotificationHandle.remove();
		fNotificationHandle = fResourcePool.addNotificationListener(new INotificationListener<IResourcePoolNotification>() {

			@Override
			public void handle(IResourcePoolNotification notification) {
				if (notification.getPostModificationPool() != notification.getPreModificationPool()) {
					fCache.clear();
				}
			}
		});
	}

	public synchronized void dispose() {
		fNotificationHandle.remove();
		fNotificationHandle = IListenerHandle.DUMMY;
		fCache.dispose();
	}

	@Override
	public synchronized void enterBuild() {
		if (fBuildDepth++ == 0) {
			fBuildSnapshot = fResourcePool.getCurrentSnapshot();
		}
	}

	@Override
	public synchronized void leaveBuild() {
		if (fBuildDepth == 0) {
			throw new IllegalStateException("leaveBuild without enterBuild");
		}
		if (--fBuildDepth == 0) {
			fBuildSnapshot = null;
		}
	}

	private synchronized IImmutableResourcePool snapshot() {
		final IImmutableResourcePool snapshot = fBuildSnapshot;
		return snapshot != null ? snapshot : fResourcePool.getCurrentSnapshot();
	}

	@Override
	public IBuildSession createBuildSession(final IResourceScope scope) throws UnknownScopeException {
		final IImmutableResourcePool snapshot = snapshot();
		if (!snapshot.contains(scope)) {
			throw new UnknownScopeException(scope);
		}
		return new IBuildSession() {

			private boolean fDisposed = false;

			@Override
			public <T> T execute(ReadJobNonNull<T> job) {
				checkNotDisposed();
				return fCaching ? SessionReads.execute(job, snapshot, fCache) : job.executeOn(snapshot);
			}

			@Override
			@CheckForNull
			public <T> T execute(ReadJobCheckForNull<T> job) {
				checkNotDisposed();
				return fCaching ? SessionReads.execute(job, snapshot, fCache) : job.executeOn(snapshot);
			}

			@Override
			public void dispose() {
				fDisposed = true;
			}

			private void checkNotDisposed() {
				if (fDisposed) {
					throw new IllegalStateException("The build session of " + scope.getName() + " is disposed");
				}
			}
		};
	}

	@Override
	public String toString() {
		return "BuildSessionProvider (" + fLayer + ")";
	}
}
