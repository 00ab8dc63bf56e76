/*
 * Stand-in for the product's API server, which cannot be had: a small HTTP server on loopback that
 * answers the SDK's calls (RestAdapter) with the reply shapes DataHelper reads, and the ads SDK's calls
 * through AdRoutes. It keeps sessions in memory and reads its catalogue data from data.json beside
 * it. Not the real service.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=stubs.server.ApiServer
 *        -Dexec.classpathScope=test -Dexec.args=8080
 * (port 0 picks a free one; an optional second argument names another data file).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

    /** A failed call: the envelope's error code is {@code code}, and so is the HTTP status where it is one. */
    public static class ApiError extends RuntimeException {
        final int code;
        /** Details some failures carry beside the message, sent as the error's "data". */
        JsonObject data;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }

        public ApiError(int code, String message, JsonObject data) {
            this(code, message);
            this.data = data;
        }
    }

    /** One call as the routes see it: its parameters (query and form), headers and session. */
    public static class Call {
        public final Map<String, String> params;
        public final HttpExchange exchange;
        public Session session;

        Call(Map<String, String> params, HttpExchange exchange) {
            this.params = params;
            this.exchange = exchange;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** A payload sent as it is, without the status envelope (XMLTV pages, whole-body replies). */
    public static class Raw {
        final String contentType;
        final String body;

        public Raw(String contentType, String body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** A route returns the "response" payload of a successful reply, or throws ApiError. */
    public interface Route {
        Object handle(Call call);
    }

    public static class Session {
        public final String id;
        public final String device;
        public String boxId;
        public JsonObject user;

        Session(String id, String device, String boxId) {
            this.id = id;
            this.device = device;
            this.boxId = boxId;
        }
    }

    private final HttpServer server;
    private final JsonObject data;
    private final Gson gson = new Gson();
    /** Routes by path ("area/method"), and whether each needs a session. */
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Boolean> open = new HashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** The user each box is signed in as, which outlives its sessions: a box's new session starts as that user. */
    private final Map<String, JsonObject> boxUsers = new ConcurrentHashMap<>();

    public ApiServer(int port, Path dataFile) throws IOException {
        data = loadData(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        addStatusRoutes();
        UserRoutes.register(this);
        PaymentRoutes.register(this);
        CatalogRoutes.register(this);
        AdRoutes.register(server);
    }

    private static JsonObject loadData(Path dataFile) throws IOException {
        if (Files.exists(dataFile)) {
            try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        InputStream in = ApiServer.class.getResourceAsStream("/data.json");
        if (in == null) throw new IOException("no data file at " + dataFile.toAbsolutePath());
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Adds a route that needs a valid session-id header. */
    public void route(String path, Route route) {
        routes.put(path, route);
        open.put(path, false);
    }

    /** Adds a route that answers without a session. */
    public void openRoute(String path, Route route) {
        routes.put(path, route);
        open.put(path, true);
    }

    public JsonObject data() {
        return data;
    }

    /** The HTTP server itself, for content that is not an API reply (media files). */
    public HttpServer httpServer() {
        return server;
    }

    private void addStatusRoutes() {
        openRoute("status/generateSession", call -> {
            Session session = new Session(UUID.randomUUID().toString(), call.param("device"), call.param("boxId"));
            if (session.boxId != null) session.user = boxUsers.get(session.boxId);
            sessions.put(session.id, session);
            JsonObject reply = data.getAsJsonObject("session").deepCopy();
            reply.addProperty("sessionId", session.id);
            return reply;
        });
        route("status/getAppConfigurations", call -> data.get("appConfig"));
        route("status/getClientInfo", call -> {
            JsonObject byClient = data.getAsJsonObject("clientInfoByClient");
            String clientId = call.param("clientId");
            if (clientId != null && byClient != null && byClient.has(clientId)) return byClient.get(clientId);
            return data.get("clientInfo");
        });
        route("status/getLocationInfo", call -> {
            JsonObject location = data.getAsJsonObject("locationInfo").deepCopy();
            String ip = call.header("True-Client-IP");
            location.addProperty("trueIp", ip != null ? ip : call.exchange.getRemoteAddress().getAddress().getHostAddress());
            return location;
        });
        route("user/androidTVBoxIDMigartion", call -> {
            String boxId = call.param("boxId");
            if (boxId == null || boxId.isEmpty()) throw new ApiError(400, "boxId is required");
            JsonObject reply = new JsonObject();
            reply.addProperty("oldBoxId", call.session.boxId);
            reply.addProperty("boxId", boxId);
            call.session.boxId = boxId;
            return reply;
        });
        route("catalog/migrateExistingUser", call -> {
            JsonObject users = data.getAsJsonObject("legacyUsers");
            String apiKey = call.param("apiKey");
            if (apiKey == null || !users.has(apiKey)) throw new ApiError(404, "No user to migrate for this key");
            call.session.user = users.getAsJsonObject(apiKey);
            return call.session.user;
        });
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        JsonObject envelope = new JsonObject();
        String text = null;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Route route = routes.get(path);
            if (route == null) throw new ApiError(404, "No route " + path);
            Call call = new Call(params(exchange), exchange);
            if (!open.get(path)) {
                String sessionId = call.header("session-id");
                call.session = sessionId == null ? null : sessions.get(sessionId);
                if (call.session == null) throw new ApiError(401, "Session expired");
            }
            Object payload = route.handle(call);
            if (call.session != null && call.session.boxId != null) {
                if (call.session.user != null) boxUsers.put(call.session.boxId, call.session.user);
                else boxUsers.remove(call.session.boxId);
            }
            if (payload instanceof Raw) {
                type = ((Raw) payload).contentType;
                text = ((Raw) payload).body;
            }
            JsonElement response = gson.toJsonTree(payload);
            envelope.addProperty("status", 1);
            envelope.add("response", response);
        } catch (ApiError e) {
            code = e.code >= 200 && e.code < 600 ? e.code : 400; // app codes such as 102 are no HTTP status
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            if (e.data != null) error.add("data", e.data);
            envelope.addProperty("status", 0);
            envelope.add("error", error);
        }
        byte[] body = (text != null ? text : envelope.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public ApiServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        ApiServer server = new ApiServer(port, dataFile).start();
        System.out.println("API stand-in listening on http://127.0.0.1:" + server.getPort() + "/");
    }
}
