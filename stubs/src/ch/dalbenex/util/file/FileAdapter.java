/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * An {@link IAsFile} over a file of the file system.
 */
public class FileAdapter implements IAsFile {

	private final File fFile;

	public FileAdapter(File file) {
		fFile = file;
	}

	@Override
	public boolean exists() {
		return fFile.isFile();
	}

	@Override
	public InputStream getContents() throws IOException {
		return new FileInputStream(fFile);
	}

	@Override
	public void write(InputStream contents) throws IOException {
		try (InputStream in = contents) {
			File parent = fFile.getAbsoluteFile().getParentFile();
			if (parent != null) {
				new FolderAdapter(parent).create();
			}
			Files.copy(in, fFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Override
	public URL getUrl() {
		return FolderAdapter.toUrl(fFile);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof FileAdapter && fFile.equals(((FileAdapter) obj).fFile);
	}

	@Override
	public int hashCode() {
		return fFile.hashCode();
	}

	@Override
	public String toString() {
		return fFile.toString();
	}
}
