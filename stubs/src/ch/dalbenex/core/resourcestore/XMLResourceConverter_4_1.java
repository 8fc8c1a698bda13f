/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the resource file converter of format 4.1.0. */
package ch.dalbenex.core.resourcestore;

import org.osgi.framework.Version;

/**
 * Writes root-resource files of format version 4.1.0; reads every known format version.
 */
public class XMLResourceConverter_4_1 extends AbstractXMLResourceConverter {

	public static final Version FORMAT_VERSION = new Version(4,1,0);

	public static final XMLResourceConverter_4_1 INSTANCE = new XMLResourceConverter_4_1();

	public XMLResourceConverter_4_1() {
		super(FORMAT_VERSION);
	}
}
