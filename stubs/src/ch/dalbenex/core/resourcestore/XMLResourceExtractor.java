/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: reads the header of a resource file. */
package ch.dalbenex.core.resourcestore;

import ch.dalbenex.core.Package;
import ch.dalbenex.core.Statement;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the header of a root-resource file of any known format: the root resource with its own attributes and
 * relations, without the owned resources (the full content is loaded later). An unreadable file gives an
 * {@link InvalidContentException}.
 */
public final class XMLResourceExtractor {

	public static final XMLResourceExtractor INSTANCE = new XMLResourceExtractor();

	private XMLResourceExtractor() {
		// single instance
	}

	/** @return the root resource and its statements that own nothing */
	public IRootResourceContent read(Package pkg, InputStream in) throws InvalidContentException {
		XMLResourceFormat.Parsed parsed = XMLResourceFormat.read(pkg, in, AbstractXMLResourceConverter.knownFormats());
		List<Statement> header = new ArrayList<Statement>();
		for (Statement statement : parsed.fStatements) {
			if (statement.subject().equals(parsed.fRoot) && !statement.isOwn()) {
				header.add(statement);
			}
		}
		return RootResourceContent.create(pkg, parsed.fRoot, header);
	}
}
