/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the XML converters of one format version. */
package ch.dalbenex.core.resourcestore;

import ch.dalbenex.core.Package;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import org.osgi.framework.Version;

/**
 * Writes root-resource files (see {@link XMLResourceFormat}) marked with its format version, and reads files of every
 * known format version.
 */
public abstract class AbstractXMLResourceConverter implements IResourceConverter {

	/** @return the format versions of the known converters */
	static Set<Version> knownFormats() {
		Set<Version> formats = new HashSet<Version>();
		formats.add(XMLResourceConverter_0_12.FORMAT_VERSION);
		formats.add(XMLResourceConverter_4_1.FORMAT_VERSION);
		formats.add(XMLResourceConverter_5_6.FORMAT_VERSION);
		return formats;
	}

	private final Version fFormatVersion;

	protected AbstractXMLResourceConverter(Version formatVersion) {
		fFormatVersion = formatVersion;
	}

	/** @return the version written into the files */
	public Version getFormatVersion() {
		return fFormatVersion;
	}

	@Override
	public IRootResourceContent read(Package pkg, InputStream in) throws InvalidContentException {
		XMLResourceFormat.Parsed parsed = XMLResourceFormat.read(pkg, in, knownFormats());
		return RootResourceContent.create(pkg, parsed.fRoot, parsed.fStatements);
	}

	@Override
	public void write(IRootResourceContent content, OutputStream out) throws IOException {
		XMLResourceFormat.write(fFormatVersion, content.getRootResource(), content.getStatementMap(), out);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + fFormatVersion;
	}
}
