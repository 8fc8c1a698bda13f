/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: an ordered list of elementary changes. */
package ch.dalbenex.core.patch;

import java.util.Iterator;

/**
 * An ordered list of elementary changes, applied in order.
 */
public interface IPatch {

	/** @return iterates the elementary changes in order */
	Iterator<? extends ISimplePatch> getSimplePatchIterator();

	/** Gives every elementary change, in order, to the visitor. */
	void iterateAllPatches(ISimplePatchVisitor visitor);

	/** @return true if the patch changes nothing */
	boolean isEmpty();
}
