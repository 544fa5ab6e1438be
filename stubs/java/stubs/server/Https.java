/*
 * Stand-in (not the real servers): one HTTPS server on 127.0.0.1 for every *.example name the app
 * calls (stubs/hosts.txt points them here). Each stand-in registers a handler for a host and a path
 * prefix; requests are dispatched by the Host header and the longest matching prefix.
 * Certificate: the PKCS12 key store named by -Dstubs.keystore (made by the build), password changeit.
 * Port: -Dstubs.httpsPort, default 443 (the port the https URLs imply); address: -Dstubs.ip, default
 * 127.0.0.1 (the address the build's hosts file gives the names).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Https {
    private static HttpsServer server;
    private static final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();

    private Https() {
    }

    /** Registers a handler for requests to host whose path starts with pathPrefix; starts the server once. */
    public static synchronized void route(String host, String pathPrefix, HttpHandler handler) throws IOException {
        routes.put(host + pathPrefix, handler);
        if (server == null) {
            start();
        }
    }

    private static void start() throws IOException {
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/net/server.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            int port = Integer.getInteger("stubs.httpsPort", 443);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stubs.ip", "127.0.0.1")), port), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-https");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", Https::dispatch);
            server.start();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        HttpHandler best = null;
        int bestLength = -1;
        for (Map.Entry<String, HttpHandler> e : routes.entrySet()) {
            String key = e.getKey();
            if (key.startsWith(host + "/") && path.startsWith(key.substring(host.length())) && key.length() > bestLength) {
                best = e.getValue();
                bestLength = key.length();
            }
        }
        try {
            if (best == null) {
                send(exchange, 404, "no stand-in for " + host + path, "text/plain", "UTF-8");
            } else {
                best.handle(exchange);
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e), "text/plain", "UTF-8");
        } finally {
            exchange.close();
        }
    }

    /** Reads the request body in the given charset. */
    public static String body(HttpExchange exchange, String charset) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), Charset.forName(charset));
        }
    }

    /** Sends a whole response. */
    public static void send(HttpExchange exchange, int status, String body, String contentType, String charset)
            throws IOException {
        send(exchange, status, body.getBytes(Charset.forName(charset)), contentType + "; charset=" + charset);
    }

    public static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
