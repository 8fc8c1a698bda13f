/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: an undoable committed change. */
package ch.dalbenex.core.undo;

import ch.dalbenex.core.patch.IPatch;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;

/** A committed change that can be undone and redone. */
public interface IJobUndoOperation {

	/** @return the name of the write job */
	String getName();

	/** Reverts the change. */
	void undo() throws ResourcePoolException;

	/** Applies the change again after {@link #undo()}. */
	void redo() throws ResourcePoolException;

	/** Merges a later change (committed after this one) into this operation, so that both are undone together. */
	void append(IPatch laterChange);
}
