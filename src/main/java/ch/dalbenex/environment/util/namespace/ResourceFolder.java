/*
 * Pairs a resource scope with a location string and compares by both values. It also builds the
 * default package that lives at that place.
 */
package ch.dalbenex.environment.util.namespace;

import ch.dalbenex.core.Package;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.util.ObjectUtil;

public class ResourceFolder {

    private final IResourceScope fScope;
    private final String fLocation;

    public ResourceFolder(final IResourceScope scope, final String location) {
        fScope = scope;
        fLocation = location;
    }

    public IResourceScope getScope() {
        return fScope;
    }

    public String getLocation() {
        return fLocation;
    }

    /**
     * Builds a new package with the empty name on each call; the namespace code treats the empty
     * name as the root of all dotted names.
     */
    public Package getDefaultPackage() {
        return new Package(fScope, fLocation, "");
    }

    @Override
    public String toString() {
        return ObjectUtil.getSimpleName(getClass()) + " [scope=" + getScope() + ", " + "location=" + getLocation() + "]";
    }

    public static ResourceFolder extract (Package packageObject) {
        return new ResourceFolder(packageObject.getScope(), packageObject.getLocation());
    }

    /**
     * Uses the same two fields as equals; both must be non-null, since they are dereferenced here
     * and in equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + fLocation.hashCode();
        result = prime * result + fScope.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ResourceFolder other = (ResourceFolder) obj;
        if (!fLocation.equals(other.fLocation))
            return false;
        if (!fScope.equals(other.fScope))
            return false;
        return true;
    }
}
