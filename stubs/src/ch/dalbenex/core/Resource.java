/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a node identified by a GUID. */
package ch.dalbenex.core;

import ch.dalbenex.core.id.INodeId;
import ch.dalbenex.core.id.NodeId;

/**
 * A node identified by a GUID. Equal to every resource with the same GUID.
 */
public class Resource extends AbstractIdentified implements INode {

	private final NodeId fId;

	/** Creates a resource with a fresh random GUID. */
	public Resource() {
		fId = NodeId.random();
	}

	/**
	 * @param guid
	 *           the GUID text ("b14391f3-e5b9-11df-8afd-e9dc924bd167") or its compact form ("0$...")
	 * @throws NumberFormatException
	 *            if the text is not a GUID
	 */
	public Resource(String guid) throws NumberFormatException {
		fId = NodeId.parse(guid);
	}

	/** @return the id; its toString() is the GUID text */
	@Override
	public INodeId getId() {
		return fId;
	}

	@Override
	public void accept(INodeVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String toString() {
		return fId.toString();
	}
}
