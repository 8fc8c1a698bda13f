/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: what changed in the name index. */
package ch.dalbenex.core.index;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.util.collection.immutable.IImmutableUnOrderedSet;

/** The resources whose simple names changed. */
public final class ResourceNameIndexChange implements IIndexChange {

	private final IImmutableUnOrderedSet<INode> fSimpleNames;

	/**
	 * @param simpleNames
	 *           the resources whose simple name changed
	 * @param fullNames
	 *           the resources whose full name changed
	 * @param namesakes
	 *           the simple names whose set of bearers changed
	 * @param namedSetChanged
	 *           true if resources got or lost a name
	 */
	public ResourceNameIndexChange(IImmutableUnOrderedSet<INode> simpleNames,
			IImmutableUnOrderedSet<PackagedResource> fullNames, IImmutableUnOrderedSet<String> namesakes,
			boolean namedSetChanged) {
		fSimpleNames = simpleNames;
	}

	public IImmutableUnOrderedSet<INode> getSimpleNames() {
		return fSimpleNames;
	}
}
