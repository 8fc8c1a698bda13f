/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: what resources and statements share. */
package ch.dalbenex.core;

import ch.dalbenex.core.id.INodeId;

/**
 * Something identified by its id: equal to every object of the same class with an equal id.
 */
abstract class AbstractIdentified {

	public abstract INodeId getId();

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj
				|| (obj != null && obj.getClass() == getClass() && getId().equals(((AbstractIdentified) obj).getId()));
	}
}
