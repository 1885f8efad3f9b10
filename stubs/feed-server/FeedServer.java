/*
 * Stands in for the app's feed and image hosts (every http:// URL in the app), which cannot be
 * reached here. The JVM that runs the app is pointed at this server with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so its HTTP clients send each request in
 * absolute form; the host is ignored and the answer is the file in the data folder named after
 * the request's path and query.
 *
 * Run: java stubs/feed-server/FeedServer.java <dataDir> <port>   (port 0 picks a free one)
 * The first line printed is "listening <port>", then one line per request received.
 *
 * A request for /a/b?q=1 is answered with <dataDir>/a/b?q=1 if that file exists, else with
 * <dataDir>/a/b, else 404. A directory is answered with its file named "index".
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class FeedServer {

	public static void main(String[] args) throws IOException {
		final File data = new File(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(args[1])), 0);
		server.createContext("/", exchange -> answer(exchange, data));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("listening " + server.getAddress().getPort());
		System.out.flush();
	}

	private static void answer(HttpExchange exchange, File data) throws IOException {
		synchronized (System.out) {
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			System.out.flush();
		}
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		path = path == null ? "" : path.replaceFirst("^/+", "");

		File file = null;
		if (query != null && new File(data, path + "?" + query).exists()) {
			file = new File(data, path + "?" + query);
		} else if (new File(data, path).exists()) {
			file = new File(data, path);
		}
		if (file != null && file.isDirectory()) {
			file = new File(file, "index");
		}

		if (file == null || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}

		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", contentType(file.getName(), body));
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String contentType(String name, byte[] body) {
		if (name.endsWith(".xml")) return "text/xml; charset=utf-8";
		if (name.endsWith(".json")) return "application/json; charset=utf-8";
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".jpg")) return "image/jpeg";
		if (body.length > 0 && body[0] == '<') return "text/xml; charset=utf-8";
		if (body.length > 0 && (body[0] == '{' || body[0] == '[')) return "application/json; charset=utf-8";
		return "application/octet-stream";
	}
}
