/*
 * Stand-in for the maker's two servers, which cannot be had: the update server (http://updates.example: version.cgi
 * and the release notes) and the mail script (http://www.vendor.example/scripts/mail_1_3_5.php). It runs as the HTTP
 * proxy that Eclipse's network settings name, so it gets the requests with their full URLs.
 *
 *   java stubs/server/DalbenexServers.java PORT VERSION REPORTFILE
 *
 * PORT 0 takes a free port; the first line printed is "listening on PORT". VERSION (e.g. 6011000 = 6.11.0) is what
 * version.cgi answers. Each posted report is appended to REPORTFILE and answered "sent". Every request is printed.
 */
package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DalbenexServers {

	public static void main(String[] args) throws IOException {
		if (args.length != 3) {
			System.err.println("usage: java stubs/server/DalbenexServers.java PORT VERSION REPORTFILE");
			System.exit(2);
		}
		int version = Integer.parseInt(args[1]);
		Path reportFile = Paths.get(args[2]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/version.cgi", exchange -> answer(exchange, "text/plain", version + "\n"));
		server.createContext("/download/release_notes/", exchange -> {
			String name = exchange.getRequestURI().getPath().replaceFirst(".*/", "").replace(".html", "").replace('_', '.');
			answer(exchange, "text/html", "<html><head><title>Dalbenex " + name + " Release Notes</title></head><body><h1>Dalbenex "
					+ name + "</h1><p>Release notes of the stand-in update server.</p></body></html>\n");
		});
		server.createContext("/scripts/mail_1_3_5.php", exchange -> {
			Map<String, String> fields = new LinkedHashMap<>();
			try (InputStream in = exchange.getRequestBody()) {
				for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
					}
				}
			}
			StringBuilder report = new StringBuilder();
			for (String key : new String[] { "recipient", "sender", "subject" }) {
				report.append(key).append(": ").append(fields.get(key)).append('\n');
			}
			report.append('\n').append(fields.get("message")).append("\n----\n");
			synchronized (DalbenexServers.class) {
				Files.writeString(reportFile, report, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			answer(exchange, "text/plain", "sent\n");
		});
		server.start();
		System.out.println("listening on " + server.getAddress().getPort());
		System.out.flush();
	}

	private static void answer(HttpExchange exchange, String type, String body) throws IOException {
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		System.out.flush();
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
