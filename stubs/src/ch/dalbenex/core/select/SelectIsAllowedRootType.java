/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: tells whether instances of a class may be root resources. */
package ch.dalbenex.core.select;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.job.Select;

/**
 * True if the class, or else the nearest superclass that says so, has the attribute {@link CorePackage#Class_allowRoot}
 * set to <code>true</code>.
 */
public class SelectIsAllowedRootType extends ReadJobNonNull<Boolean> {

	private final INode fType;

	public SelectIsAllowedRootType(INode type) {
		fType = type;
	}

	@Override
	protected Boolean doExecuteOn(ISelectable selectable) {
		for (final INode class_ : Select.superclasses(selectable, fType)) {
			final String value = Select.valueForAttributeOrNull(selectable, CorePackage.Class_allowRoot, class_);
			if (value != null) {
				return Boolean.valueOf(Boolean.parseBoolean(value.trim()));
			}
		}
		return Boolean.FALSE;
	}
}
