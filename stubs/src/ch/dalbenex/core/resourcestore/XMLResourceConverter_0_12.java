/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the resource file converter of format 0.12.0. */
package ch.dalbenex.core.resourcestore;

import org.osgi.framework.Version;

/**
 * Writes root-resource files of format version 0.12.0; reads every known format version.
 */
public class XMLResourceConverter_0_12 extends AbstractXMLResourceConverter {

	public static final Version FORMAT_VERSION = new Version(0,12,0);

	public static final XMLResourceConverter_0_12 INSTANCE = new XMLResourceConverter_0_12();

	public XMLResourceConverter_0_12() {
		super(FORMAT_VERSION);
	}
}
