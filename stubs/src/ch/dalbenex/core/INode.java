/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a model node. */
package ch.dalbenex.core;

/**
 * A node of the model: a {@link Resource} (identified by a GUID) or a {@link Literal} (a text value). Nodes carry no
 * data themselves, all data are {@link Statement}s. Nodes are values: equal when their GUID or text is equal.
 */
public interface INode extends java.io.Serializable {

	/** Calls the visitor's visit method for the kind of this node. */
	void accept(INodeVisitor visitor);
}
