/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a secondary index held by the pool. */
package ch.dalbenex.core.index;

import ch.dalbenex.core.patch.ISimplePatch;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;

/**
 * An immutable secondary index held by the pool under its index interface; replaced by updateIndex.
 */
public interface IIndex<C extends IIndexChange> {

	/** @return the index after the change, which led to the new pool (may be this) */
	IIndex<C> update(IImmutableResourcePool newPool, ISimplePatch patch);

	/** @return the interface the pool keeps the index under */
	Class<? extends IIndex<C>> getIndexInterface();
}
