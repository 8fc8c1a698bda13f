package ch.dalbenex.environment.util;

import ch.dalbenex.util.io.IConnectionHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.annotation.CheckForNull;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Opens URL connections through the proxy that Eclipse's network settings ({@link IProxyService}) name for the
 * URL, or directly when they name none. Without the proxy service the JDK's default connection is used.
 */
public class EclipseConnectionHandler implements IConnectionHandler {

	@CheckForNull
	private final ServiceTracker<IProxyService, IProxyService>	fProxyTracker;

	/**
	 * Without a bundle context no tracker is made, and every connection uses the JDK's default
	 * connection.
	 */
	public EclipseConnectionHandler(final Bundle bundle) {
		final BundleContext context = bundle.getBundleContext();
		if (context == null) {
			fProxyTracker = null;
		} else {
			fProxyTracker = new ServiceTracker<IProxyService, IProxyService>(context, IProxyService.class, null);
			// Tracking runs until dispose(). getService() gives null while no proxy service is
			// registered.
			fProxyTracker.open();
		}
	}

	@Override
	public URLConnection connectToUrl(final URL url) throws IOException {
		final ServiceTracker<IProxyService, IProxyService> tracker = fProxyTracker;
		final IProxyService proxyService = tracker == null ? null : tracker.getService();
		if (proxyService == null) {
			return url.openConnection();
		}
		final IProxyData proxyData = findProxy(proxyService, url);
		if (proxyData == null) {
			// NO_PROXY rather than the default connection, so a direct choice in Eclipse is not
			// overridden by the JVM's proxy settings.
			return url.openConnection(Proxy.NO_PROXY);
		}
		// Every type other than SOCKS is connected as an HTTP proxy.
		final Proxy.Type type = IProxyData.SOCKS_PROXY_TYPE.equals(proxyData.getType()) ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
		// Unresolved, so the proxy host is looked up by the connection and not here.
		final Proxy proxy = new Proxy(type, InetSocketAddress.createUnresolved(proxyData.getHost(), proxyData.getPort()));
		final URLConnection connection = url.openConnection(proxy);
		// Credentials go only to HTTP proxies and only when a user is set. A missing password is
		// sent as empty, e.g. "user:" gives "Basic dXNlcjo=".
		if (type == Proxy.Type.HTTP && proxyData.isRequiresAuthentication() && proxyData.getUserId() != null) {
			final String password = proxyData.getPassword() == null ? "" : proxyData.getPassword();
			final String credentials = proxyData.getUserId() + ":" + password;
			connection.setRequestProperty("Proxy-Authorization",
					"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		return connection;
	}

	/**
	 * @return the proxy that Eclipse's settings name for the URL, or null for a direct connection (provider
	 *         "Direct", the host is excluded, or the URL is no valid URI). The active provider ("Native" takes the
	 *         system's settings, e.g. -Dhttp.proxyHost) decides; isProxiesEnabled() is false for "Native".
	 */
	@CheckForNull
	private static IProxyData findProxy(final IProxyService proxyService, final URL url) {
		final URI uri;
		try {
			uri = url.toURI();
		} catch (final URISyntaxException e) {
			return null;
		}
		// The first entry with a host and a positive port wins. Entries without them are skipped.
		for (final IProxyData proxyData : proxyService.select(uri)) {
			if (proxyData.getHost() != null && proxyData.getPort() > 0) {
				return proxyData;
			}
		}
		return null;
	}

	/**
	 * Closes the tracker opened in the constructor. Call it once the handler is no longer used.
	 */
	public void dispose() {
		if (fProxyTracker != null) {
			fProxyTracker.close();
		}
	}
}
