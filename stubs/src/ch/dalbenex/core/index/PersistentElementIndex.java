/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the index of the model elements. */
package ch.dalbenex.core.index;

import ch.dalbenex.core.patch.ISimplePatch;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;

/**
 * The index of the elements (resources and statements) of the pool. In the stand-in each snapshot indexes its
 * statements by subject, predicate and object itself, so this index holds nothing and stays the same through every
 * change.
 */
public final class PersistentElementIndex implements IIndex<ElementIndexChange> {

	public static final PersistentElementIndex INSTANCE = new PersistentElementIndex();

	private static final IIndexFactory<IImmutableResourcePool, ElementIndexChange, PersistentElementIndex> FACTORY = new IIndexFactory<IImmutableResourcePool, ElementIndexChange, PersistentElementIndex>() {
		@Override
		public String toString() {
			return "PersistentElementIndex factory";
		}
	};

	private PersistentElementIndex() {
		// single instance
	}

	@Override
	public IIndex<ElementIndexChange> update(IImmutableResourcePool newPool, ISimplePatch patch) {
		return this;
	}

	@Override
	public IIndexFactory<?, ElementIndexChange, ? extends IIndex<ElementIndexChange>> getFactory() {
		return FACTORY;
	}

	@Override
	public Class<PersistentElementIndex> getIndexInterface() {
		return PersistentElementIndex.class;
	}
}
