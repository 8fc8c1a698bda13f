/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: an ordered set of nodes. */
package ch.dalbenex.core.set;

import ch.dalbenex.core.INode;

import java.util.Iterator;
import java.util.List;

/**
 * An ordered set of nodes (insertion order). Equal to every node set with the same nodes in the same order.
 */
public interface INodeSet extends Iterable<INode> {

	boolean contains(INode node);

	boolean isEmpty();

	int size();

	/** @return the nodes in order, as an unmodifiable list */
	List<INode> asUnmodifiableList();

	/** @return iterates the nodes from the last to the first */
	Iterator<INode> reverseIterator();

	/** @return a set with the same nodes in reverse order */
	INodeSet getReversed();
}
