/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.io;

import java.io.IOException;
import java.io.Reader;

/**
 * Stream helpers.
 */
public final class IOUtil {

	private IOUtil() {
	}

	/**
	 * @return everything the reader gives until its end (the reader is not closed)
	 */
	public static String readToEnd(Reader reader) throws IOException {
		StringBuilder result = new StringBuilder();
		char[] buffer = new char[4096];
		int read;
		while ((read = reader.read(buffer)) != -1) {
			result.append(buffer, 0, read);
		}
		return result.toString();
	}
}
