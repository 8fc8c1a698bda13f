/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the own-closure of a packaged resource. */
package ch.dalbenex.core.select;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.job.ReadJobNonNull;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The resource itself and every resource it owns in its package, directly or indirectly (breadth first).
 */
public class SelectAllOwnedResourcesWithPackages extends ReadJobNonNull<List<PackagedResource>> {

	private final PackagedResource fResource;

	public SelectAllOwnedResourcesWithPackages(PackagedResource resource) {
		fResource = resource;
	}

	@Override
	protected List<PackagedResource> doExecuteOn(ISelectable selectable) {
		final Set<INode> closure = new LinkedHashSet<INode>();
		final List<INode> pending = new ArrayList<INode>();
		pending.add(fResource.getResource());
		while (!pending.isEmpty()) {
			final INode current = pending.remove(0);
			if (!closure.add(current)) {
				continue;
			}
			for (final Statement statement : selectable.getStatements(current)) {
				if (statement.isOwn() && statement.getPackage().equals(fResource.getPackage())) {
					pending.add(statement.object());
				}
			}
		}
		final List<PackagedResource> result = new ArrayList<PackagedResource>();
		for (final INode node : closure) {
			result.add(new PackagedResource(fResource.getPackage(), node));
		}
		return result;
	}
}
