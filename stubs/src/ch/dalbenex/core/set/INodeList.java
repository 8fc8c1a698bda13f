/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a list of nodes. */
package ch.dalbenex.core.set;

import ch.dalbenex.core.INode;

/**
 * An ordered list of nodes (may contain a node more than once). Equal to every node list with the same nodes in the
 * same order.
 */
public interface INodeList extends Iterable<INode> {

	boolean isEmpty();

	/** @return the nodes of this list in order, without repetitions */
	INodeSet toNodeSet();
}
