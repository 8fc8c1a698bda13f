/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: scopes or their dependencies changed. */
package ch.dalbenex.core.notification;

import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.util.collection.immutable.IImmutableUnOrderedSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Scopes were added to or removed from the visible structure (scopes or their dependencies changed). */
public class NotifyStructureChange extends AbstractResourcePoolNotification {

	private final List<IResourceScope> fAdded;
	private final IImmutableUnOrderedSet<IResourceScope> fRemoved;

	public NotifyStructureChange(IImmutableResourcePool pre, IImmutableResourcePool post, Iterable<IResourceScope> added,
			IImmutableUnOrderedSet<IResourceScope> removed) {
		super(pre, post);
		List<IResourceScope> list = new ArrayList<IResourceScope>();
		for (IResourceScope scope : added) {
			list.add(scope);
		}
		fAdded = Collections.unmodifiableList(list);
		fRemoved = removed;
	}

	public Iterable<IResourceScope> getScopesAdded() {
		return fAdded;
	}

	public IImmutableUnOrderedSet<IResourceScope> getScopesRemoved() {
		return fRemoved;
	}

	@Override
	public <R> R accept(IResourcePoolNotificationVisitor<R> visitor) {
		return visitor.visit(this);
	}
}
