/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a node in a package. */
package ch.dalbenex.core;

/**
 * A node together with a package it lives in: the unit the UI handles. A value.
 */
public final class PackagedResource {

	private final Package fPackage;
	private final INode fResource;

	public PackagedResource(Package pkg, INode resource) {
		if (pkg == null || resource == null) {
			throw new IllegalArgumentException("A packaged resource needs a package and a node");
		}
		fPackage = pkg;
		fResource = resource;
	}

	public Package getPackage() {
		return fPackage;
	}

	public INode getResource() {
		return fResource;
	}

	@Override
	public int hashCode() {
		return fPackage.hashCode() * 31 + fResource.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PackagedResource)) {
			return false;
		}
		PackagedResource other = (PackagedResource) obj;
		return fResource.equals(other.fResource) && fPackage.equals(other.fPackage);
	}

	@Override
	public String toString() {
		return fResource + " in " + fPackage;
	}
}
