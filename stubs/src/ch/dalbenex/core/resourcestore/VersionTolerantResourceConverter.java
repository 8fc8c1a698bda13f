/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: reads any format, writes a chosen one. */
package ch.dalbenex.core.resourcestore;

import ch.dalbenex.core.Package;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.CheckForNull;

import org.osgi.framework.Version;

/**
 * Reads root-resource files of every known format version and writes them in the format given (the one of the
 * project's version), so that a migration rewrites the files in the newer format. {@link #READ_ONLY_CONVERTER} only
 * reads.
 */
public class VersionTolerantResourceConverter implements IResourceConverter {

	public static final VersionTolerantResourceConverter READ_ONLY_CONVERTER = new VersionTolerantResourceConverter();

	@CheckForNull
	private final AbstractXMLResourceConverter fWriter;

	/**
	 * @param fileFormat
	 *           the format version files are written in
	 * @throws IllegalArgumentException
	 *            if no converter writes that version
	 */
	public VersionTolerantResourceConverter(Version fileFormat) {
		fWriter = writerFor(fileFormat);
	}

	private VersionTolerantResourceConverter() {
		fWriter = null;
	}

	private static AbstractXMLResourceConverter writerFor(Version fileFormat) {
		if (XMLResourceConverter_0_12.FORMAT_VERSION.equals(fileFormat)) {
			return XMLResourceConverter_0_12.INSTANCE;
		}
		if (XMLResourceConverter_4_1.FORMAT_VERSION.equals(fileFormat)) {
			return XMLResourceConverter_4_1.INSTANCE;
		}
		if (XMLResourceConverter_5_6.FORMAT_VERSION.equals(fileFormat)) {
			return XMLResourceConverter_5_6.INSTANCE;
		}
		throw new IllegalArgumentException("Unknown resource file format " + fileFormat);
	}

	@Override
	public IRootResourceContent read(Package pkg, InputStream in) throws InvalidContentException {
		XMLResourceFormat.Parsed parsed = XMLResourceFormat.read(pkg, in, AbstractXMLResourceConverter.knownFormats());
		return RootResourceContent.create(pkg, parsed.fRoot, parsed.fStatements);
	}

	/** @throws IOException if this is the read-only converter */
	@Override
	public void write(IRootResourceContent content, OutputStream out) throws IOException {
		if (fWriter == null) {
			throw new IOException("The read-only resource converter cannot write " + content.getRootResource());
		}
		fWriter.write(content, out);
	}

	@Override
	public String toString() {
		return fWriter == null ? "VersionTolerantResourceConverter (read only)" : "VersionTolerantResourceConverter writing "
				+ fWriter.getFormatVersion();
	}
}
