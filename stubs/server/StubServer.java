/*
 * Stand-in for the three servers the app talks to, which can't be had here: the catalog
 * (www.catalog.example/api/app.php), the file host that the catalog's appico and downurl point at
 * (files.example), and the stats server (stats.example/apinew/downnum.php). The app reaches it
 * through the JVM settings http.proxyHost/http.proxyPort, so the URLs in its code stay as written.
 * The catalog is built from stubs/apps.txt; icons are the PNGs in stubs/icons; each APK is made of
 * its app's package name and version followed by filler bytes, of the size the list gives.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	public static final String FILE_HOST = "http://files.example";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	private static final Pattern APPID = Pattern.compile("(?:^|&)appid=(\\d+)");

	private final File dir;
	private final List<String[]> apps = new ArrayList<>();
	private final Map<String, Integer> downloadCounts = new ConcurrentHashMap<>();
	private HttpServer http;
	private volatile int chunkDelayMillis = 10;

	public StubServer(File dir) throws IOException {
		this.dir = dir;
		for (String line : Files.readAllLines(new File(dir, "apps.txt").toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				apps.add(line.split("\t"));
			}
		}
	}

	/** Serves on 127.0.0.1 (port 0 takes a free one) and points this JVM's http proxy at it. */
	public StubServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		return this;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** How long the file host waits after each 4 KB of an APK, as a slow line would. */
	public void setChunkDelay(int millis) {
		chunkDelayMillis = millis;
	}

	public List<String[]> getApps() {
		return apps;
	}

	/** Download counts posted to the stats server, by appid. */
	public int getDownloadCount(String appId) {
		return downloadCounts.getOrDefault(appId, 0);
	}

	/** The bytes of an app's APK: a header the stand-in installer reads, then filler. */
	public static byte[] apkBytes(String[] app) {
		byte[] data = new byte[Integer.parseInt(app[4])];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 31 + Integer.parseInt(app[0]));
		}
		byte[] header = ("package:" + app[2] + "\nversion:" + app[3] + "\n").getBytes(StandardCharsets.UTF_8);
		System.arraycopy(header, 0, data, 0, header.length);
		return data;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String[] app = apk(path);
		try {
			if (path.equals("/api/app.php")) {
				send(ex, 200, catalog().getBytes(StandardCharsets.UTF_8), "application/json");
			} else if (path.equals("/apinew/downnum.php") && ex.getRequestMethod().equals("POST")) {
				Matcher m = APPID.matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				if (!m.find()) {
					send(ex, 400, new byte[0], "text/plain");
					return;
				}
				int count = downloadCounts.merge(m.group(1), 1, Integer::sum);
				System.out.println("[stats] appid " + m.group(1) + " downloaded " + count + " time(s)");
				send(ex, 200, ("{\"num\":" + count + "}").getBytes(StandardCharsets.UTF_8), "application/json");
			} else if (path.startsWith("/icons/") && new File(dir, path).isFile()) {
				send(ex, 200, Files.readAllBytes(new File(dir, path).toPath()), "image/png");
			} else if (app != null) {
				sendRange(ex, apkBytes(app));
			} else {
				send(ex, 404, new byte[0], "text/plain");
			}
		} finally {
			ex.close();
		}
	}

	private String catalog() {
		StringBuilder sb = new StringBuilder("{\"allnum\":" + apps.size());
		for (int i = 0; i < apps.size(); i++) {
			String[] app = apps.get(i);
			sb.append(",\"").append(i + 1).append("\":{\"appid\":\"").append(app[0])
					.append("\",\"apptitle\":\"").append(app[1])
					.append("\",\"packname\":\"").append(app[2])
					.append("\",\"banben\":\"").append(app[3])
					.append("\",\"appico\":\"").append(FILE_HOST).append("/icons/app").append(app[0]).append(".png")
					.append("\",\"downurl\":\"").append(FILE_HOST).append("/apk/").append(app[2]).append(".apk\"}");
		}
		return sb.append('}').toString();
	}

	private String[] apk(String path) {
		for (String[] app : apps) {
			if (path.equals("/apk/" + app[2] + ".apk")) {
				return app;
			}
		}
		return null;
	}

	private void sendRange(HttpExchange ex, byte[] data) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null) {
			send(ex, 200, data, "application/vnd.android.package-archive");
			return;
		}
		Matcher m = RANGE.matcher(range);
		int start = m.matches() ? Integer.parseInt(m.group(1)) : data.length;
		if (start >= data.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, new byte[0], "text/plain");
			return;
		}
		int end = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
		ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(206, end - start + 1);
		try (OutputStream os = ex.getResponseBody()) {
			for (int pos = start; pos <= end; pos += 4096) {
				os.write(data, pos, Math.min(4096, end + 1 - pos));
				os.flush();
				Thread.sleep(chunkDelayMillis);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(new File(args.length > 1 ? args[1] : "stubs"));
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in servers on 127.0.0.1:" + server.getPort());
	}
}
