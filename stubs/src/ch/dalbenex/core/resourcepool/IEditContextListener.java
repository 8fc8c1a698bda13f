/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears of saved or discarded edit contexts. */
package ch.dalbenex.core.resourcepool;

import ch.dalbenex.core.undo.IEditContext;

public interface IEditContextListener {

	/** The changes of the edit context were saved: it has no unsaved changes any more. */
	void cleared(IEditContext context);

	/** The unsaved changes of the edit context were thrown away. */
	void discarded(IEditContext context);

	/** Ignores everything; subclasses override what they need. */
	class Stub implements IEditContextListener {

		@Override
		public void cleared(IEditContext context) {
			// ignored
		}

		@Override
		public void discarded(IEditContext context) {
			// ignored
		}
	}
}
