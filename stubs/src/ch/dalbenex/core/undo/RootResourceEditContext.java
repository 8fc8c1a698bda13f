/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the edit context of one root resource (one file). */
package ch.dalbenex.core.undo;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool.ResourcePoolLayer;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.session.ISessionContext;
import ch.dalbenex.core.session.ScopeSessionContext;

/**
 * Transactions and undo history of one root resource; its sessions read the scope of the root resource.
 */
public final class RootResourceEditContext implements IEditContext {

	private final PackagedResource fRootResource;

	private final ResourcePoolLayer fLayer;

	public RootResourceEditContext(Package pkg, INode rootResource) {
		this(new PackagedResource(pkg, rootResource));
	}

	public RootResourceEditContext(PackagedResource rootResource) {
		this(rootResource, ResourcePoolLayer.all());
	}

	private RootResourceEditContext(PackagedResource rootResource, ResourcePoolLayer layer) {
		fRootResource = rootResource;
		fLayer = layer;
	}

	/**
	 * @return the edit context of the root resource that owns the resource (directly or indirectly) in its package
	 */
	public static RootResourceEditContext forAnyResource(IReadJobExecutor executor, PackagedResource resource) {
		return forAnyResource(executor, resource, ResourcePoolLayer.all());
	}

	public static RootResourceEditContext forAnyResource(IReadJobExecutor executor, PackagedResource resource, ResourcePoolLayer layer) {
		return new RootResourceEditContext(Select.rootResource(executor, resource), layer);
	}

	public PackagedResource getRootResource() {
		return fRootResource;
	}

	public IResourceScope getScope() {
		return fRootResource.getPackage().getScope();
	}

	@Override
	public <R> R accept(IEditContextVisitor<R> visitor) {
		return visitor.visit(this);
	}

	@Override
	public ISessionContext getSessionContext() {
		return new ScopeSessionContext(getScope());
	}

	@Override
	public int hashCode() {
		return fRootResource.hashCode() * 31 + fLayer.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RootResourceEditContext)) {
			return false;
		}
		final RootResourceEditContext other = (RootResourceEditContext) obj;
		return fRootResource.equals(other.fRootResource) && fLayer.equals(other.fLayer);
	}

	@Override
	public String toString() {
		return "edit context of root resource " + fRootResource;
	}
}
