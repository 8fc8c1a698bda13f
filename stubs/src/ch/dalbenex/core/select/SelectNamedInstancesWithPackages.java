/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the named instances of a class with their packages. */
package ch.dalbenex.core.select;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.job.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * The instances of a class (see {@link Select#instancesWithPackage}) that have a simple name.
 */
public class SelectNamedInstancesWithPackages extends ReadJobNonNull<Iterable<PackagedResource>> {

	private final INode fType;

	public SelectNamedInstancesWithPackages(INode type) {
		fType = type;
	}

	@Override
	protected Iterable<PackagedResource> doExecuteOn(ISelectable selectable) {
		final List<PackagedResource> result = new ArrayList<PackagedResource>();
		for (final PackagedResource instance : Select.instancesWithPackage(selectable, fType)) {
			if (Select.hasName(selectable, instance.getResource())) {
				result.add(instance);
			}
		}
		return result;
	}
}
