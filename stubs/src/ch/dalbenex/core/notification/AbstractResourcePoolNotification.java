/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: common part of the pool events. */
package ch.dalbenex.core.notification;

import ch.dalbenex.core.resourcepool.IImmutableResourcePool;

/** Holds the snapshots before and after an event. */
public abstract class AbstractResourcePoolNotification implements IResourcePoolNotification {

	private final IImmutableResourcePool fPre;
	private final IImmutableResourcePool fPost;

	protected AbstractResourcePoolNotification(IImmutableResourcePool pre, IImmutableResourcePool post) {
		fPre = pre;
		fPost = post;
	}

	@Override
	public IImmutableResourcePool getPreModificationPool() {
		return fPre;
	}

	@Override
	public IImmutableResourcePool getPostModificationPool() {
		return fPost;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
