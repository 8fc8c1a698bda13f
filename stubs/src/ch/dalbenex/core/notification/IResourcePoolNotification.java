/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: an event of the pool. */
package ch.dalbenex.core.notification;

import ch.dalbenex.core.resourcepool.IImmutableResourcePool;

/** An event of the pool, in the order the pool committed it. */
public interface IResourcePoolNotification {

	<R> R accept(IResourcePoolNotificationVisitor<R> visitor);

	/** @return the snapshot of the pool before the event */
	IImmutableResourcePool getPreModificationPool();

	/** @return the snapshot of the pool after the event */
	IImmutableResourcePool getPostModificationPool();
}
