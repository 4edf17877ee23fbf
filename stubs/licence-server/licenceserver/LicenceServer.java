// Stand-in for the direct-licensing server, which is not rebuilt: it always refuses.
package licenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers DirectLicensingEnterCode on loopback. Every licence check is refused (status 1, with the
 * nonce the request sent and no signature), and a forgotten-code request is told that no licence
 * stands under that address. It keeps each request's form, so a caller can see what was sent.
 */
public final class LicenceServer implements AutoCloseable {
    private static final Pattern NONCE = Pattern.compile("\"nonce\"\\s*:\\s*\"?(-?\\d+)");

    private final HttpServer server;
    /** The decoded form of each request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** Starts on a free loopback port. */
    public LicenceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/direct/verifyLicense2.pl", exchange -> {
            final String form = read(exchange);
            final Matcher nonce = NONCE.matcher(form);
            reply(exchange, "{\"lvl\":\"1|" + (nonce.find() ? nonce.group(1) : "") + "{}\",\"canBeta\":0}");
        });
        server.createContext("/direct/forgotCode.pl", exchange -> {
            final String form = read(exchange);
            reply(exchange, "No licence is registered to " + form.replaceFirst("^email=", ""));
        });
        server.start();
    }

    /** The base URL to store in the app's "licensing_server" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private String read(HttpExchange exchange) throws IOException {
        final String form = URLDecoder.decode(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
        requests.add(form);
        return form;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
