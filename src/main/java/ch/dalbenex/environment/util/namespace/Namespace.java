/*
 * Models three kinds of namespace (a package, a resource that may own nested resources, and a
 * whole resource folder) behind one abstract type. Two namespaces are equal when they have the
 * same class, location and name, so freshly built instances stand for the same namespace. Each
 * namespace links upward through getParent, and the parent tests are built on that link and on
 * dotted names. Static helpers dispatch through the visitor to map a resource placement to a
 * namespace, and a namespace to an edit context or a placement.
 */
package ch.dalbenex.environment.util.namespace;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.model.aspects.IResourcePlacement;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.core.undo.RootResourceEditContext;
import ch.dalbenex.core.undo.ScopeEditContext;
import ch.dalbenex.util.Assert;

import javax.annotation.CheckForNull;

public abstract class Namespace {

    public abstract String getName();

    /**
     * Compares against the other namespace's parent through equals, so a null parent, as a folder
     * namespace returns, simply yields false.
     */
    public boolean isDirectParentOf (Namespace namespace) {
        return equals(namespace.getParent());
    }

    /**
     * Requires the same resource folder, rejects folder namespaces as descendants, then tests the
     * dotted-name prefix: the empty name is a parent of every non-empty name, and "a.b" is a
     * parent of "a.b.c" and "a.b.c.d" but not of "a.bc". Equal names, including two empty names,
     * give false.
     */
    public boolean isIndirectParentOf (Namespace namespace) {
        if (!namespace.getLocation().equals(getLocation())) return false;
        if (namespace instanceof ResourceFolderNamespace) return false;
        String name = getName();
        String otherName = namespace.getName();
        if ((name.length() == 0 &&  otherName.length() > 0) || otherName.startsWith(name + ".")) {
            return true;
        }
        return false;
    }

    /**
     * An aggregated placement becomes the namespace of its owning resource, and a root placement
     * becomes the namespace of its package.
     */
    public static Namespace create (final IReadJobExecutor executor, IResourcePlacement placement) {
        return placement.accept(new IResourcePlacement.IResourcePlacementVisitor<Namespace>() {

            @Override
            public Namespace visit(IResourcePlacement.AggregatedPlacement aggregatedPlacement) {
                return new ResourceNamespace(executor, aggregatedPlacement.getOwner());
            }

            @Override
            public Namespace visit(IResourcePlacement.RootResourcePlacement rootResourcePlacement) {
                return new PackageNamespace(rootResourcePlacement.getPackage());
            }
        });
    }

    /**
     * Null marks the top of the chain, which the folder namespace returns.
     */
    @CheckForNull
    protected abstract Namespace getParent();

    public abstract ResourceFolder getLocation();

    public abstract Package extractPackage();

    @Override
    public final int hashCode() {
        // Mixes the same three values that equals compares, with factor 31, so equal namespaces
        // hash alike; the method is final so subclasses cannot break that pairing.
        return ((getName().hashCode() * 31 + getLocation().hashCode()) * 31 + getClass().hashCode());
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) return true;
        if ((obj == null) || (obj.getClass() != getClass())) return false;
        if (!getLocation().equals(((Namespace)obj).getLocation())) return false;
        if (!getName().equals(((Namespace)obj).getName())) return false;
        return true;
    }

    public abstract <R> R accept (INamespaceVisitor<R> visitor);

    static public interface INamespaceVisitor<R> {
        R visit(PackageNamespace packageNamespace);
        R visit(ResourceNamespace resourceNamespace);
        R visit(ResourceFolderNamespace resourceFolderNamespace);
    }

    /**
     * Packages and folders are edited through the context of their scope, and resources through
     * the context of their root resource.
     */
    public static IEditContext getEditorContext (final IReadJobExecutor executor, Namespace namespace) {
        return namespace.accept(new INamespaceVisitor<IEditContext>() {

            @Override
            public IEditContext visit(PackageNamespace packageNamespace) {
                return new ScopeEditContext(packageNamespace.getPackage().getScope());
            }

            @Override
            public IEditContext visit(ResourceNamespace resourceNamespace) {
                return RootResourceEditContext.forAnyResource(executor, resourceNamespace.getResource());
            }

            @Override
            public IEditContext visit(ResourceFolderNamespace resourceFolderNamespace) {
                return new ScopeEditContext(resourceFolderNamespace.getLocation().getScope());
            }
        });
    }

    /**
     * Same as the two-argument form, except that a package namespace yields a context for adding
     * newResource to that package.
     */
    public static IEditContext getEditorContext(final IReadJobExecutor executor, Namespace namespace, final INode newResource) {
        return namespace.accept(new INamespaceVisitor<IEditContext>() {
                @Override
                public IEditContext visit(PackageNamespace packageNamespace) {
                    return new RootResourceEditContext(packageNamespace.getPackage(), newResource);
                }

                @Override
                public IEditContext visit(ResourceNamespace resourceNamespace) {
                    return RootResourceEditContext.forAnyResource(executor, resourceNamespace.getResource());
                }

                @Override
                public IEditContext visit(ResourceFolderNamespace resourceFolderNamespace) {
                    return new ScopeEditContext(resourceFolderNamespace.getLocation().getScope());
                }
            });
        }

    /**
     * A resource namespace needs ownRelation to aggregate under its resource; the other two kinds
     * place a root resource and ignore it.
     */
    public static IResourcePlacement extractResourcePlacement(Namespace namespace, final INode ownRelation) {
        return namespace.accept(new INamespaceVisitor<IResourcePlacement> () {

            @Override
            public IResourcePlacement visit(PackageNamespace packageNamespace) {
                return new IResourcePlacement.RootResourcePlacement(packageNamespace.getPackage());
            }

            @Override
            public IResourcePlacement visit(ResourceNamespace resourceNamespace) {
                Assert.assertNotNull(ownRelation);
                return new IResourcePlacement.AggregatedPlacement(resourceNamespace.getResource(), ownRelation);
            }

            @Override
            public IResourcePlacement visit(ResourceFolderNamespace resourceFolderNamespace) {
                // A folder namespace has no package of its own, so its default package with the
                // empty name is used.
                return new IResourcePlacement.RootResourcePlacement(resourceFolderNamespace.extractPackage());
            }
            
        });
    }
}
