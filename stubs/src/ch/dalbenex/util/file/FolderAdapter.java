/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.file;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * An {@link IAsFolder} over a folder of the file system.
 */
public class FolderAdapter implements IAsFolder {

	private final File fFolder;

	public FolderAdapter(File folder) {
		fFolder = folder;
	}

	/**
	 * @return the folder at the path, which is created if it does not exist yet (if that fails, {@link #create()}
	 *         reports why)
	 */
	public static IAsFolder getOrCreate(String path) {
		File folder = new File(path);
		if (!folder.isDirectory()) {
			folder.mkdirs();
		}
		return new FolderAdapter(folder);
	}

	@Override
	public boolean exists() {
		return fFolder.isDirectory();
	}

	@Override
	public void create() throws IOException {
		if (!fFolder.isDirectory() && !fFolder.mkdirs() && !fFolder.isDirectory()) {
			throw new IOException("Cannot create folder " + fFolder);
		}
	}

	@Override
	public IAsFile getFile(String relativePath) {
		return new FileAdapter(new File(fFolder, relativePath));
	}

	@Override
	public IAsFolder getSubFolder(String relativePath) {
		return new FolderAdapter(new File(fFolder, relativePath));
	}

	@Override
	public URL getUrl() {
		return toUrl(fFolder);
	}

	static URL toUrl(File file) {
		try {
			return file.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof FolderAdapter && fFolder.equals(((FolderAdapter) obj).fFolder);
	}

	@Override
	public int hashCode() {
		return fFolder.hashCode();
	}

	@Override
	public String toString() {
		return fFolder.toString();
	}
}
