/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: makes undo operations. */
package ch.dalbenex.core.undo;

import ch.dalbenex.core.patch.IPatch;
import ch.dalbenex.core.resourcepool.IModifiableResourcePool;

/** Makes the undo operation of a committed change. */
public interface IJobOperationFactory {

	/** Undo applies the inverse patch to the pool, redo the patch again, each as a transaction in the edit context. */
	IJobOperationFactory DEFAULT = new IJobOperationFactory() {
		@Override
		public IJobUndoOperation createOperation(String name, IModifiableResourcePool pool, IEditContext editContext,
				IPatch patch, IUndoRedoParticipant participant) {
			return new PatchUndoOperation(name, pool, editContext, patch, participant);
		}
	};

	/**
	 * @param patch
	 *           the committed changes, with the actual statement positions
	 */
	IJobUndoOperation createOperation(String name, IModifiableResourcePool pool, IEditContext editContext, IPatch patch,
			IUndoRedoParticipant participant);
}
