/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.io;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens connections to URLs (e.g. through the configured proxy).
 */
public interface IConnectionHandler {

	URLConnection connectToUrl(URL url) throws IOException;
}
