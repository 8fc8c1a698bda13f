/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the file format of root resources. */
package ch.dalbenex.core.resourcestore;

import ch.dalbenex.core.Package;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Reads and writes the file of one root resource. */
public interface IResourceConverter {

	IRootResourceContent read(Package pkg, InputStream input) throws InvalidContentException, IOException;

	void write(IRootResourceContent content, OutputStream output) throws IOException;
}
