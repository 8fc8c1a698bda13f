/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.io;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;

import javax.annotation.CheckForNull;

/**
 * URL helpers.
 */
public final class URLUtil {

	private static final String JAR_PROTOCOL = "jar";
	private static final String JAR_SEPARATOR = "!/";

	private URLUtil() {
	}

	/**
	 * @return the URL as a URI; characters not allowed in a URI (e.g. spaces) are escaped
	 * @throws IllegalArgumentException if it cannot be made a URI
	 */
	public static URI convertURLToURI(URL url) {
		try {
			return url.toURI();
		} catch (URISyntaxException e) {
			try {
				String host = url.getHost() == null || url.getHost().isEmpty() ? null : url.getHost();
				return new URI(url.getProtocol(), url.getUserInfo(), host, url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			} catch (URISyntaxException e2) {
				throw new IllegalArgumentException("Not convertible to a URI: " + url, e2);
			}
		}
	}

	/**
	 * @return the URL of the folder that contains what the URL names, ending with '/'
	 */
	public static URL toParentDirectory(URL url) {
		String form = url.toExternalForm();
		int end = form.endsWith("/") ? form.length() - 1 : form.length();
		int slash = form.lastIndexOf('/', end - 1);
		if (slash < 0) {
			throw new IllegalArgumentException("No parent directory: " + url);
		}
		return toURL(form.substring(0, slash + 1));
	}

	/**
	 * @return the root of the code the class was loaded from: its jar or bundle file, or the folder its package
	 *         tree starts in
	 */
	public static URL getProjectRoot(Class<?> type) {
		CodeSource codeSource = type.getProtectionDomain().getCodeSource();
		if (codeSource != null && codeSource.getLocation() != null) {
			return codeSource.getLocation();
		}
		String classFile = type.getName().replace('.', '/') + ".class";
		URL classUrl = type.getResource("/" + classFile);
		if (classUrl == null) {
			throw new IllegalArgumentException("Class file not found: " + classFile);
		}
		String form = classUrl.toExternalForm();
		String root = form.substring(0, form.length() - classFile.length());
		return jarURLToJarFileURL(toURL(root));
	}

	/**
	 * @return for <code>jar:file:/x.jar!/..</code> the URL of the jar file, <code>file:/x.jar</code>; other URLs as
	 *         they are
	 */
	public static URL jarURLToJarFileURL(URL url) {
		if (!JAR_PROTOCOL.equals(url.getProtocol())) {
			return url;
		}
		String file = url.getFile();
		int separator = file.indexOf(JAR_SEPARATOR);
		return toURL(separator < 0 ? file : file.substring(0, separator));
	}

	/**
	 * @return the file a file: URL names, or null for other protocols
	 */
	@CheckForNull
	public static File getFile(URL url) {
		if (!"file".equalsIgnoreCase(url.getProtocol())) {
			return null;
		}
		try {
			return new File(convertURLToURI(url));
		} catch (IllegalArgumentException e) {
			return new File(url.getFile());
		}
	}

	private static URL toURL(String form) {
		try {
			return new URL(form);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
