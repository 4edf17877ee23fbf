// Stand-in for the update server that ChangeLogDialog asks, which is not rebuilt.
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Answers ChangeLogDialog on loopback from a folder: latestVersion.pl reports the version and
 * change log that the folder's latest.properties holds, and download.pl sends the file it names.
 * A query for another package gets 404. It keeps each request's query, so a caller can see what
 * was asked.
 */
public final class UpdateServer implements AutoCloseable {
    private final HttpServer server;
    private final File folder;
    /** The path and query of each request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** Starts on a free loopback port, serving the folder given. */
    public UpdateServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/direct/latestVersion.pl", exchange -> {
            final Properties latest = latest(exchange);
            if (latest == null) {
                return;
            }
            final String body = "{\"versionCode\":" + Integer.parseInt(latest.getProperty("versionCode"))
                    + ",\"versionName\":" + quote(latest.getProperty("versionName"))
                    + ",\"showUpdateButton\":" + Boolean.parseBoolean(latest.getProperty("showUpdateButton"))
                    + ",\"log\":" + quote(latest.getProperty("log")) + "}";
            send(exchange, "application/json", body.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/direct/download.pl", exchange -> {
            final Properties latest = latest(exchange);
            if (latest == null) {
                return;
            }
            final File file = new File(folder, latest.getProperty("file"));
            exchange.getResponseHeaders().set("Content-Disposition", "attachment;filename=\"" + file.getName() + "\"");
            send(exchange, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
        });
        server.start();
    }

    /** The base URL to store in the app's "update_server" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The folder's latest.properties, or null after a 404 when the query names another package. */
    private Properties latest(HttpExchange exchange) throws IOException {
        final String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestURI().getPath() + "?" + query);
        final Properties latest = new Properties();
        try (InputStream in = new FileInputStream(new File(folder, "latest.properties"))) {
            latest.load(in);
        }
        if (query == null || !query.contains("packageName=" + latest.getProperty("packageName"))) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return null;
        }
        return latest;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
