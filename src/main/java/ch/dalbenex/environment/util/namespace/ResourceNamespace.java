/*
 * Represents a resource inside a package as a namespace named by its full name. Its parent is the
 * resource whose statement owns it, or the package once no owner is found, so parents climb
 * through nested resources before reaching packages. Full names and owners are read through the
 * read job executor held by each instance.
 */
package ch.dalbenex.environment.util.namespace;

import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.convert.IConverter;

public class ResourceNamespace extends Namespace {

    /**
     * Looks up the statement that owns the resource; with none, the resource sits directly in its
     * package, otherwise the owner is that statement's subject in the statement's package.
     */
    private static class ExtractNamespace implements IConverter<PackagedResource, Namespace> {

        private final IReadJobExecutor fGlobalReader;

        private ExtractNamespace (IReadJobExecutor globalReader) {
            fGlobalReader = globalReader;
        }

        @Override
        public Namespace convert(PackagedResource from) {
            Statement owner = Select.ownStatementOrNull(fGlobalReader, from.getPackage(), from.getResource());

            if (owner == null) return new PackageNamespace(from.getPackage());
            return new ResourceNamespace(fGlobalReader, new PackagedResource(owner.getPackage(), owner.subject()));
        }
    }

    private static class ResourceToNamespace implements IConverter<PackagedResource, ResourceNamespace> {

        private final IReadJobExecutor fGlobalReader;

        private ResourceToNamespace (IReadJobExecutor globalReader) {
            fGlobalReader = globalReader;
        }

        @Override
        public ResourceNamespace convert(PackagedResource from) {
            return new ResourceNamespace(fGlobalReader, from);
        }
    }

    private final IReadJobExecutor fReadJobExecutor;
    private final PackagedResource fResource;
    /**
     * Computed once at construction, so equality uses the name as it was then.
     */
    private final String fFullName;

    public ResourceNamespace(IReadJobExecutor readJobExecutor, PackagedResource resource) {
        fReadJobExecutor = readJobExecutor;
        fResource = resource;
        fFullName = Select.fullName(readJobExecutor, resource);
    }

    @Override
    public Package extractPackage() {
        return getResource().getPackage();
    }

    public PackagedResource getResource() {
        return fResource;
    }

    /**
     * Derived from the resource's package, so nested resources share their package's folder.
     */
    @Override
    public ResourceFolder getLocation() {
        Package locationPackage = fResource.getPackage();
        return new ResourceFolder(locationPackage.getScope(), locationPackage.getLocation());
    }

    /**
     * A new converter is made on each call because it must carry this namespace's executor.
     */
    @Override
    protected Namespace getParent() {
        return new ExtractNamespace(fReadJobExecutor).convert(fResource);
    }

    @Override
    public String getName() {
        return fFullName;
    }

    @Override
    public <R> R accept (INamespaceVisitor<R> visitor) {
        return visitor.visit(this);
    }

    /**
     * Each call returns a new converter bound to the given reader, unlike the shared package
     * converters.
     */
    public static IConverter<PackagedResource, ? extends Namespace> extractResourceNamespace(IReadJobExecutor globalReader) {
        return new ExtractNamespace(globalReader);
    }

    public static IConverter<PackagedResource, ResourceNamespace> resourceToNamespace(IReadJobExecutor globalReader) {
        return new ResourceToNamespace(globalReader);
    }

    @Override
    public String toString() {
        return ObjectUtil.getSimpleName(getClass()) + " [readJobExecutor=" + fReadJobExecutor + ", resource=" + fResource + ", fullName=" + fFullName + "]";
    }
}
