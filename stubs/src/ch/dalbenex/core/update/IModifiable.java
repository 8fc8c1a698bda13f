/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the write view given to write jobs. */
package ch.dalbenex.core.update;

import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.patch.IPatch;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;
import ch.dalbenex.core.select.ISelectable;

import javax.annotation.CheckForNull;

/**
 * The view of a running write transaction: reads see the changes made so far. All changes are patches; the static
 * {@link ch.dalbenex.core.job.Update} methods build them.
 */
public interface IModifiable extends ISelectable {

	/** Runs the write job nested in the running transaction. */
	@CheckForNull
	<T> T execute(WriteJob<T> job);

	/**
	 * Applies the changes in order to the running transaction.
	 * 
	 * @throws ResourcePoolException
	 *            if a change does not fit the model (e.g. StatementAlreadyExistsException, a change in a read-only
	 *            scope); the transaction then fails
	 */
	void applyPatch(IPatch patch) throws ResourcePoolException;
}
