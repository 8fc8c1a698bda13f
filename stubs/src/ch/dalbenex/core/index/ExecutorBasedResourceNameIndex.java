/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a name index that asks a read job executor. */
package ch.dalbenex.core.index;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.patch.ISimplePatch;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.scope.IResourceScope;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.CheckForNull;

/**
 * Answers each name query with {@link Select} on the executor and keeps the answers for good (for executors whose
 * model does not change: they follow no change of the model); the reverse lookup scans the named resources of all
 * scopes once.
 */
public final class ExecutorBasedResourceNameIndex extends AbstractResourceNameIndex {

	private final IReadJobExecutor fExecutor;

	private final Map<INode, Optional<String>> fSimpleNames = new ConcurrentHashMap<INode, Optional<String>>();

	private final Map<PackagedResource, String> fFullNames = new ConcurrentHashMap<PackagedResource, String>();

	@CheckForNull
	private Map<String, Set<INode>> fBySimpleName;

	private ExecutorBasedResourceNameIndex(IReadJobExecutor executor) {
		fExecutor = executor;
	}

	public static IResourceNameIndex createPermanentCachedSupportReverseLookup(IReadJobExecutor executor) {
		return new ExecutorBasedResourceNameIndex(executor);
	}

	@Override
	public boolean hasName(INode resource) {
		return getSimpleName(resource) != null;
	}

	@Override
	@CheckForNull
	public String getSimpleName(INode resource) {
		return fSimpleNames.computeIfAbsent(resource, r -> Optional.ofNullable(Select.simpleName(fExecutor, r))).orElse(null);
	}

	@Override
	public String getFullName(PackagedResource resource, char separator) {
		if (separator != '.') {
			return Select.fullName(fExecutor, resource, separator);
		}
		return fFullNames.computeIfAbsent(resource, r -> Select.fullName(fExecutor, r));
	}

	@Override
	public String getNamespace(PackagedResource resource, char separator) {
		return Select.namespace(fExecutor, resource, separator);
	}

	@Override
	public Iterable<INode> getAllNamedResources() {
		final List<INode> result = new ArrayList<INode>();
		for (final Set<INode> namesakes : bySimpleName().values()) {
			result.addAll(namesakes);
		}
		return result;
	}

	@Override
	synchronized Map<String, Set<INode>> bySimpleName() {
		if (fBySimpleName == null) {
			final Map<String, Set<INode>> bySimpleName = new LinkedHashMap<String, Set<INode>>();
			for (final IResourceScope scope : Select.allAvailableRequiredScopes(fExecutor)) {
				for (final INode node : fExecutor.execute(new SelectAllNamedResourcesInScope(scope))) {
					final String name = getSimpleName(node);
					if (name != null) {
						bySimpleName.computeIfAbsent(name, n -> new LinkedHashSet<INode>()).add(node);
					}
				}
			}
			fBySimpleName = bySimpleName;
		}
		return fBySimpleName;
	}

	@Override
	public IIndex<ResourceNameIndexChange> update(IImmutableResourcePool newPool, ISimplePatch patch) {
		return this;
	}
}
