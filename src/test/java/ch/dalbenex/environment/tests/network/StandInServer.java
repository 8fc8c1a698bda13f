package ch.dalbenex.environment.tests.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import ch.dalbenex.environment.EnvironmentPlugin;

/**
 * Runs stubs/server/DalbenexServers.java (the stand-in of the maker's servers) with the JDK's java on a free loopback
 * port and points Eclipse's HTTP proxy setting at it until {@link #close()}.
 */
final class StandInServer implements AutoCloseable {

	/**
	 * Temporary file passed to the process as its last argument; reports() reads it back whole.
	 */
	final Path fReportFile;
	/**
	 * Output lines after the first, appended by a daemon thread; copy-on-write because the test
	 * thread reads them while that thread appends.
	 */
	final List<String> fRequests = new CopyOnWriteArrayList<>();
	private final Process fProcess;
	private final IProxyService fProxyService;
	private final boolean fWasEnabled;
	private final boolean fWasSystem;
	private final String fOldHost;
	private final int fOldPort;

	StandInServer(int version) throws IOException, CoreException {
		fReportFile = Files.createTempFile("dalbenex-reports", ".txt");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String source = new File("stubs/server/DalbenexServers.java").getAbsolutePath();
		// Standard error is merged into standard output, so the announcement line and any error
		// text arrive on the one stream read below.
		fProcess = new ProcessBuilder(java, source, "0", String.valueOf(version), fReportFile.toString()).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(fProcess.getInputStream(), StandardCharsets.UTF_8));
		String first = out.readLine();
		if (first == null || !first.startsWith("listening on ")) {
			fProcess.destroy();
			throw new IOException("stand-in did not start: " + first);
		}
		// For a first line "listening on 41234", the text after the prefix gives port 41234.
		int port = Integer.parseInt(first.substring("listening on ".length()));
		// The hook ends the process if the JVM exits without close() being called.
		Runtime.getRuntime().addShutdownHook(new Thread(fProcess::destroy));
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					fRequests.add(line);
				}
			} catch (IOException e) {
				// process ended
			}
		}, "stand-in output");
		reader.setDaemon(true);
		reader.start();

		BundleContext context = EnvironmentPlugin.getDefault().getBundle().getBundleContext();
		ServiceReference<IProxyService> reference = context.getServiceReference(IProxyService.class);
		fProxyService = context.getService(reference);
		fWasEnabled = fProxyService.isProxiesEnabled();
		fWasSystem = fProxyService.isSystemProxiesEnabled();
		IProxyData data = fProxyService.getProxyData(IProxyData.HTTP_PROXY_TYPE);
		fOldHost = data.getHost();
		fOldPort = data.getPort();
		fProxyService.setProxiesEnabled(true);
		// System proxies are turned off so that the manual HTTP proxy data set next applies.
		fProxyService.setSystemProxiesEnabled(false);
		setProxy("127.0.0.1", port);
	}

	private void setProxy(String host, int port) throws CoreException {
		IProxyData data = fProxyService.getProxyData(IProxyData.HTTP_PROXY_TYPE);
		data.setHost(host);
		data.setPort(port);
		fProxyService.setProxyData(new IProxyData[] { data });
	}

	/** Stops the stand-in; the proxy setting stays until {@link #close()}. */
	void stop() throws InterruptedException {
		fProcess.destroy();
		fProcess.waitFor();
	}

	String reports() throws IOException {
		return new String(Files.readAllBytes(fReportFile), StandardCharsets.UTF_8);
	}

	@Override
	public void close() throws Exception {
		stop();
		setProxy(fOldHost, fOldPort);
		fProxyService.setSystemProxiesEnabled(fWasSystem);
		fProxyService.setProxiesEnabled(fWasEnabled);
		Files.deleteIfExists(fReportFile);
	}
}
