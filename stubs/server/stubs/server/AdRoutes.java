/*
 * Stand-in for the ad server that the ads SDK (com.galsavik.jioads) calls, which is not rebuilt: it
 * answers the master config, an in-stream VAST ad for each ad spot listed in ads.json beside it (and
 * no fill for any other spot), serves the ad's media file from stubs/server/media, and takes the
 * trackers. Not the real service.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class AdRoutes {

    private static final Path DATA = Paths.get("stubs/server/ads.json");
    private static final Path MEDIA = Paths.get("stubs/server/media");

    private AdRoutes() {
    }

    public static void register(HttpServer server) {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(DATA, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("no ad data at " + DATA.toAbsolutePath(), e);
        }
        server.createContext("/delivery/config.php", exchange ->
                send(exchange, 200, "application/json; charset=utf-8", data.get("masterConfig").toString()));
        server.createContext("/delivery/api.php", exchange -> {
            String spot = params(exchange).get("asi");
            JsonObject ads = data.getAsJsonObject("adspots");
            if (spot == null || !ads.has(spot)) {
                send(exchange, 204, null, "");
                return;
            }
            send(exchange, 200, "application/xml; charset=utf-8", vast(ads.getAsJsonObject(spot), base(exchange)));
        });
        server.createContext("/media/", exchange -> {
            Path file = MEDIA.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (!Files.isRegularFile(file)) {
                send(exchange, 404, null, "");
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/track/", exchange -> send(exchange, 200, "image/gif", ""));
    }

    /** A VAST 3.0 in-line linear ad for one spot's entry, its URLs on this server. */
    static String vast(JsonObject ad, String base) {
        String id = ad.get("adId").getAsString();
        String track = base + "track/" + id + "/";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<VAST version=\"3.0\"><Ad id=\"" + id + "\"><InLine>"
                + "<AdSystem>stand-in</AdSystem>"
                + "<AdTitle>" + ad.get("title").getAsString() + "</AdTitle>"
                + "<Impression><![CDATA[" + track + "impression]]></Impression>"
                + "<Error><![CDATA[" + track + "error]]></Error>"
                + "<Creatives><Creative><Linear>"
                + "<Duration>" + ad.get("duration").getAsString() + "</Duration>"
                + "<TrackingEvents>"
                + "<Tracking event=\"start\"><![CDATA[" + track + "start]]></Tracking>"
                + "<Tracking event=\"complete\"><![CDATA[" + track + "complete]]></Tracking>"
                + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[" + track + "click]]></ClickThrough></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\""
                + ad.get("width").getAsInt() + "\" height=\"" + ad.get("height").getAsInt() + "\" bitrate=\"64\">"
                + "<![CDATA[" + base + "media/" + ad.get("media").getAsString() + "]]></MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives>"
                + "</InLine></Ad></VAST>";
    }

    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String form;
        try (InputStream in = exchange.getRequestBody()) {
            form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String query = exchange.getRequestURI().getRawQuery();
        for (String part : new String[] {query, form}) {
            if (part == null || part.isEmpty()) continue;
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, code == 204 || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
