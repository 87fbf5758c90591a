package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's update server on loopback: releaseChecker.php answers the latest version
 * (its own setting, sent as it is), error.php keeps the reports it receives, form-decoded.
 */
public class ReleaseServer {
	public final HttpServer http;
	public volatile String latest;
	public final List<String> reports = new ArrayList<String>();

	public ReleaseServer(int port, String latest) throws IOException {
		this.latest = latest;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/releaseChecker.php", exchange -> answer(exchange, this.latest));
		http.createContext("/error.php", exchange -> {
			String form = URLDecoder.decode(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
			synchronized (reports) {
				reports.add(form);
			}
			System.out.println("error report: " + form);
			answer(exchange, "");
		});
		http.start();
	}

	/** The base URL the game takes as its release.base setting. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		read(exchange.getRequestBody());
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/** java -cp target/classes server.ReleaseServer [port [latestVersion]] */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
		String latest = args.length > 1 ? args[1] : "0";
		ReleaseServer server = new ReleaseServer(port, latest);
		System.out.println("release server at " + server.baseUrl() + ", latest version " + latest);
	}
}
