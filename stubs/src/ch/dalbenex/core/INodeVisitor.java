/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: visitor of the node kinds. */
package ch.dalbenex.core;

public interface INodeVisitor {

	void visit(Resource resource);

	void visit(Literal literal);
}
