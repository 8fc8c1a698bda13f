/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears of undo and redo of a change. */
package ch.dalbenex.core.undo;

/** Hears when the change it was registered with is undone or redone. */
public interface IUndoRedoParticipant {

	IUndoRedoParticipant DUMMY = new IUndoRedoParticipant() {
		@Override
		public void undone() {
			// nothing
		}

		@Override
		public void redone() {
			// nothing
		}
	};

	void undone();

	void redone();
}
