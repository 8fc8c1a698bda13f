/* Stand-in for the maker's library ch.dalbenex.platform, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.platform.bundle;

import ch.dalbenex.util.file.FolderAdapter;
import ch.dalbenex.util.file.IAsFolder;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.annotation.CheckForNull;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;

/**
 * An OSGi bundle. Its folders are given as file system folders: {@link FileLocator#toFileURL(URL)} finds them, or
 * extracts them first from a bundle that is a jar.
 */
public final class OSGIBundle implements IBundle {

	private final Bundle fBundle;

	private OSGIBundle(Bundle bundle) {
		fBundle = bundle;
	}

	public static OSGIBundle create(Bundle bundle) {
		return new OSGIBundle(bundle);
	}

	@Override
	public String getSymbolicName() {
		return fBundle.getSymbolicName();
	}

	@Override
	@CheckForNull
	public IAsFolder getFolder(String path) throws IOException {
		URL entry = fBundle.getEntry(path);
		if (entry == null) {
			return null;
		}
		URL fileUrl = FileLocator.toFileURL(entry);
		if (!"file".equals(fileUrl.getProtocol())) {
			throw new IOException("The folder " + path + " of bundle " + getSymbolicName() + " is no file: " + fileUrl);
		}
		return new FolderAdapter(new File(fileUrl.getPath()));
	}

	@Override
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		return fBundle.loadClass(name);
	}

	@Override
	public int hashCode() {
		return fBundle.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof OSGIBundle && fBundle.equals(((OSGIBundle) obj).fBundle);
	}

	@Override
	public String toString() {
		return "bundle " + getSymbolicName();
	}
}
