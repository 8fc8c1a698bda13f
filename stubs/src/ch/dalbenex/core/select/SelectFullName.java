/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: reads the full name of a packaged resource. */
package ch.dalbenex.core.select;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.job.Select;

/**
 * The full name of a packaged resource (see {@link Select#fullName}).
 */
public class SelectFullName extends ReadJobNonNull<String> {

	private final PackagedResource fResource;

	public SelectFullName(PackagedResource resource, boolean cacheable) {
		super(cacheable);
		fResource = resource;
	}

	@Override
	protected String doExecuteOn(ISelectable selectable) {
		return Select.fullName(selectable, fResource);
	}
}
