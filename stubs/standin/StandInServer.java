/*
 * Stand-in for the game centre's servers (APIs, images, APKs) and the WeChat token API: a JDK HTTP server on
 * 127.0.0.1. start() also makes it the JVM's HTTP proxy, so that every URL the code names (product values such as
 * http://gc.portal.example/...) reaches this server and no other address. Each area registers its own routes by
 * path; replies are computed from the request and the server's own data.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInServer {

    private static StandInServer instance;

    private final HttpServer server;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    /** Starts the server once and points the JVM's HTTP proxy at it. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.getPort()));
        return instance;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL of this server itself, for callers that address it directly. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Registers (or replaces) the handler of a path prefix. */
    public synchronized StandInServer route(String path, HttpHandler handler) {
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException notThere) {
            // first registration of this path
        }
        server.createContext(path, handler);
        return this;
    }

    /** Sends a whole reply and closes the exchange. */
    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void replyJson(HttpExchange exchange, String json) throws IOException {
        reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The form fields of a POST body (application/x-www-form-urlencoded) and of the query string. */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), fields);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), fields);
        return fields;
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
