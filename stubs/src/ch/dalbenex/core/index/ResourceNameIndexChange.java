/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: what changed in the name index. */
package ch.dalbenex.core.index;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.util.collection.immutable.IImmutableUnOrderedSet;

/** The resources whose simple or full names changed, the names now shared, and whether the named set changed. */
public final class ResourceNameIndexChange implements IIndexChange {

	private final IImmutableUnOrderedSet<INode> fSimpleNames;
	private final IImmutableUnOrderedSet<PackagedResource> fFullNames;
	private final IImmutableUnOrderedSet<String> fNamesakes;
	private final boolean fNamedSetChanged;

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
		fFullNames = fullNames;
		fNamesakes = namesakes;
		fNamedSetChanged = namedSetChanged;
	}

	public IImmutableUnOrderedSet<INode> getSimpleNames() {
		return fSimpleNames;
	}

	public IImmutableUnOrderedSet<PackagedResource> getFullNames() {
		return fFullNames;
	}

	public IImmutableUnOrderedSet<String> getNamesakes() {
		return fNamesakes;
	}

	public boolean isNamedSetChanged() {
		return fNamedSetChanged;
	}
}
