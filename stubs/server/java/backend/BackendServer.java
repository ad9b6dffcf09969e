// Stand-in for the app's backend (the server at http://203.0.113.x:80/emianbao/...), which can't be had here:
// a small working replacement on the JDK's HTTP server, answering every endpoint the app calls from an
// in-memory store seeded from emianbao-seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The backend on loopback. The app reaches it as its HTTP proxy (http.proxyHost/http.proxyPort), so
 * a request line carries the absolute address and the path after /emianbao/ picks the endpoint.
 * Answers are JSON: status, message and data.
 */
public class BackendServer {

    /** An endpoint: the request's parameters in, the answer out. */
    interface Endpoint {
        JsonObject handle(Request request);
    }

    static final String PREFIX = "/emianbao/";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Store store;
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();

    private BackendServer(int port) throws IOException {
        store = new Store();
        AccountApi.register(endpoints, store);
        TradeApi.register(endpoints, store);
        DepotApi.register(endpoints, store);
        MessageApi.register(endpoints, store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    /** Starts a backend on the port, or on a free one for 0. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** Points this JVM's HTTP at the backend, as the device's proxy. */
    public BackendServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getRawPath();
            int at = path.indexOf(PREFIX);
            String name = at < 0 ? "" : path.substring(at + PREFIX.length());
            if (name.startsWith("pic/")) {
                send(exchange, 200, "image/png", store.picture());
                return;
            }
            Endpoint endpoint = endpoints.get(name);
            if (endpoint == null) {
                send(exchange, 404, "text/plain; charset=utf-8", ("no endpoint " + name).getBytes("UTF-8"));
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            parseForm(uri.getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
            Request request = new Request(name, params, store);
            JsonObject answer;
            if (name.contains("/auth/") && request.user() == null) {
                answer = Request.expired();
            } else {
                synchronized (store) {
                    answer = endpoint.handle(request);
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes("UTF-8"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs the backend alone: java backend.BackendServer [port]; prints the port it listens on. */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend on 127.0.0.1:" + server.port());
    }
}
