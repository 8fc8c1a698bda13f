/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the resource file converter of format 5.6.0. */
package ch.dalbenex.core.resourcestore;

import org.osgi.framework.Version;

/**
 * Writes root-resource files of format version 5.6.0; reads every known format version.
 */
public class XMLResourceConverter_5_6 extends AbstractXMLResourceConverter {

	public static final Version FORMAT_VERSION = new Version(5,6,0);

	public static final XMLResourceConverter_5_6 INSTANCE = new XMLResourceConverter_5_6();

	public XMLResourceConverter_5_6() {
		super(FORMAT_VERSION);
	}
}
