/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: gives the factory of fresh ids. */
package ch.dalbenex.core.id;

public final class NodeIdFactoryProvider {

	private static final INodeIdFactory INSTANCE = new INodeIdFactory() {
		@Override
		public INodeId create() {
			return NodeId.random();
		}
	};

	private NodeIdFactoryProvider() {
		// static only
	}

	public static INodeIdFactory instance() {
		return INSTANCE;
	}
}
