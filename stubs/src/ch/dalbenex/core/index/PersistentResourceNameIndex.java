/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: an immutable index of the resource names. */
package ch.dalbenex.core.index;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.patch.ISimplePatch;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.resourcepool.PersistentResourcePool;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;

/**
 * Simple names (with the reverse lookup by name) and dot separated full names of resources, as the plug-in's name
 * updater fills them in. Each update returns a new index; an index never changes. Names asked with another separator
 * (or not filled in) are computed on the snapshot the index was last updated with.
 */
public final class PersistentResourceNameIndex extends AbstractResourceNameIndex {

	private static final char SEPARATOR = '.';

	private final Map<INode, String> fSimpleNames;

	private final Map<String, Set<INode>> fBySimpleName;

	private final Map<PackagedResource, String> fFullNames;

	private final IImmutableResourcePool fPool;

	public PersistentResourceNameIndex() {
		this(Collections.<INode, String> emptyMap(), Collections.<String, Set<INode>> emptyMap(), Collections.<PackagedResource, String> emptyMap(),
				PersistentResourcePool.EMPTY);
	}

	private PersistentResourceNameIndex(Map<INode, String> simpleNames, Map<String, Set<INode>> bySimpleName, Map<PackagedResource, String> fullNames,
			IImmutableResourcePool pool) {
		fSimpleNames = simpleNames;
		fBySimpleName = bySimpleName;
		fFullNames = fullNames;
		fPool = pool;
	}

	/**
	 * @return the index with the new simple name of the node (none if null)
	 */
	public PersistentResourceNameIndex updateSimpleName(INode node, @CheckForNull String newName, @CheckForNull String oldName, IImmutableResourcePool pool) {
		final Map<INode, String> simpleNames = new HashMap<INode, String>(fSimpleNames);
		final Map<String, Set<INode>> bySimpleName = new HashMap<String, Set<INode>>(fBySimpleName);
		final String previous = newName == null ? simpleNames.remove(node) : simpleNames.put(node, newName);
		for (final String name : new String[] { previous, oldName }) {
			if (name != null && !name.equals(newName) && bySimpleName.containsKey(name)) {
				final Set<INode> namesakes = new LinkedHashSet<INode>(bySimpleName.get(name));
				namesakes.remove(node);
				if (namesakes.isEmpty()) {
					bySimpleName.remove(name);
				}
				else {
					bySimpleName.put(name, Collections.unmodifiableSet(namesakes));
				}
			}
		}
		if (newName != null) {
			final Set<INode> namesakes = new LinkedHashSet<INode>(bySimpleName.getOrDefault(newName, Collections.<INode> emptySet()));
			namesakes.add(node);
			bySimpleName.put(newName, Collections.unmodifiableSet(namesakes));
		}
		return new PersistentResourceNameIndex(Collections.unmodifiableMap(simpleNames), Collections.unmodifiableMap(bySimpleName), fFullNames, pool);
	}

	/**
	 * @return the index with the full name of the node in its main package computed on the snapshot
	 */
	public PersistentResourceNameIndex updateFullName(INode node, IImmutableResourcePool pool) {
		final Map<PackagedResource, String> fullNames = new HashMap<PackagedResource, String>();
		for (final Map.Entry<PackagedResource, String> entry : fFullNames.entrySet()) {
			if (!entry.getKey().getResource().equals(node)) {
				fullNames.put(entry.getKey(), entry.getValue());
			}
		}
		final Package pkg = Select.mainPackage(pool, node);
		if (pkg != null) {
			final PackagedResource resource = new PackagedResource(pkg, node);
			fullNames.put(resource, Select.fullName(pool, resource, SEPARATOR));
		}
		return new PersistentResourceNameIndex(fSimpleNames, fBySimpleName, Collections.unmodifiableMap(fullNames), pool);
	}

	@Override
	public boolean hasName(INode resource) {
		return fSimpleNames.containsKey(resource);
	}

	@Override
	@CheckForNull
	public String getSimpleName(INode resource) {
		return fSimpleNames.get(resource);
	}

	@Override
	public String getFullName(PackagedResource resource, char separator) {
		final String fullName = separator == SEPARATOR ? fFullNames.get(resource) : null;
		return fullName != null ? fullName : Select.fullName(fPool, resource, separator);
	}

	@Override
	public String getNamespace(PackagedResource resource, char separator) {
		return Select.namespace(fPool, resource, separator);
	}

	@Override
	Map<String, Set<INode>> bySimpleName() {
		return fBySimpleName;
	}

	@Override
	public Iterable<INode> getAllNamedResources() {
		return fSimpleNames.keySet();
	}

	/**
	 * @return the same names, with the new snapshot for computed names
	 */
	@Override
	public IIndex<ResourceNameIndexChange> update(IImmutableResourcePool newPool, ISimplePatch patch) {
		if (newPool == fPool) {
			return this;
		}
		return new PersistentResourceNameIndex(fSimpleNames, fBySimpleName, fFullNames, newPool);
	}

	@Override
	public String toString() {
		return "PersistentResourceNameIndex: " + fSimpleNames.size() + " names";
	}
}
