/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a read job about a node in a package. */
package ch.dalbenex.core.select;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.job.ReadJobNonNull;

/**
 * A read job about one node in one package. Jobs of the same class for the same package and node are equal.
 */
public abstract class PackageReadJobNonNull<T> extends ReadJobNonNull<T> {

	protected final Package fPackage;
	protected final INode fNode;

	protected PackageReadJobNonNull(Package pkg, INode node, boolean cacheable) {
		super(cacheable);
		fPackage = pkg;
		fNode = node;
	}

	@Override
	protected int calculateHashCode() {
		return (getClass().hashCode() * 31 + fPackage.hashCode()) * 31 + fNode.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		PackageReadJobNonNull<?> other = (PackageReadJobNonNull<?>) obj;
		return fPackage.equals(other.fPackage) && fNode.equals(other.fNode);
	}
}
