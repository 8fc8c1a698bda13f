/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: creates fresh ids. */
package ch.dalbenex.core.id;

public interface INodeIdFactory {

	/** @return a fresh, unique id */
	INodeId create();
}
