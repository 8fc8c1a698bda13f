/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears the end of a save. */
package ch.dalbenex.core.resourcestore;

public interface IFinishCallback {

	IFinishCallback IGNORE = new IFinishCallback() {
		@Override
		public void finish(boolean fileSystemChanged, boolean saveSuccessful) {
			// ignored
		}
	};

	/**
	 * @param fileSystemChanged
	 *           true if files were written or deleted
	 * @param saveSuccessful
	 *           false if a file could not be written
	 */
	void finish(boolean fileSystemChanged, boolean saveSuccessful);
}
