/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: an ordered set of nodes. */
package ch.dalbenex.core.set;

import ch.dalbenex.core.INode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A modifiable ordered set of nodes (insertion order).
 */
public class NodeSet implements INodeSet {

	private final LinkedHashSet<INode> fNodes = new LinkedHashSet<INode>();

	public NodeSet() {
		// empty
	}

	public NodeSet(Iterable<? extends INode> nodes) {
		addAll(nodes);
	}

	/** @return true if the node was not yet in the set */
	public boolean add(INode node) {
		return fNodes.add(node);
	}

	public void addAll(Iterable<? extends INode> nodes) {
		for (INode node : nodes) {
			fNodes.add(node);
		}
	}

	/** Frees unused memory; the content stays the same. */
	public void compact() {
		// a LinkedHashSet does not shrink; nothing to free
	}

	@Override
	public boolean contains(INode node) {
		return fNodes.contains(node);
	}

	@Override
	public boolean isEmpty() {
		return fNodes.isEmpty();
	}

	@Override
	public int size() {
		return fNodes.size();
	}

	@Override
	public Iterator<INode> iterator() {
		return Collections.unmodifiableSet(fNodes).iterator();
	}

	@Override
	public List<INode> asUnmodifiableList() {
		return Collections.unmodifiableList(new ArrayList<INode>(fNodes));
	}

	@Override
	public Iterator<INode> reverseIterator() {
		List<INode> reversed = new ArrayList<INode>(fNodes);
		Collections.reverse(reversed);
		return reversed.iterator();
	}

	@Override
	public INodeSet getReversed() {
		NodeSet result = new NodeSet();
		for (Iterator<INode> it = reverseIterator(); it.hasNext();) {
			result.add(it.next());
		}
		return result;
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
		if (!(obj instanceof NodeSet)) {
			return false;
		}
		return asUnmodifiableList().equals(((NodeSet) obj).asUnmodifiableList());
	}

	@Override
	public String toString() {
		return fNodes.toString();
	}
}
