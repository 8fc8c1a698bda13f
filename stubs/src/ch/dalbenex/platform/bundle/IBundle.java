/* Stand-in for the maker's library ch.dalbenex.platform, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.platform.bundle;

import ch.dalbenex.util.file.IAsFolder;

import java.io.IOException;

import javax.annotation.CheckForNull;

/**
 * A bundle that contributes code or models.
 */
public interface IBundle {

	/** @return the symbolic name of the bundle */
	String getSymbolicName();

	/**
	 * @param path
	 *           a folder of the bundle, '/'-separated, relative to the bundle root ("/" is the root)
	 * @return the folder, or null if the bundle has no such folder
	 * @throws IOException
	 *            if the folder cannot be made available
	 */
	@CheckForNull
	IAsFolder getFolder(String path) throws IOException;

	/** Loads a class through the bundle's class loader. */
	Class<?> loadClass(String name) throws ClassNotFoundException;
}
