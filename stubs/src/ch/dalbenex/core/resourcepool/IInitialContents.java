/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the first contents of a scope. */
package ch.dalbenex.core.resourcepool;

import ch.dalbenex.core.patch.ISimplePatchVisitor;

/** Gives the contents a scope starts with, as changes to the visitor. */
public interface IInitialContents {

	void fill(ISimplePatchVisitor patchVisitor);
}
