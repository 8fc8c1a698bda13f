/*
 * Treats a whole resource folder as the topmost namespace, with no parent and a fixed name.
 * Because the name is constant, equality between folder namespaces depends only on the folder.
 */
package ch.dalbenex.environment.util.namespace;

import ch.dalbenex.core.Package;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.util.ObjectUtil;

public class ResourceFolderNamespace extends Namespace {

    private final ResourceFolder fFolder;

    public ResourceFolderNamespace(IResourceScope scope, String location) {
        this (new ResourceFolder(scope, location));
    }

    public ResourceFolderNamespace(ResourceFolder location) {
        fFolder = location;
    }

    /**
     * A namespace whose parent is this folder counts first; otherwise the check runs as the
     * default package, which accepts any non-folder namespace in the same folder with a non-empty
     * name.
     */
    @Override
    public boolean isIndirectParentOf(Namespace namespace) {
        if (isDirectParentOf(namespace)) return true;
        return new PackageNamespace(new Package(fFolder.getScope(), fFolder.getLocation(), "")).isIndirectParentOf(namespace);
    }

    @Override
    public String getName() {
        return "ResourceFolder";
    }

    /**
     * The root of the parent chain.
     */
    @Override
    protected Namespace getParent() {
        return null;
    }

    @Override
    public ResourceFolder getLocation() {
        return fFolder;
    }

    @Override
    public Package extractPackage() {
        return getLocation().getDefaultPackage();
    }

    @Override
    public <R> R accept(INamespaceVisitor<R> visitor) {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return ObjectUtil.getSimpleName(getClass()) + " [folder=" + fFolder + "]";
    }
}
