/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: one elementary change. */
package ch.dalbenex.core.patch;

/**
 * One elementary change of the model: create or dispose a resource, add, remove or modify a statement.
 */
public interface ISimplePatch {

	/** Calls the visitor's method for this change. */
	void accept(ISimplePatchVisitor visitor);
}
