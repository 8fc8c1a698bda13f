/*
 * Wraps a package as a namespace whose name is the package name and whose location is the
 * package's scope and location. Its parent is the enclosing package, or the resource folder once
 * there is no enclosing package. Shared converters map packages to this namespace or to its
 * parent.
 */
package ch.dalbenex.environment.util.namespace;

import ch.dalbenex.core.Package;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.convert.IConverter;

public class PackageNamespace extends Namespace {

    /**
     * For example, a package without a parent maps to the folder namespace of its own scope and
     * location, which closes the parent chain.
     */
    private static class ExtractPackageNamespace implements IConverter<Package, Namespace> {

        public static final IConverter<Package, ? extends Namespace> INSTANCE = new ExtractPackageNamespace();

        @Override
        public Namespace convert(Package from) {
            Package parent = from.getParent();
            if (parent == null) return new ResourceFolderNamespace(from.getScope(), from.getLocation());
            return new PackageNamespace(parent);
        }
    }

    private static class PackageToNamespace implements IConverter<Package, PackageNamespace> {

        public static final IConverter<Package, PackageNamespace> INSTANCE = new PackageToNamespace();

        @Override
        public PackageNamespace convert (Package from) {
            return new PackageNamespace(from);
        }
    }

    private final Package fPackage;
    /**
     * Taken once at construction, so later renames of the package are not seen by equals or
     * hashCode.
     */
    private final String fFullname;

    public PackageNamespace(Package packageObject) {
        fPackage = packageObject;
        fFullname = packageObject.getName();
    }

    public Package getPackage() {
        return fPackage;
    }

    @Override
    public Package extractPackage() {
        return getPackage();
    }

    /**
     * Reuses the shared converter, so the parent is rebuilt on each call rather than stored.
     */
    @Override
    protected Namespace getParent() {
        return extractPackageNamespace().convert(fPackage);
    }

    @Override
    public ResourceFolder getLocation() {
        // A new folder is built on each call, which is fine because folder equality compares
        // values.
        return ResourceFolder.extract(fPackage);
    }

    @Override
    public String getName() {
        return fFullname;
    }

    @Override
    public <R> R accept (INamespaceVisitor<R> visitor) {
        return visitor.visit(this);
    }

    public static IConverter<Package, ? extends Namespace> extractPackageNamespace() {
        return ExtractPackageNamespace.INSTANCE;
    }

    public static IConverter<Package, PackageNamespace> packageToNamespace() {
        return PackageToNamespace.INSTANCE;
    }

    @Override
    public String toString() {
        return ObjectUtil.getSimpleName(getClass()) + " [package=" + fPackage + ", fullname=" + fFullname + "]";
    }
}
