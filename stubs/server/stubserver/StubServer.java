/*
 * Server stand-in: a small HTTP server on 127.0.0.1:80 that answers the app's API paths
 * (/App/v1.0.0/<Module>/<Controller>/<action>) and serves package files, so that the app runs
 * against it under Robolectric. stubs/hosts points the app's server names here. State lives in
 * memory, seeded from stubs/server/data/*.json; each area class keeps its own part.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {
    public static final String API = "/App/v1.0.0/";

    /** One API action: computes the reply from the request. */
    public interface Route {
        JSONObject handle(Req r) throws Exception;
    }

    /** Serves a non-API path (package files, images). Returns null when it doesn't know the path. */
    public interface FileRoute {
        byte[] serve(String path, Map<String, String> headers) throws Exception;
    }

    private static StubServer instance;
    private HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, FileRoute> files = new ConcurrentHashMap<>();

    public Accounts accounts;
    public Security security;
    public Games games;
    public Downloads downloads;
    public Gifts gifts;
    public Wallet wallet;
    public Welfare welfare;
    public Misc misc;

    /** Starts the server once for the whole run, or resets the running one to its seed data. */
    public static synchronized StubServer start() throws IOException {
        if (instance == null) {
            instance = new StubServer();
            instance.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            instance.http.setExecutor(Executors.newFixedThreadPool(8));
            instance.http.createContext("/", instance::exchange);
            instance.http.start();
        }
        instance.reset();
        return instance;
    }

    public static StubServer get() {
        return instance;
    }

    public synchronized void reset() {
        routes.clear();
        files.clear();
        accounts = new Accounts(this);
        security = new Security(this);
        games = new Games(this);
        downloads = new Downloads(this);
        gifts = new Gifts(this);
        wallet = new Wallet(this);
        welfare = new Welfare(this);
        misc = new Misc(this);
    }

    public void on(String action, Route route) {
        routes.put(action, route);
    }

    /** The route registered for the action, or null. */
    public Route route(String action) {
        return routes.get(action);
    }

    /**
     * A shared action: the route answers the requests that are this area's, and hands the others to the route
     * registered before (201 when there is none).
     */
    public void share(String action, java.util.function.Predicate<Req> mine, Route route) {
        Route before = routes.get(action);
        on(action, r -> mine.test(r) ? route.handle(r) : before != null ? before.handle(r) : status(201));
    }

    public void onFile(String prefix, FileRoute route) {
        files.put(prefix, route);
    }

    public static JSONObject ok(Object result) throws Exception {
        return new JSONObject().put("Status", 200).put("Result", result);
    }

    public static JSONObject status(int status) throws Exception {
        return new JSONObject().put("Status", status).put("Result", "");
    }

    /** The seed data of one area: stubs/server/data/<name>.json. */
    public static JSONObject seed(String name) {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/" + name + ".json")),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("seed data " + name, e);
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API)) {
                Req r = new Req(this, path.substring(API.length()), ex.getRequestHeaders().getFirst("AUTH"));
                r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
                parse(ex.getRequestURI().getRawQuery(), r.params);
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), r.params);
                Route route = routes.get(r.action);
                JSONObject reply = route == null ? status(404) : route.handle(r);
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                body = null;
                Map<String, String> headers = new HashMap<>();
                ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
                for (Map.Entry<String, FileRoute> f : files.entrySet()) {
                    if (path.startsWith(f.getKey()) && (body = f.getValue().serve(path, headers)) != null) {
                        break;
                    }
                }
                type = "application/octet-stream";
                if (body == null) {
                    body = new byte[0];
                    code = 404;
                } else if (headers.containsKey("range")) {
                    long from = Long.parseLong(headers.get("range").replaceAll("\\D*(\\d+)-.*", "$1"));
                    ex.getResponseHeaders().add("Content-Range",
                            "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                    body = java.util.Arrays.copyOfRange(body, (int) Math.min(from, body.length), body.length);
                    code = 206;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = ("{\"Status\":500,\"Result\":\"\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
