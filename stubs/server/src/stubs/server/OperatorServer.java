package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the transport operator's server, which can't be had here. Written from the app's
 * own callers (AuthApi, TransportApiClient and its DTOs, BusRequests, the NFC library's NetSvcLite):
 * each endpoint they call, with the same methods, paths, queries and JSON field names, and an
 * in-memory state that the calls change (users, tokens, accounts, cards, events, 3-D Secure orders,
 * tickets, seats). Seed data (fields, fares, routes, stops, stations, trains) is read at start from
 * stubs/server/seed.json (or the file named by -Doperator.seed). The integrity settings
 * (integrityProtection*) are never set, and nothing here passes a licence or integrity check.
 *
 * Start it by hand on 127.0.0.1:8080 (the port is the first argument, or -Doperator.port; exec.args
 * can't carry it, because the build's own exec execution would take it as its arguments):
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.server.OperatorServer -Doperator.port=8080
 * The app reaches it through its override-host setting (App.S_OVERRIDE_HOST_URL with
 * App.B_OVERRIDE_HOST_ENABLE) set to http://127.0.0.1:8080.
 *
 * Tests: OperatorServer.start() (free port), baseUrl(), stop(); smsCode(username) reads the last
 * code the server "sent"; expireTokens() ends every access token. The 3-D Secure issuer page is
 * baseUrl()/3ds/acs/{ordernumber}; posting to baseUrl()/3ds/acs/{ordernumber}/confirm passes it.
 */
public class OperatorServer {
    static final Gson GSON = new Gson();

    /** A failed request: HTTP status and the JSON body the app reads. */
    static class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    /** A non-JSON answer: an HTML page, a PDF, or a redirect when type is null. */
    static class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One request as the handlers see it. */
    static class Req {
        String method, path, base, user, token;
        List<String> groups = new ArrayList<>();
        Map<String, List<String>> query = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        Map<String, String> headers = new LinkedHashMap<>();

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> qs(String name) {
            return query.getOrDefault(name, new ArrayList<>());
        }

        String g(int i) {
            return groups.get(i);
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static class Route {
        final String method;
        final Pattern path;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.open = open;
            this.handler = handler;
        }
    }

    private static HttpServer server;
    private static Operator operator;
    private static String base;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("operator.port", 8080);
        System.out.println("Operator stand-in at " + start(port));
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL. */
    public static String start() throws IOException {
        return start(0);
    }

    public static synchronized String start(int port) throws IOException {
        stop();
        String seed = System.getProperty("operator.seed", "stubs/server/seed.json");
        operator = new Operator(JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)).getAsJsonObject());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", OperatorServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "operator-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public static synchronized String baseUrl() {
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            base = null;
        }
    }

    /** The last confirmation code the server "sent" by SMS to this user name, or null. */
    public static String smsCode(String username) {
        return operator.smsCode(username);
    }

    /** Ends every access token, so the next call answers 401 until the app refreshes its token. */
    public static void expireTokens() {
        operator.expireTokens();
    }

    private static void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Raw out;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            r.base = base;
            ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
            parseForm(ex.getRequestURI().getRawQuery(), r.query);
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = r.headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                Map<String, List<String>> form = new LinkedHashMap<>();
                parseForm(text, form);
                form.forEach((k, v) -> r.body.addProperty(k, v.get(0)));
            } else if (!text.trim().isEmpty() && text.trim().startsWith("{")) {
                r.body = JsonParser.parseString(text).getAsJsonObject();
            } else if (!text.trim().isEmpty()) {
                r.body.add("list", JsonParser.parseString(text));
            }
            out = dispatch(r);
        } catch (Fail f) {
            status = f.status;
            out = new Raw("application/json;charset=UTF-8", f.body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            status = 500;
            out = new Raw("application/json;charset=UTF-8", error(0, String.valueOf(e)).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        if (out.type == null) {
            ex.getResponseHeaders().add("Location", new String(out.bytes, StandardCharsets.UTF_8));
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().add("Content-Type", out.type);
        ex.sendResponseHeaders(status, out.bytes.length == 0 ? -1 : out.bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.bytes);
        }
    }

    private static Raw dispatch(Req r) throws Exception {
        boolean pathFound = false;
        for (Route route : operator.routes) {
            Matcher m = route.path.matcher(r.path);
            if (!m.matches()) continue;
            pathFound = true;
            if (!route.method.equals(r.method)) continue;
            for (int i = 1; i <= m.groupCount(); i++) r.groups.add(m.group(i));
            Object res;
            synchronized (operator) {
                if (!route.open) operator.authorize(r);
                res = route.handler.handle(r);
            }
            if (res instanceof Raw) return (Raw) res;
            String json = res == null ? "" : res instanceof JsonElement ? res.toString() : GSON.toJson(res);
            return new Raw("application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }
        throw new Fail(pathFound ? 405 : 404, error(pathFound ? 405 : 404, "No handler for " + r.method + " " + r.path));
    }

    private static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /** The {message, code} body that TransportApiClient reads from a failed request. */
    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("code", code);
        return o;
    }
}
