/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the edit context of the whole pool. */
package ch.dalbenex.core.undo;

import ch.dalbenex.core.resourcepool.IImmutableResourcePool.ResourcePoolLayer;
import ch.dalbenex.core.session.GlobalSessionContext;
import ch.dalbenex.core.session.ISessionContext;

/** Changes anywhere in a layer of the pool. Equal for equal layers. */
public final class GlobalEditContext implements IEditContext {

	public static final GlobalEditContext DEFAULT = new GlobalEditContext(ResourcePoolLayer.all());

	private final ResourcePoolLayer fLayer;

	private GlobalEditContext(ResourcePoolLayer layer) {
		fLayer = layer;
	}

	public static GlobalEditContext create(ResourcePoolLayer layer) {
		return layer.equals(DEFAULT.fLayer) ? DEFAULT : new GlobalEditContext(layer);
	}

	@Override
	public <R> R accept(IEditContextVisitor<R> visitor) {
		return visitor.visit(this);
	}

	@Override
	public ISessionContext getSessionContext() {
		return GlobalSessionContext.DEFAULT;
	}

	@Override
	public int hashCode() {
		return fLayer.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj || (obj instanceof GlobalEditContext && fLayer.equals(((GlobalEditContext) obj).fLayer));
	}

	@Override
	public String toString() {
		return "global edit context (" + fLayer + ")";
	}
}
