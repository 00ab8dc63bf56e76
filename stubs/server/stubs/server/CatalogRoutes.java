/*
 * Stand-in for the product's catalog service, part of the API stand-in (ApiServer): the SDK's
 * "catalog/" calls (menus, banners, sections, channels, guide, movies, shows, search, packages and
 * streams) answered from catalog.json beside data.json, filtered and paged by each call's
 * parameters. Each channel's programmes repeat daily on the UTC day. Streams answer the URL of a
 * small media file in stubs/server/media that this server serves under /streams/; premium items
 * (those naming a "package") answer 401 to a guest and 402 to a user whose "packages" lack it
 * (see UserRoutes), and so does the DRM licence call, which answers a ClearKey licence with the
 * stream's key from catalog.json. The packages on sale are those of users.json, which the billing
 * stand-in sells. The operator (TM) routes know the operator's lines by address ("operatorLines");
 * an order is confirmed by the OTP sent to its line and stays unpaid. It also answers the channels'
 * remote numbers (user/getRemoteChannelsListForSubscriber) and the live player's channel up and down
 * (getChannelNavigationInfo, the next or previous channel of the list, round). A "favourites" section
 * and the details' "favourite" read the signed-in user's favourites (UserRoutes). Not the real service.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import stubs.server.ApiServer.ApiError;
import stubs.server.ApiServer.Call;

public final class CatalogRoutes {

    static final Path DATA = Paths.get("stubs/server/catalog.json");
    static final Path PACKAGE_DATA = Paths.get("stubs/server/users.json");
    static final Path MEDIA = Paths.get("stubs/server/media");
    static final String MEDIA_FILE = "stream.mp4";
    /** The key on the session's user that lists the packages it holds. */
    static final String PACKAGES = "packages";
    static final long MINUTE = 60_000L;
    static final long DAY = 86_400_000L;
    /** Programme ids carry their day as an offset from today in the last two digits. */
    static final int DAY_BIAS = 50;

    private final JsonObject data;
    private final JsonArray packages;
    /** Premiere stream keys handed out by sendverificationLink: key to session id and movie. */
    private final Map<String, String[]> streamKeys = new ConcurrentHashMap<>();
    /** Operator (TM) orders waiting for their OTP: order id to line, package id and OTP. */
    private final Map<String, String[]> orders = new ConcurrentHashMap<>();
    /** Each signed-in user's watched movies and episodes, the latest first. */
    private final Map<String, LinkedHashMap<String, JsonObject>> watched = new ConcurrentHashMap<>();

    private CatalogRoutes(JsonObject data, JsonArray packages) {
        this.data = data;
        this.packages = packages;
    }

    public static void register(ApiServer server) {
        new CatalogRoutes(load(DATA), load(PACKAGE_DATA).getAsJsonArray("packages")).addRoutes(server);
    }

    private static JsonObject load(Path file) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("no data at " + file.toAbsolutePath(), e);
        }
    }

    private void addRoutes(ApiServer server) {
        server.route("catalog/getBaseMenuVersion", call -> {
            JsonObject menus = data.getAsJsonObject("menus").deepCopy();
            menus.add("version", data.get("menuVersion"));
            return menus;
        });
        server.route("catalog/getBanners", call -> {
            String page = call.param("targetPage");
            String partner = call.param("partner");
            JsonArray banners = new JsonArray();
            for (JsonObject banner : list("banners")) {
                if (banners.size() >= intParam(call, "count", Integer.MAX_VALUE)) break;
                if (!contains(banner.getAsJsonArray("targetPages"), page)) continue;
                if (!empty(partner) && !partner.equalsIgnoreCase(str(banner, "partnerCode"))) continue;
                JsonObject item = without(banner, "targetPages");
                // A banner that auto-plays on home carries the stream this server serves.
                JsonObject target = item.getAsJsonObject("targetParams");
                if ("true".equals(str(target, "hasStream"))) target.addProperty("streamUrl", mediaUrl(call));
                banners.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.add("banners", banners);
            return reply;
        });
        server.route("catalog/getSectionsMetadata", call -> {
            JsonArray pages = data.getAsJsonObject("pages").getAsJsonArray(call.param("targetPage"));
            JsonArray reply = new JsonArray();
            for (int i = 0; pages != null && i < pages.size(); i++) reply.add(sectionMeta(pages.get(i).getAsString()));
            return reply;
        });
        server.route("catalog/getSingleSectionMetaData", call -> sectionMeta(call.param("sectionId")));
        server.route("catalog/getSectionsData", call -> {
            JsonArray rows = new JsonArray();
            for (String code : split(call.param("sectionCodes"))) {
                JsonObject section = data.getAsJsonObject("sections").getAsJsonObject(code);
                if (section == null) continue;
                Page page = new Page(sectionItems(call, section), intParam(call, "count", 10), intParam(call, "lastIndex", -1));
                JsonObject row = new JsonObject();
                row.add("dataType", section.get("dataType"));
                row.add("name", section.get("title"));
                row.addProperty("code", code);
                row.addProperty("lang", "");
                row.addProperty("lastIndex", page.lastIndex);
                row.addProperty("count", page.total);
                row.add("data", page.items);
                rows.add(row);
            }
            return rows;
        });

        server.route("catalog/getLanguages", call -> data.get("languages"));
        server.route("catalog/getCountries", call -> new ApiServer.Raw("application/json; charset=utf-8", data.get("countries").toString()));
        server.route("catalog/getRoadBlocks", call -> {
            JsonObject pack = find("packages", "id", str(data, "roadBlock"));
            if (pack == null || subscribed(call, pack.get("id").getAsString())) throw new ApiError(404, "No road block");
            JsonObject details = new JsonObject();
            details.add("currency", pack.get("currency"));
            details.add("packgePrice", pack.get("price"));
            JsonObject purchase = new JsonObject();
            purchase.add("details", details);
            JsonObject reply = new JsonObject();
            reply.add("id", pack.get("id"));
            reply.add("title", pack.get("title"));
            reply.add("purchaseInfo", purchase);
            return reply;
        });
        server.route("catalog/getPackageAddonsList", call -> {
            JsonArray packs = new JsonArray();
            for (JsonObject pack : list("packages")) packs.add(pack);
            return packs;
        });
        server.route("catalog/getRetailPackageLanguages", call -> {
            JsonArray languages = new JsonArray();
            for (JsonObject language : list("languages")) {
                JsonArray ids = new JsonArray();
                for (JsonObject pack : list("packages")) {
                    JsonObject extra = extra(pack);
                    if (extra != null && contains(extra.getAsJsonArray("languages"), str(language, "code"))) ids.add(extra.get("tmId"));
                }
                if (ids.size() == 0) continue;
                JsonObject entry = new JsonObject();
                entry.add("language", language);
                entry.add("packageIds", ids);
                languages.add(entry);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("isMultiLanguage", languages.size() > 1 ? 1 : 0);
            reply.add("retailPackageLanguages", languages);
            return reply;
        });
        server.route("catalog/getRetailPackageDetails", call -> {
            List<String> ids = Arrays.asList(UserRoutes.required(call, "packageIds").split(","));
            JsonArray packs = new JsonArray();
            for (JsonObject pack : list("packages")) if (extra(pack) != null && ids.contains(str(extra(pack), "tmId"))) packs.add(pack);
            return packs;
        });
        server.route("catalog/getTMPackages", call -> {
            JsonArray packs = new JsonArray();
            for (JsonObject pack : list("packages")) {
                if (extra(pack) == null) continue;
                JsonObject tm = new JsonObject();
                tm.add("packageId", extra(pack).get("tmId"));
                tm.add("packageName", pack.get("title"));
                tm.add("subscriptionCost", pack.get("price"));
                tm.add("currency", pack.get("currency"));
                tm.addProperty("isSubscribed", subscribed(call, pack.get("id").getAsString()) ? "1" : "0");
                packs.add(tm);
            }
            return packs;
        });
        // The operator knows its subscriber by the connection's address.
        server.route("status/getTMUserID", call -> {
            JsonElement line = data.getAsJsonObject("operatorLines").get(call.param("clientIp"));
            if (line == null) throw new ApiError(404, "This connection is not an operator line");
            JsonObject reply = new JsonObject();
            reply.add("username", line);
            return reply;
        });
        // The operator's billing is not rebuilt: an order "sends" an OTP to the line (UserRoutes' log),
        // the order id and that OTP confirm it, and its transaction stays unpaid until a test settles it.
        server.route("catalog/getTMPackagesOrder", call -> {
            UserRoutes.signedIn(call);
            String line = UserRoutes.required(call, "tmId");
            if (!data.getAsJsonObject("operatorLines").entrySet().stream().anyMatch(e -> e.getValue().getAsString().equals(line))) {
                throw new ApiError(403, "Not an operator line");
            }
            JsonObject pack = null;
            for (JsonObject p : list("packages")) if (extra(p) != null && str(extra(p), "tmId").equals(call.param("packageId"))) pack = p;
            if (pack == null) throw new ApiError(404, "No such package");
            String orderId = call.param("orderId");
            JsonObject reply = new JsonObject();
            if (orderId == null || orderId.isEmpty()) {
                orderId = PaymentRoutes.startOrder(server, call, pack.get("id"));
                String otp = String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000));
                String securityCode = String.format("%04d", ThreadLocalRandom.current().nextInt(10_000));
                orders.put(orderId, new String[] {line, str(pack, "id"), otp});
                UserRoutes.LOG.info("SMS OTP " + otp + " to " + line + " with security code " + securityCode);
                reply.addProperty("productID", str(pack, "id"));
                reply.addProperty("securityCode", securityCode);
                reply.addProperty("description", "An OTP was sent to your operator line");
            } else {
                String[] order = orders.get(orderId);
                if (order == null || !order[0].equals(line) || !order[1].equals(str(pack, "id"))) throw new ApiError(404, "No such order");
                if (!order[2].equals(call.param("verificationCode"))) throw new ApiError(400, "The OTP is wrong or has been used");
                orders.remove(orderId);
                reply.addProperty("description", "Your order is placed; it starts once the operator bills it");
            }
            reply.addProperty("ID", "1");
            reply.addProperty("OTTTXNID", orderId);
            return reply;
        });

        server.route("catalog/getChannelDetails", call -> {
            JsonObject channel = channelBy("code", call.param("channelCode"));
            JsonObject reply = new JsonObject();
            JsonArray menus = new JsonArray();
            JsonArray programs = new JsonArray();
            for (int day = 0; day > -intParam(call, "days", 1); day--) {
                JsonObject menu = new JsonObject();
                menu.addProperty("title", dayTitle(day));
                menus.add(menu);
                JsonObject program = new JsonObject();
                program.addProperty("day", day);
                program.addProperty("title", dayTitle(day));
                program.add("epgs", programEpgs(call, channel, day));
                programs.add(program);
            }
            reply.add("channel", channelJson(call, channel));
            reply.add("menus", menus);
            reply.add("programs", programs);
            return reply;
        });
        server.route("catalog/getChannelEPG", call -> {
            JsonObject channel = channelBy("code", call.param("channelCode"));
            int first = intParam(call, "dayCode", 0);
            JsonArray reply = new JsonArray();
            for (int day = first; day < first + intParam(call, "count", 1); day++) {
                JsonObject entry = new JsonObject();
                entry.add("channel", channelJson(call, channel));
                entry.addProperty("title", dayTitle(day));
                entry.add("epgs", programEpgs(call, channel, day));
                reply.add(entry);
            }
            return reply;
        });
        server.route("catalog/getSuggestedChannels", call -> {
            int id = intParam(call, "id", 0);
            Airing airing = airing(id);
            JsonObject around = airing != null ? airing.channel : find("channels", "channelId", String.valueOf(id));
            List<JsonObject> same = new ArrayList<>();
            List<JsonObject> others = new ArrayList<>();
            for (JsonObject channel : list("channels")) {
                if (channel == around) continue;
                (around != null && str(around, "langCode").equals(str(channel, "langCode")) ? same : others).add(channelJson(call, channel));
            }
            same.addAll(others);
            JsonArray items = new JsonArray();
            same.forEach(items::add);
            Page page = new Page(items, intParam(call, "count", 10), -1);
            JsonObject reply = new JsonObject();
            reply.add("data", page.items);
            reply.addProperty("lastIndex", page.lastIndex);
            return reply;
        });
        server.route("user/getRemoteChannelsListForSubscriber", call -> {
            JsonArray reply = new JsonArray();
            for (JsonObject channel : list("channels")) reply.add(channelJson(call, channel));
            return reply;
        });
        // Channel up and down in the live player: "programId" is the playing channel's id.
        server.route("getChannelNavigationInfo", call -> {
            List<JsonObject> channels = list("channels");
            int at = channels.indexOf(channelBy("id", call.param("programId"))) + ("previous".equals(call.param("action")) ? -1 : 1);
            JsonObject reply = channelJson(call, channels.get(Math.floorMod(at, channels.size())));
            reply.add("title", reply.get("programName"));
            return reply;
        });
        server.route("catalog/getEPGDates", call -> {
            long zone = intParam(call, "timeZoneOffset", 0);
            long midnight = Math.floorDiv(System.currentTimeMillis() + zone, DAY) * DAY - zone;
            JsonObject days = data.getAsJsonObject("epgDays");
            JsonArray reply = new JsonArray();
            for (int day = -days.get("past").getAsInt(); day <= days.get("future").getAsInt(); day++) {
                JsonObject entry = new JsonObject();
                entry.addProperty("dayOffset", day);
                entry.addProperty("startEpoch", midnight + day * DAY);
                reply.add(entry);
            }
            return reply;
        });
        server.route("catalog/getEPGChannels", call -> {
            List<String> languages = split(call.param("languages"));
            JsonArray channels = new JsonArray();
            for (JsonObject channel : list("channels")) {
                if (!languages.isEmpty() && !languages.contains(str(channel, "langCode"))) continue;
                JsonObject entry = new JsonObject();
                entry.add("id", channel.get("channelId"));
                entry.add("name", channel.get("channelName"));
                entry.add("blackIconUrl", channel.get("blackIconUrl"));
                entry.addProperty("timezone", "UTC");
                entry.addProperty("utcOffset", "+00:00");
                entry.add("vodDays", channel.get("vodDays"));
                channels.add(entry);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", new Page(channels, intParam(call, "count", 400), intParam(call, "lastIndex", -1)).items);
            return reply;
        });
        server.route("catalog/getChannelsGuideEPG", call -> {
            long start = longParam(call, "startTime");
            if (start == 0) start = today() * DAY + intParam(call, "offset", 0) * DAY;
            long end = longParam(call, "endTime");
            if (end == 0) end = start + DAY;
            JsonArray reply = new JsonArray();
            for (String id : split(call.param("channelIds"))) {
                JsonObject channel = find("channels", "channelId", id);
                if (channel == null) continue;
                JsonArray events = new JsonArray();
                for (Airing airing : airings(channel, start, end)) {
                    JsonObject event = new JsonObject();
                    event.addProperty("id", airing.id);
                    event.add("name", airing.slot.get("name"));
                    event.addProperty("startTime", airing.start);
                    event.addProperty("endTime", airing.end);
                    event.addProperty("imageUrl", "");
                    events.add(event);
                }
                JsonObject entry = new JsonObject();
                entry.add("channelId", channel.get("channelId"));
                entry.add("epgs", events);
                reply.add(entry);
            }
            return reply;
        });

        server.route("catalog/getPremiumMoviesList", call -> moviesPage(call, filter("movies", m -> "P".equals(str(m, "movieType")))));
        server.route("catalog/getYuppflixMovies", call -> {
            String genre = call.param("genre");
            List<String> languages = split(call.param("languages"));
            JsonObject section = empty(call.param("code")) ? null : data.getAsJsonObject("sections").getAsJsonObject(call.param("code"));
            List<JsonObject> movies = filter("movies", m -> "M".equals(str(m, "movieType"))
                    && (empty(genre) || "all".equalsIgnoreCase(genre) || genre.equalsIgnoreCase(str(m, "genre")))
                    && (languages.isEmpty() || languages.contains(str(m, "langCode")))
                    && (section == null || contains(section.getAsJsonArray("items"), str(m, "id"))));
            if ("a-z".equalsIgnoreCase(call.param("sort"))) movies.sort((a, b) -> str(a, "name").compareToIgnoreCase(str(b, "name")));
            return moviesPage(call, movies);
        });
        server.route("catalog/getMovieRecommendations", call -> {
            String code = call.param("movieCode") != null ? call.param("movieCode") : call.param("code");
            JsonObject movie = entity("movies", "code", code);
            return moviesPage(call, filter("movies", m -> m != movie && str(m, "movieType").equals(str(movie, "movieType"))
                    && (str(m, "genre").equals(str(movie, "genre")) || str(m, "langCode").equals(str(movie, "langCode")))));
        });
        server.route("catalog/getYuppFlixMovieDetails", call -> {
            JsonObject movie = entity("movies", "code", call.param("movieCode"));
            JsonObject play = new JsonObject();
            boolean entitled = movie.get("package") == null || subscribed(call, str(movie, "package"));
            // 1 plays, 2 asks a signed-in user to subscribe, 0 asks a guest to sign in.
            play.addProperty("status", entitled ? 1 : call.session.user != null ? 2 : 0);
            play.addProperty("text", entitled ? "Watch Now" : call.session.user != null ? "Subscribe to Watch" : "Sign In to Watch");
            JsonObject reply = new JsonObject();
            reply.add("movieDetails", movieDetail(movie));
            reply.addProperty("favourite", contains(favourites(call).getAsJsonArray("movie"), str(movie, "id")));
            reply.add("playButtonInfo", play);
            reply.add("continueWatchInfo", continueInfo(call, "movie", movie));
            return reply;
        });
        server.route("catalog/getPremiumMovieDetails", call -> {
            JsonObject movie = entity("movies", "code", call.param("movieCode"));
            JsonObject purchase = new JsonObject();
            purchase.add("currency", movie.get("currency"));
            purchase.add("price", movie.get("price"));
            JsonArray trailers = new JsonArray();
            if (movie.has("trailer")) {
                JsonObject trailer = new JsonObject();
                trailer.addProperty("streamUrl", mediaUrl(call));
                trailers.add(trailer);
            }
            JsonObject trailerInfo = new JsonObject();
            trailerInfo.add("trailers", trailers);
            JsonObject reply = new JsonObject();
            reply.add("movieDetails", movieDetail(movie));
            reply.add("purchaseInfo", purchase);
            reply.add("trailerInfo", trailerInfo);
            return reply;
        });

        server.route("catalog/getTVShowDetails", call -> {
            JsonObject show = entity("shows", "code", call.param("showCode"));
            JsonArray seasons = new JsonArray();
            for (JsonElement element : show.getAsJsonArray("seasons")) {
                JsonObject season = element.getAsJsonObject();
                List<JsonObject> episodes = episodes(show, season.get("id").getAsInt());
                JsonObject details = new JsonObject();
                details.add("id", season.get("id"));
                details.add("title", season.get("title"));
                details.add("description", season.get("description"));
                details.addProperty("episodesCount", episodes.size());
                JsonObject play = new JsonObject();
                if (!episodes.isEmpty()) play.add("episodeId", episodes.get(0).get("id"));
                play.addProperty("status", show.get("package") == null || subscribed(call, str(show, "package")) ? 1 : 0);
                play.addProperty("text", "Play S" + season.get("number") + " E1");
                JsonObject info = new JsonObject();
                info.add("seasonDetails", details);
                info.add("playButtonInfo", play);
                seasons.add(info);
            }
            JsonObject info = new JsonObject();
            for (String key : new String[]{"id", "name", "genre", "language", "backgroundImage", "partnerDetails"}) info.add(key, show.get(key));
            info.addProperty("hd", 1);
            info.addProperty("subtitles", 0);
            int seasonId = show.getAsJsonArray("seasons").get(0).getAsJsonObject().get("id").getAsInt();
            JsonObject reply = new JsonObject();
            reply.addProperty("favourite", contains(favourites(call).getAsJsonArray("tvshow"), str(show, "id")));
            reply.add("info", info);
            reply.add("seasonsInfo", seasons);
            reply.addProperty("selectedSeasonId", seasonId);
            reply.add("selectedSeasonEpisodes", episodesPage(show, seasonId, intParam(call, "count", 10), -1));
            return reply;
        });
        server.route("catalog/getTVShowSeasonEpisodes", call -> {
            JsonObject show = entity("shows", "id", call.param("showId"));
            return episodesPage(show, intParam(call, "seasonId", 0), intParam(call, "count", 10), intParam(call, "lastIndex", -1));
        });
        server.route("catalog/getTvShowEpisodeDetails", call -> episodeJson(entity("episodes", "id", call.param("episodeId"))));
        server.route("catalog/getTVShowsAutoPlayEpisodes", call -> {
            JsonObject episode = entity("episodes", "id", call.param("episodeId"));
            JsonObject show = entity("shows", "id", str(episode, "tvShowId"));
            List<JsonObject> all = filter("episodes", e -> e.get("tvShowId").equals(show.get("id")));
            JsonArray next = new JsonArray();
            for (JsonObject e : all.subList(all.indexOf(episode) + 1, all.size())) {
                if (next.size() < intParam(call, "page", 1)) next.add(episodeJson(e));
            }
            JsonObject reply = new JsonObject();
            reply.add("episodes", next);
            return reply;
        });

        server.route("catalog/getEntityDetail", call -> {
            String type = String.valueOf(call.param("entityType")).toLowerCase(Locale.ROOT);
            String key = call.param("identifier");
            boolean byCode = "code".equalsIgnoreCase(call.param("identifierType"));
            switch (type) {
                case "channel":
                    return wrap(type, channelJson(call, channelBy(byCode ? "code" : "id", key)));
                case "epg":
                    Airing airing = airing((int) parse(key));
                    if (airing == null) throw new ApiError(404, "No programme " + key);
                    return wrap(type, epgJson(call, airing));
                case "movie":
                case "fdfs":
                    return wrap(type, movieJson(entity("movies", byCode ? "code" : "id", key)));
                case "tvshow":
                    return wrap(type, without(entity("shows", byCode ? "code" : "id", key), "seasons", "package"));
                case "episode":
                    return wrap(type, episodeJson(entity("episodes", byCode ? "code" : "id", key)));
                default:
                    throw new ApiError(404, "No entity type " + type);
            }
        });
        server.route("catalog/getEpisodeDetail", call -> {
            if ("epg".equalsIgnoreCase(call.param("type"))) {
                // A deep link names the programme's code and its channel; the latest airing is given.
                JsonObject channel = channelBy("code", call.param("second"));
                long now = System.currentTimeMillis();
                Airing latest = null;
                for (Airing airing : airings(channel, now - (DAY_BIAS - 1) * DAY, now)) {
                    if (str(airing.slot, "code").equals(call.param("first"))) latest = airing;
                }
                if (latest == null) throw new ApiError(404, "No programme " + call.param("first"));
                return wrap("epg", epgJson(call, latest));
            }
            JsonObject show = entity("shows", "code", call.param("third"));
            JsonObject episode = entity("episodes", "code", call.param("first"));
            if (!episode.get("tvShowId").equals(show.get("id"))) throw new ApiError(404, "No episode " + call.param("first"));
            return wrap("episode", episodeJson(episode));
        });

        server.route("catalog/getSearchSuggestions", call -> {
            String query = query(call);
            JsonArray suggestions = new JsonArray();
            for (JsonObject item : searchable(call, "all")) {
                String title = item.getAsJsonObject("display").get("title").getAsString();
                if (suggestions.size() >= data.get("suggestionCount").getAsInt() || !matches(title, query)) continue;
                JsonObject suggestion = new JsonObject();
                suggestion.addProperty("title", title);
                suggestions.add(suggestion);
            }
            JsonObject reply = new JsonObject();
            reply.add("suggestions", suggestions);
            return reply;
        });
        server.route("catalog/getSearchResults", call -> {
            String query = query(call);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject item : searchable(call, String.valueOf(call.param("contentType")))) {
                if (matches(item.getAsJsonObject("display").get("title").getAsString(), query)) found.add(item);
            }
            int size = data.get("searchPageSize").getAsInt();
            int from = Math.min(found.size(), intParam(call, "page", 0) * size);
            JsonArray results = new JsonArray();
            found.subList(from, Math.min(found.size(), from + size)).forEach(results::add);
            JsonObject reply = new JsonObject();
            reply.addProperty("hasMoreResults", from + size < found.size());
            reply.add("results", results);
            return reply;
        });

        server.route("catalog/getChannelStreamUrl", call -> {
            JsonObject channel = channelBy("id", call.param("channelId"));
            PaymentRoutes.requireActiveDevice(server, call);
            entitle(call, channel, str(channel, "channelName"));
            return channelStream(call, channel);
        });
        server.route("catalog/getEPGStreamUrl", call -> {
            Airing airing = airing(intParam(call, "programId", 0));
            if (airing == null) throw new ApiError(404, "No programme " + call.param("programId"));
            long now = System.currentTimeMillis();
            if (airing.start > now) throw new ApiError(404, "This programme has not aired yet");
            if (airing.end <= now && airing.end < catchupFrom(airing.channel)) {
                throw new ApiError(404, "This programme is no longer available");
            }
            entitle(call, airing.channel, str(airing.slot, "name"));
            return channelStream(call, airing.channel);
        });
        server.route("catalog/getMovieStream", call -> {
            JsonObject movie = entity("movies", "id", call.param("movieId"));
            if (!"M".equals(str(movie, "movieType"))) throw new ApiError(404, "Premieres play through a stream key");
            entitle(call, movie, str(movie, "name"));
            record(call, "movie", movie, str(movie, "code"));
            return stream(call, "movie", movie);
        });
        server.route("catalog/getTVShowEpisodeStream", call -> {
            JsonObject show = entity("shows", "id", call.param("tvShowId"));
            JsonObject episode = entity("episodes", "id", call.param("episodeId"));
            if (!episode.get("tvShowId").equals(show.get("id"))) throw new ApiError(404, "No episode " + call.param("episodeId"));
            entitle(call, show, str(show, "name"));
            record(call, "episode", episode, str(episode, "code"));
            return stream(call, "episode", episode);
        });
        // The premiere's stream key comes from the status area; it is issued only to an entitled user.
        server.route("status/sendverificationLink", call -> {
            JsonObject movie = entity("movies", "id", call.param("movieId"));
            entitle(call, movie, str(movie, "name"));
            String key = UUID.randomUUID().toString();
            streamKeys.put(key, new String[]{call.session.id, str(movie, "id")});
            JsonObject reply = new JsonObject();
            reply.addProperty("data", key);
            return reply;
        });
        server.route("catalog/getPremierMovieStream", call -> {
            String[] key = streamKeys.get(String.valueOf(call.param("streamKey")));
            if (key == null || !key[0].equals(call.session.id)) throw new ApiError(403, "Invalid stream key");
            JsonObject movie = entity("movies", "id", key[1]);
            entitle(call, movie, str(movie, "name"));
            record(call, "movie", movie, str(movie, "code"));
            JsonObject streams = stream(call, "movie", movie);
            streams.remove("hasYuppflixSubscription");
            JsonObject reply = new JsonObject();
            reply.addProperty("sendPing", true);
            reply.addProperty("pingIntervalInMillis", 60_000);
            reply.add("streams", streams);
            return reply;
        });
        server.route("catalog/getALTDRMLicense", call -> {
            String streamId = call.param("streamId");
            JsonObject item = find("movies", "streamId", streamId);
            if (item == null) {
                JsonObject episode = find("episodes", "streamId", streamId);
                if (episode == null) throw new ApiError(404, "No stream " + streamId);
                item = entity("shows", "id", str(episode, "tvShowId"));
            }
            entitle(call, item, str(item, "name"));
            return clearKeyLicence(call.param("keyRequest"), streamId);
        });
        server.httpServer().createContext("/streams/", exchange -> {
            Path file = MEDIA.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    // ---- sections

    private JsonObject sectionMeta(String code) {
        JsonObject section = data.getAsJsonObject("sections").getAsJsonObject(String.valueOf(code));
        if (section == null) throw new ApiError(404, "No section " + code);
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.add("title", section.get("title"));
        meta.addProperty("imageUrl", "");
        meta.addProperty("personalized", section.has("personalized"));
        meta.addProperty("sort", "latest");
        return meta;
    }

    private JsonArray sectionItems(Call call, JsonObject section) {
        JsonArray items = new JsonArray();
        String type = str(section, "dataType");
        if ("continuewatching".equals(type)) {
            LinkedHashMap<String, JsonObject> seen = call.session.user == null ? null : watched.get(userKey(call));
            if (seen != null) {
                List<JsonObject> latestFirst = new ArrayList<>(seen.values());
                for (int i = latestFirst.size() - 1; i >= 0; i--) items.add(latestFirst.get(i));
            }
            return items;
        }
        if ("favourites".equals(type)) {
            for (Map.Entry<String, JsonElement> list : favourites(call).entrySet()) {
                for (JsonElement id : list.getValue().getAsJsonArray()) items.add(favouriteEntry(call, list.getKey(), id.getAsString()));
            }
            return items;
        }
        for (JsonElement id : section.getAsJsonArray("items")) {
            String key = id.getAsString();
            switch (type) {
                case "channel":
                    JsonObject channel = channelJson(call, channelBy("id", key));
                    // A catch-up section's channels open their days rather than play.
                    if (section.has("action")) channel.add("action", section.get("action"));
                    items.add(channel);
                    break;
                case "epg":
                    items.add(epgJson(call, nowOn(channelBy("id", key))));
                    break;
                case "movie":
                    items.add(movieJson(entity("movies", "id", key)));
                    break;
                case "tvshow":
                    items.add(without(entity("shows", "id", key), "seasons", "package"));
                    break;
                default:
                    items.add(episodeJson(entity("episodes", "id", key)));
            }
        }
        return items;
    }

    /** One page of a list: the items after lastIndex (-1 before the first), at most count of them. */
    static final class Page {
        final JsonArray items = new JsonArray();
        final int lastIndex;
        final int total;

        Page(JsonArray all, int count, int lastIndex) {
            int from = Math.max(0, lastIndex + 1);
            for (int i = from; i < all.size() && items.size() < count; i++) items.add(all.get(i));
            this.lastIndex = items.size() == 0 ? lastIndex : from + items.size() - 1;
            this.total = all.size();
        }
    }

    // ---- channels and programmes

    /** One airing of a schedule slot on one UTC day. */
    static final class Airing {
        final JsonObject channel;
        final JsonObject slot;
        final int id;
        final long start;
        final long end;

        Airing(JsonObject channel, JsonObject slot, long day) {
            this.channel = channel;
            this.slot = slot;
            this.id = slot.get("id").getAsInt() * 100 + (int) (day - today()) + DAY_BIAS;
            this.start = day * DAY + slot.get("start").getAsLong() * MINUTE;
            this.end = day * DAY + slot.get("end").getAsLong() * MINUTE;
        }
    }

    static long today() {
        return Math.floorDiv(System.currentTimeMillis(), DAY);
    }

    private static List<Airing> airings(JsonObject channel, long from, long to) {
        List<Airing> airings = new ArrayList<>();
        long first = Math.max(Math.floorDiv(from, DAY), today() - DAY_BIAS + 1);
        long last = Math.min(Math.floorDiv(to - 1, DAY), today() + DAY_BIAS - 1);
        for (long day = first; day <= last; day++) {
            for (JsonElement slot : channel.getAsJsonArray("schedule")) {
                Airing airing = new Airing(channel, slot.getAsJsonObject(), day);
                if (airing.end > from && airing.start < to) airings.add(airing);
            }
        }
        return airings;
    }

    private Airing airing(int programId) {
        int slotId = programId / 100;
        long day = today() + programId % 100 - DAY_BIAS;
        for (JsonObject channel : list("channels")) {
            for (JsonElement slot : channel.getAsJsonArray("schedule")) {
                if (slot.getAsJsonObject().get("id").getAsInt() == slotId) return new Airing(channel, slot.getAsJsonObject(), day);
            }
        }
        return null;
    }

    private static Airing nowOn(JsonObject channel) {
        long now = System.currentTimeMillis();
        return airings(channel, now, now + 1).get(0);
    }

    private JsonObject channelBy(String identifierType, String key) {
        return entity("channels", "code".equals(identifierType) ? "channelCode" : "channelId", key);
    }

    private JsonObject channelJson(Call call, JsonObject channel) {
        JsonObject json = without(channel, "schedule", "package", "vodDays");
        Airing now = nowOn(channel);
        json.addProperty("streamType", "live");
        json.addProperty("action", "play");
        json.addProperty("isSubscribed", channel.get("package") == null || subscribed(call, str(channel, "package")));
        json.addProperty("programId", now.id);
        json.add("programName", now.slot.get("name"));
        json.add("programGenre", now.slot.get("genre"));
        json.addProperty("programStartTime", now.start);
        json.addProperty("programEndTime", now.end);
        json.addProperty("programImageUrl", "");
        return json;
    }

    private JsonObject epgJson(Call call, Airing airing) {
        JsonObject json = channelJson(call, airing.channel);
        long now = System.currentTimeMillis();
        json.add("channelDescription", json.remove("description"));
        json.addProperty("streamType", airing.start <= now && now < airing.end ? "live" : "catchup");
        json.addProperty("programId", airing.id);
        json.add("programName", airing.slot.get("name"));
        json.add("programGenre", airing.slot.get("genre"));
        json.addProperty("programStartTime", airing.start);
        json.addProperty("programEndTime", airing.end);
        json.addProperty("dayoffser", String.valueOf(Math.floorDiv(airing.start, DAY) - today()));
        return json;
    }

    private JsonArray programEpgs(Call call, JsonObject channel, int day) {
        long from = (today() + day) * DAY;
        long now = System.currentTimeMillis();
        long vodFrom = catchupFrom(channel);
        JsonArray epgs = new JsonArray();
        for (Airing airing : airings(channel, from, from + DAY)) {
            JsonObject epg = new JsonObject();
            for (String key : new String[]{"channelCode", "channelId", "channelName", "lang", "langCode", "partner", "whiteIconUrl", "blackIconUrl", "channelTimeZone", "displayZone"}) {
                epg.add(key, channel.get(key));
            }
            boolean live = airing.start <= now && now < airing.end;
            epg.addProperty("id", airing.id);
            epg.addProperty("action", "play");
            epg.add("name", airing.slot.get("name"));
            epg.add("genre", airing.slot.get("genre"));
            epg.addProperty("imageUrl", "");
            epg.addProperty("startTime", airing.start);
            epg.addProperty("endTime", airing.end);
            epg.addProperty("live", live);
            epg.addProperty("playable", live || (airing.end <= now && airing.end >= vodFrom));
            epgs.add(epg);
        }
        return epgs;
    }

    /** The earliest end of a programme that still plays back; a channel without vodDays has no catch-up. */
    private static long catchupFrom(JsonObject channel) {
        int days = channel.get("vodDays").getAsInt();
        return days == 0 ? System.currentTimeMillis() : (today() - days) * DAY;
    }

    private static String dayTitle(int day) {
        return day == 0 ? "Today" : day == -1 ? "Yesterday" : day == 1 ? "Tomorrow"
                : java.time.LocalDate.ofEpochDay(today() + day).toString();
    }

    // ---- movies and shows

    private JsonObject moviesPage(Call call, List<JsonObject> movies) {
        JsonArray all = new JsonArray();
        for (JsonObject movie : movies) all.add(movieJson(movie));
        Page page = new Page(all, intParam(call, "count", 10), intParam(call, "lastIndex", -1));
        JsonObject reply = new JsonObject();
        reply.addProperty("count", page.total);
        reply.addProperty("lastIndex", page.lastIndex);
        reply.add("movies", page.items);
        return reply;
    }

    /** A movie as the Movie model has it, without the stand-in's own keys. */
    private static JsonObject movieJson(JsonObject movie) {
        return without(movie, "package", "streamId", "cast", "price", "currency", "trailer");
    }

    private static JsonObject movieDetail(JsonObject movie) {
        JsonObject detail = without(movie, "package", "streamId", "cast", "price", "currency", "trailer", "ageRating");
        JsonObject castCrew = new JsonObject();
        castCrew.add("cast", movie.get("cast"));
        JsonArray people = new JsonArray();
        for (JsonElement name : movie.getAsJsonArray("cast")) {
            JsonObject person = new JsonObject();
            person.add("name", name);
            person.addProperty("role", "Actor");
            person.addProperty("iconUrl", "");
            people.add(person);
        }
        detail.add("castCrew", castCrew);
        detail.add("newCastCrew", people);
        return detail;
    }

    private List<JsonObject> episodes(JsonObject show, int seasonId) {
        return filter("episodes", e -> e.get("tvShowId").equals(show.get("id")) && e.get("seasonId").getAsInt() == seasonId);
    }

    private JsonObject episodesPage(JsonObject show, int seasonId, int count, int lastIndex) {
        JsonArray all = new JsonArray();
        for (JsonObject episode : episodes(show, seasonId)) all.add(episodeJson(episode));
        Page page = new Page(all, count, lastIndex);
        JsonObject reply = new JsonObject();
        reply.addProperty("count", page.total);
        reply.addProperty("lastIndex", page.lastIndex);
        reply.add("episodes", page.items);
        return reply;
    }

    private JsonObject episodeJson(JsonObject episode) {
        JsonObject show = entity("shows", "id", str(episode, "tvShowId"));
        JsonObject season = null;
        for (JsonElement s : show.getAsJsonArray("seasons")) {
            if (s.getAsJsonObject().get("id").equals(episode.get("seasonId"))) season = s.getAsJsonObject();
        }
        List<JsonObject> inSeason = episodes(show, episode.get("seasonId").getAsInt());
        JsonObject json = without(episode, "streamId");
        for (String key : new String[]{"genre", "language", "langCode", "ageRating", "iconUrl"}) json.add(key, show.get(key));
        json.add("tvShowName", show.get("name"));
        json.add("partner", show.getAsJsonObject("partnerDetails").get("code"));
        json.add("seasonNumber", season.get("number"));
        json.addProperty("seasonCode", "season-" + season.get("number"));
        json.addProperty("payType", show.has("package") ? "paid" : "free");
        json.addProperty("subtitle", "S" + season.get("number") + " E" + (inSeason.indexOf(episode) + 1));
        return json;
    }

    // ---- search

    /** The app URL-encodes the query itself before the SDK encodes it again. */
    private static String query(Call call) {
        return URLDecoder.decode(String.valueOf(call.param("query")), StandardCharsets.UTF_8).trim().toLowerCase(Locale.ROOT);
    }

    private static boolean matches(String title, String query) {
        return !query.isEmpty() && title.toLowerCase(Locale.ROOT).contains(query);
    }

    private List<JsonObject> searchable(Call call, String contentType) {
        boolean vodOnly = "yuppflix".equalsIgnoreCase(call.param("product"));
        List<JsonObject> items = new ArrayList<>();
        if (!vodOnly) {
            for (JsonObject c : list("channels")) {
                items.add(searchItem("livechannel", c.get("channelId"), c, "channelCode", "channelName", str(c, "lang")));
            }
        }
        for (JsonObject m : list("movies")) {
            items.add(searchItem("P".equals(str(m, "movieType")) ? "premiummovie" : "movie", m.get("id"), m, "code", "name", str(m, "language")));
        }
        for (JsonObject s : list("shows")) {
            items.add(searchItem("tvshow", s.get("id"), s, "code", "name", str(s, "language")));
        }
        if ("all".equalsIgnoreCase(contentType)) return items;
        items.removeIf(item -> !item.getAsJsonObject("target").get("sourceType").getAsString().endsWith(contentType.toLowerCase(Locale.ROOT)));
        return items;
    }

    private static JsonObject searchItem(String sourceType, JsonElement id, JsonObject item, String codeKey, String titleKey, String subtitle) {
        JsonObject display = new JsonObject();
        display.add("title", item.get(titleKey));
        display.addProperty("subtitle1", subtitle);
        display.addProperty("imageUrl", "");
        JsonArray markers = new JsonArray();
        if (item.has("package")) {
            JsonObject marker = new JsonObject();
            marker.addProperty("value", "Premium");
            marker.addProperty("bgColor", "#C9A227");
            marker.addProperty("textColor", "#000000");
            markers.add(marker);
        }
        display.add("markers", markers);
        JsonObject target = new JsonObject();
        target.addProperty("id", id.getAsString());
        target.add("code", item.get(codeKey));
        target.addProperty("partner", "evberen");
        target.addProperty("actionType", "tvshow".equals(sourceType) ? "details" : "play");
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("sourceType", sourceType);
        wrapper.add("data", target);
        JsonObject result = new JsonObject();
        result.add("display", display);
        result.add("target", wrapper);
        return result;
    }

    // ---- entitlement and streams

    private static boolean subscribed(Call call, String pack) {
        JsonObject user = call.session.user;
        return user != null && user.has(PACKAGES) && contains(user.getAsJsonArray(PACKAGES), pack);
    }

    /** A premium item needs a signed-in user (401) who holds its package (402). */
    private static void entitle(Call call, JsonObject item, String title) {
        if (!item.has("package")) return;
        if (call.session.user == null) throw new ApiError(401, "Sign in to watch " + title);
        if (!subscribed(call, str(item, "package"))) throw new ApiError(402, "Subscribe to watch " + title);
    }

    private static String mediaUrl(Call call) {
        return "http://" + call.header("Host") + "/streams/" + MEDIA_FILE;
    }

    private static JsonObject channelStream(Call call, JsonObject channel) {
        JsonObject stream = new JsonObject();
        stream.addProperty("streamUrl", mediaUrl(call));
        stream.addProperty("sType", "mp4");
        stream.addProperty("drm", false);
        stream.add("title", channel.get("channelName"));
        JsonArray streams = new JsonArray();
        streams.add(stream);
        JsonObject media = new JsonObject();
        media.addProperty("isSubscribed", true);
        media.addProperty("isPreview", false);
        media.addProperty("previewDuration", 0);
        media.addProperty("message", "");
        JsonObject reply = new JsonObject();
        reply.add("streams", streams);
        reply.add("mediaDetails", media);
        reply.add("partnerCode", channel.get("partner"));
        reply.addProperty("initPlayer", true);
        reply.addProperty("playSubType", "");
        reply.addProperty("isMultiPartStream", false);
        reply.addProperty("mobileVerified", true);
        reply.add("menus", new JsonArray());
        return reply;
    }

    private JsonObject stream(Call call, String contentType, JsonObject item) {
        JsonObject stream = new JsonObject();
        boolean drm = data.getAsJsonObject("drmKeys").has(str(item, "streamId"));
        stream.addProperty("url", mediaUrl(call));
        // The service's on-demand types; the player picks its source from the URL's extension.
        stream.addProperty("sType", drm ? "mpd" : "hls");
        stream.add("partnerStreamId", item.get("streamId"));
        stream.addProperty("drmSubType", drm ? "widevine" : "");
        JsonArray streams = new JsonArray();
        streams.add(stream);
        JsonObject reply = new JsonObject();
        reply.add("streams", streams);
        reply.addProperty("partnerCode", "evberen");
        reply.addProperty("hasYuppflixSubscription", subscribed(call, "yuppflix"));
        reply.add("continueWatchInfo", continueInfo(call, contentType, item));
        return reply;
    }

    /**
     * A ClearKey licence for the key ids of a ClearKey request ({"kids": [...]}, Base64 as the SDK
     * sends it); each id gets the stream's key from the data file. Answered Base64, as the SDK reads it.
     */
    private String clearKeyLicence(String keyRequest, String streamId) {
        JsonElement key = data.getAsJsonObject("drmKeys").get(streamId);
        if (key == null) throw new ApiError(404, "Stream " + streamId + " is not encrypted");
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(Base64.getDecoder().decode(String.valueOf(keyRequest).trim()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "Not a key request");
        }
        JsonArray keys = new JsonArray();
        for (JsonElement kid : request.has("kids") ? request.getAsJsonArray("kids") : new JsonArray()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("kty", "oct");
            entry.add("kid", kid);
            entry.add("k", key);
            keys.add(entry);
        }
        if (keys.size() == 0) throw new ApiError(400, "The key request names no key");
        JsonObject licence = new JsonObject();
        licence.add("keys", keys);
        licence.addProperty("type", "temporary");
        return Base64.getEncoder().encodeToString(licence.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String userKey(Call call) {
        JsonObject user = call.session.user;
        return String.valueOf(user.has("userId") ? user.get("userId").getAsString() : user.get("email"));
    }

    /** Puts a streamed movie or episode first in the signed-in user's continue-watching list. */
    private void record(Call call, String contentType, JsonObject item, String code) {
        if (call.session.user == null) return;
        LinkedHashMap<String, JsonObject> seen = watched.computeIfAbsent(userKey(call), k -> new LinkedHashMap<>());
        JsonObject entry = entry(contentType, item.get("id"), code, item.get("name"));
        synchronized (seen) {
            seen.remove(contentType + ":" + code);
            seen.put(contentType + ":" + code, entry);
        }
    }

    /** A row entry as the SDK's ContinueWatching and UserFavAndWatchList read it. */
    private static JsonObject entry(String contentType, JsonElement id, String code, JsonElement title) {
        JsonObject seek = new JsonObject();
        seek.addProperty("progress", 0);
        seek.addProperty("seekInMilliSec", 0);
        JsonObject info = new JsonObject();
        info.add("contentId", id);
        info.addProperty("contentCode", code);
        info.addProperty("contentType", contentType);
        info.addProperty("ageRating", "U");
        info.add("seekInfo", seek);
        JsonObject entry = new JsonObject();
        entry.add("title", title);
        entry.addProperty("imageUrl", "");
        entry.addProperty("partner", "evberen");
        entry.add("targetInfo", info);
        entry.add("targetMap", new JsonObject());
        return entry;
    }

    /** The signed-in user's favourites and watch-list (UserRoutes): content type ("live", "movie", "tvshow") to ids. */
    private static JsonObject favourites(Call call) {
        return call.session.user == null ? new JsonObject() : UserRoutes.signedIn(call).getAsJsonObject("favourites");
    }

    /** A favourites row entry for the content type and id the app stored through user/userFavouritesandWatchList. */
    private JsonObject favouriteEntry(Call call, String contentType, String id) {
        boolean live = "live".equals(contentType);
        JsonObject item = live ? channelBy("id", id) : entity("movie".equals(contentType) ? "movies" : "shows", "id", id);
        JsonObject entry = live ? entry(contentType, item.get("channelId"), str(item, "channelCode"), item.get("channelName"))
                : entry(contentType, item.get("id"), str(item, "code"), item.get("name"));
        JsonObject map = entry.getAsJsonObject("targetMap");
        if (live) for (String key : new String[]{"channelName", "iconUrl", "blackIconUrl"}) map.add(key, item.get(key));
        map.addProperty("premium", item.has("package"));
        map.addProperty("subscribed", !item.has("package") || subscribed(call, str(item, "package")));
        return entry;
    }

    private JsonObject continueInfo(Call call, String contentType, JsonObject item) {
        JsonObject info = new JsonObject();
        LinkedHashMap<String, JsonObject> seen = call.session.user == null ? null : watched.get(userKey(call));
        JsonObject entry = seen == null ? null : seen.get(contentType + ":" + str(item, "code"));
        JsonObject start = new JsonObject();
        start.addProperty("progress", 0);
        start.addProperty("seekInMilliSec", 0);
        info.add("seekInfo", entry != null ? entry.getAsJsonObject("targetInfo").get("seekInfo") : start);
        return info;
    }

    // ---- data helpers

    private List<JsonObject> list(String name) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : "packages".equals(name) ? packages : data.getAsJsonArray(name)) items.add(element.getAsJsonObject());
        return items;
    }

    /** The operator (TM) id and languages of a package on sale, if it has them. */
    private JsonObject extra(JsonObject pack) {
        return data.getAsJsonObject("packageExtras").getAsJsonObject(str(pack, "id"));
    }

    private List<JsonObject> filter(String name, java.util.function.Predicate<JsonObject> test) {
        List<JsonObject> items = list(name);
        items.removeIf(test.negate());
        return items;
    }

    private JsonObject find(String name, String key, String value) {
        for (JsonObject item : list(name)) {
            if (item.has(key) && item.get(key).getAsString().equalsIgnoreCase(String.valueOf(value))) return item;
        }
        return null;
    }

    /** The item whose key has the value, or a 404. */
    private JsonObject entity(String name, String key, String value) {
        JsonObject item = find(name, key, value);
        if (item == null) throw new ApiError(404, "No " + name.replaceAll("s$", "") + " " + value);
        return item;
    }

    private static JsonObject wrap(String type, JsonObject details) {
        JsonObject reply = new JsonObject();
        reply.addProperty("entityType", type);
        reply.addProperty("isFavourite", false);
        reply.add("details", details);
        return reply;
    }

    private static JsonObject without(JsonObject item, String... keys) {
        JsonObject copy = item.deepCopy();
        for (String key : keys) copy.remove(key);
        return copy;
    }

    private static String str(JsonObject item, String key) {
        return item.has(key) && !item.get(key).isJsonNull() ? item.get(key).getAsString() : null;
    }

    private static boolean contains(JsonArray array, String value) {
        for (int i = 0; array != null && i < array.size(); i++) {
            if (array.get(i).getAsString().equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    /** A comma-separated list, blanks left out ("a,b," gives a and b). */
    private static List<String> split(String value) {
        List<String> parts = new ArrayList<>(Arrays.asList(String.valueOf(empty(value) ? "" : value).split(",")));
        parts.replaceAll(String::trim);
        parts.removeIf(String::isEmpty);
        return parts;
    }

    private static long parse(String value) {
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Not a number: " + value);
        }
    }

    private static int intParam(Call call, String name, int fallback) {
        return empty(call.param(name)) ? fallback : (int) parse(call.param(name));
    }

    private static long longParam(Call call, String name) {
        return empty(call.param(name)) ? 0 : parse(call.param(name));
    }
}
