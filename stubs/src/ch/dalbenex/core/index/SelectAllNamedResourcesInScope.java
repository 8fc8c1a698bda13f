/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the named resources of a scope. */
package ch.dalbenex.core.index;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.select.ISelectable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The resources created in the packages of the scope that have a simple name.
 */
public class SelectAllNamedResourcesInScope extends ReadJobNonNull<Iterable<INode>> {

	private final IResourceScope fScope;

	public SelectAllNamedResourcesInScope(IResourceScope scope) {
		fScope = scope;
	}

	@Override
	protected Iterable<INode> doExecuteOn(ISelectable selectable) {
		final Set<INode> result = new LinkedHashSet<INode>();
		for (final Package pkg : selectable.getPackages(fScope)) {
			for (final INode node : selectable.getResources(pkg)) {
				if (Select.hasName(selectable, node)) {
					result.add(node);
				}
			}
		}
		return new ArrayList<INode>(result);
	}
}
