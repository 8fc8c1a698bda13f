/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: an immutable list of nodes. */
package ch.dalbenex.core.set;

import ch.dalbenex.core.INode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An immutable list of nodes.
 */
public class NodeList implements INodeList {

	public static final INodeList EMPTY_LIST = new NodeList();

	private final List<INode> fNodes;

	public NodeList(INode... nodes) {
		fNodes = Collections.unmodifiableList(new ArrayList<INode>(Arrays.asList(nodes)));
	}

	public NodeList(Iterable<? extends INode> nodes) {
		List<INode> list = new ArrayList<INode>();
		for (INode node : nodes) {
			list.add(node);
		}
		fNodes = Collections.unmodifiableList(list);
	}

	@Override
	public boolean isEmpty() {
		return fNodes.isEmpty();
	}

	@Override
	public Iterator<INode> iterator() {
		return fNodes.iterator();
	}

	@Override
	public INodeSet toNodeSet() {
		return new NodeSet(fNodes);
	}

	@Override
	public int hashCode() {
		return fNodes.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NodeList)) {
			return false;
		}
		return fNodes.equals(((NodeList) obj).fNodes);
	}

	@Override
	public String toString() {
		return fNodes.toString();
	}
}
