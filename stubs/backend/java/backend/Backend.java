/*
 * The request path, with its leading slashes removed, picks a Route from the map that reset
 * refills by building the six API objects, each of which registers its own paths. Query-string
 * pairs are merged into the form or JSON body without overwriting keys the body already has. A
 * byte-array answer is sent as PNG and a String as HTML. Any other answer is sent as its text
 * under the JSON content type. An unknown .png or .jpg path gets the bundled placeholder, any
 * other unknown path gets a 404, and an exception gets a 500 carrying its text. Port 0 lets the
 * system pick a free port, which baseUrl then reports.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Replacement for the shop's PHP JSON backend, which can't be had here: a small HTTP server on this
 * machine's loopback that keeps its state in memory, builds it from the seed files beside it, and
 * computes every answer from that state and the request. OTPs and password mails go to an outbox that
 * it prints, standing in for SMS and mail. Run on its own: {@code backend.Backend [port]}.
 */
public final class Backend {
    private static final byte[] PLACEHOLDER = load("/backend/placeholder.png");

    public final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    public AccountApi accounts;
    public CatalogueApi catalogue;
    public WiperApi wipers;
    public OrderApi orders;
    public SalesApi sales;
    public SupportApi support;

    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer server;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        reset();
        server.start();
    }

    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend at " + b.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void reset() {
        routes.clear();
        outbox.clear();
        accounts = new AccountApi(this);
        catalogue = new CatalogueApi(this);
        wipers = new WiperApi(this);
        orders = new OrderApi(this);
        sales = new SalesApi(this);
        support = new SupportApi(this);
    }

    public void mail(String to, String text) {
        outbox.add(to + ": " + text);
        System.out.println("[outbox] " + to + ": " + text);
    }

    public JSONObject seed(String area) {
        try {
            return new JSONObject(new String(load("/backend/seed-" + area + ".json"), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed " + area, e);
        }
    }

    public synchronized void route(String path, Route r) {
        routes.put(path, r);
    }

    public synchronized Route route(String path) {
        return routes.get(path);
    }

    public JSONObject product(String id) {
        JSONObject p = catalogue.product(id);
        return p != null ? p : wipers.product(id);
    }

    public static JSONObject ok(String msg, Object data) throws JSONException {
        JSONObject o = new JSONObject().put("sTATUS", "SUCCESS").put("mSG", msg);
        return data == null ? o : o.put("dATA", data);
    }

    public static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("sTATUS", "FAILURE").put("mSG", msg);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        int code = 200;
        String type = "application/json";
        byte[] out;
        try {
            JSONObject p = new JSONObject();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                p = new JSONObject(body);
            } else {
                pairs(body, p);
            }
            pairs(ex.getRequestURI().getRawQuery(), p);
            Route r;
            synchronized (this) {
                r = routes.get(path);
            }
            Object answer;
            if (r != null) {
                answer = r.handle(new Request(path, p));
            } else if (path.matches("(?i).*\\.(png|jpe?g)$")) {
                answer = PLACEHOLDER;
            } else {
                code = 404;
                answer = "no such path: " + path;
            }
            if (answer instanceof byte[]) {
                type = "image/png";
                out = (byte[]) answer;
            } else {
                if (answer instanceof String) {
                    type = "text/html";
                }
                out = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            type = "text/plain";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Adds "a=1&b=2" pairs to p, unless the JSON body already holds them. */
    private static void pairs(String query, JSONObject p) throws JSONException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
            if (!key.isEmpty() && !p.has(key)) {
                p.put(key, kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
    }

    private static byte[] load(String resource) {
        try (InputStream in = Backend.class.getResourceAsStream(resource)) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return buf.toByteArray();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("missing resource " + resource, e);
        }
    }
}
