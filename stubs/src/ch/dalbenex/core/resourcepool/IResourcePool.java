/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the common view of pools. */
package ch.dalbenex.core.resourcepool;

import ch.dalbenex.core.scope.IResourceScope;

import java.util.Collection;

/**
 * The model database: the live pool ({@link IModifiableResourcePool}) or one of its immutable snapshots
 * ({@link IImmutableResourcePool}).
 */
public interface IResourcePool {

	/** @return the scopes in the pool */
	Collection<IResourceScope> getAllScopes();

	/** @return true if the scope is in the pool */
	boolean contains(IResourceScope scope);
}
