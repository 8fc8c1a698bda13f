/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the undo history of write sessions. */
package ch.dalbenex.core.undo;

import java.util.Set;

import javax.annotation.CheckForNull;

/** Keeps the undo operations of committed changes per edit context. */
public interface IJobOperationHistory {

	/** Keeps no history: registered operations are forgotten. */
	IJobOperationHistory DUMMY = new IJobOperationHistory() {
		@Override
		public void register(Set<IEditContext> editContexts, IJobUndoOperation operation) {
			// no history
		}

		@Override
		@CheckForNull
		public IJobUndoOperation getLastOperation(Set<IEditContext> editContexts) {
			return null;
		}
	};

	/** Adds the operation of a committed change of the edit contexts. */
	void register(Set<IEditContext> editContexts, IJobUndoOperation operation);

	/** @return the last undoable operation of the edit contexts, or null */
	@CheckForNull
	IJobUndoOperation getLastOperation(Set<IEditContext> editContexts);
}
