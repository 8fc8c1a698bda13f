/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: what the name indexes share. */
package ch.dalbenex.core.index;

import ch.dalbenex.core.INode;
import ch.dalbenex.util.collection.IUnOrderedSet;
import ch.dalbenex.util.collection.immutable.ImmutableCollections;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A name index with a fast reverse lookup (the named resources by simple name), kept under {@link IResourceNameIndex}.
 * Its names are not derived from the changes of the pool: it forces no index change notification and is not always in
 * sync.
 */
abstract class AbstractResourceNameIndex implements IResourceNameIndex {

	/**
	 * @return the named resources by simple name
	 */
	abstract Map<String, Set<INode>> bySimpleName();

	@Override
	public boolean supportsFastReverseLookup() {
		return true;
	}

	@Override
	public IUnOrderedSet<INode> getBySimpleName(String simpleName) {
		return ImmutableCollections.<INode> asUnOrderedSet(bySimpleName().getOrDefault(simpleName, Collections.<INode> emptySet()));
	}

	@Override
	public boolean forceIndexChangeNotification() {
		return false;
	}

	@Override
	public boolean isAlwaysInSync() {
		return false;
	}

	@Override
	public Class<IResourceNameIndex> getIndexInterface() {
		return IResourceNameIndex.class;
	}
}
