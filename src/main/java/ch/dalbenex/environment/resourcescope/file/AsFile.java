/*
 * Wraps a workspace IFile as an IAsFile and maps each operation onto the resource API. Every
 * CoreException becomes an IOException that names the file's full workspace path. A write replaces
 * the contents of an existing file, or makes the missing parents and then creates the file. URLs
 * come from AsFolder.toUrl, and equality, hashing and toString all follow the wrapped file.
 */
package ch.dalbenex.environment.resourcescope.file;

import ch.dalbenex.environment.resourcescope.resource.ResourceUtil;
import ch.dalbenex.util.file.IAsFile;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/** An {@link IAsFile} over a workspace file. Writes go through the workspace, so it sees them at once. */
public class AsFile implements IAsFile {

	private final IFile fFile;

	public AsFile(IFile file) {
		fFile = file;
	}

	@Override
	public boolean exists() {
		return fFile.exists();
	}

	@Override
	public InputStream getContents() throws IOException {
		try {
			// The true argument forces the read even when the file is out of sync with the local
			// file system.
			return fFile.getContents(true);
		} catch (CoreException e) {
			throw new IOException("Cannot read " + fFile.getFullPath(), e);
		}
	}

	@Override
	public void write(InputStream contents) throws IOException {
		try {
			if (fFile.exists()) {
				// force=true writes even when out of sync, and keepHistory=true keeps the old
				// contents in local history.
				fFile.setContents(contents, true, true, null);
			} else {
				// IFile.create fails when the parent is missing, so the parent chain is made
				// first.
				ResourceUtil.mkdirs(fFile.getParent());
				fFile.create(contents, true, null);
			}
		} catch (CoreException e) {
			throw new IOException("Cannot write " + fFile.getFullPath(), e);
		} finally {
			// The stream belongs to this method once passed in: it is closed on success and on
			// failure alike.
			contents.close();
		}
	}

	@Override
	public void delete() throws IOException {
		try {
			fFile.delete(true, null);
		} catch (CoreException e) {
			throw new IOException("Cannot delete " + fFile.getFullPath(), e);
		}
	}

	@Override
	public URL getUrl() {
		return AsFolder.toUrl(fFile);
	}

	@Override
	public int hashCode() {
		return fFile.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AsFile && fFile.equals(((AsFile) obj).fFile);
	}

	@Override
	public String toString() {
		return fFile.getFullPath().toString();
	}
}
