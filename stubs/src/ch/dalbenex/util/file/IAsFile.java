/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.file;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A file, wherever it is kept (file system, workspace, bundle).
 */
public interface IAsFile {

	boolean exists();

	/**
	 * @return a new stream over the contents; the caller closes it
	 */
	InputStream getContents() throws IOException;

	/**
	 * Replaces the contents with the stream's (creating the file and its folders if needed) and closes the stream.
	 */
	void write(InputStream contents) throws IOException;

	URL getUrl();

	/**
	 * Deletes the file; by default through the local file system (workspace files delete through the workspace, so
	 * it sees the deletion at once).
	 */
	default void delete() throws IOException {
		try {
			if (!new java.io.File(getUrl().toURI()).delete()) {
				throw new IOException("Cannot delete " + getUrl());
			}
		} catch (java.net.URISyntaxException | IllegalArgumentException e) {
			throw new IOException("Resource file not in the local file system: " + getUrl(), e);
		}
	}
}
