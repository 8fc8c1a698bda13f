/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the index of the model elements. */
package ch.dalbenex.core.index;

import ch.dalbenex.core.patch.ISimplePatch;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;

/**
 * The index of the elements (resources and statements) of the pool. In the stand-in each snapshot indexes its
 * statements by subject and object itself, so this index holds nothing and stays the same through every
 * change.
 */
public final class PersistentElementIndex implements IIndex<ElementIndexChange> {

	public static final PersistentElementIndex INSTANCE = new PersistentElementIndex();

	private PersistentElementIndex() {
		// single instance
	}

	@Override
	public IIndex<ElementIndexChange> update(IImmutableResourcePool newPool, ISimplePatch patch) {
		return this;
	}

	@Override
	public Class<PersistentElementIndex> getIndexInterface() {
		return PersistentElementIndex.class;
	}
}
