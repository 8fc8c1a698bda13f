/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears of scopes coming and going. */
package ch.dalbenex.core.listener;

import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.util.collection.immutable.IImmutableUnOrderedSet;

public interface IStructureListener {

	/** Scopes became visible or invisible to the session (scopes or their dependencies changed). */
	void postDependenciesChanged(IImmutableUnOrderedSet<IResourceScope> scopesAdded,
			IImmutableUnOrderedSet<IResourceScope> scopesRemoved);

	/** The scope that the session is bound to was disposed. */
	void postRootScopeDisposed();

	/** Ignores everything; subclasses override what they need. */
	class Stub implements IStructureListener {

		@Override
		public void postDependenciesChanged(IImmutableUnOrderedSet<IResourceScope> scopesAdded,
				IImmutableUnOrderedSet<IResourceScope> scopesRemoved) {
			// ignored
		}

		@Override
		public void postRootScopeDisposed() {
			// ignored
		}
	}
}
