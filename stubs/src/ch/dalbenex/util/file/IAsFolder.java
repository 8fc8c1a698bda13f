/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.file;

import ch.dalbenex.util.listener.IListenerHandle;

import java.io.IOException;
import java.net.URL;

/**
 * A folder, wherever it is kept (file system, workspace, bundle).
 */
public interface IAsFolder {

	boolean exists();

	/**
	 * Creates the folder and its parents.
	 */
	void create() throws IOException;

	/**
	 * @param relativePath '/'-separated, relative to this folder
	 */
	IAsFile getFile(String relativePath);

	/**
	 * @param relativePath '/'-separated, relative to this folder
	 */
	IAsFolder getSubFolder(String relativePath);

	URL getUrl();

	/**
	 * Tells the listener of the files below this folder that were added, changed or removed by anyone; a folder that
	 * cannot be observed tells nothing.
	 */
	default IListenerHandle addFileChangeListener(IFileChangeListener listener) {
		return IListenerHandle.DUMMY;
	}

	interface IFileChangeListener {

		/**
		 * @param relativePath '/'-separated, relative to the observed folder
		 */
		void fileChanged(String relativePath);
	}
}
