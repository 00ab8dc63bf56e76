/*
 * Stand-in for the account service (sign-in, OTP, profile, devices), which is not rebuilt: the
 * "user/" routes of the SDK's UserManager, and the device-token and partner-box status routes, on
 * ApiServer. Users and their data come from users.json beside data.json and live in memory.
 *
 * The user store: each user is a JsonObject shaped like the SDK's User model, and a session's user
 * (Session.user) is the stored object itself, so a change shows in every session of that user.
 * Keys beside the model's:
 *   "packages"   array of the ids of the packages the user has paid for (ids of users.json
 *                "packages", "yuppflix" or "premier-<movieId>"); a premium stream is the user's
 *                when this array holds its package. Only PaymentRoutes.settleTransaction adds one.
 *                A user that catalog/migrateExistingUser signed in may lack it: read that as empty.
 *   "favourites" content type ("live", "movie", "tvshow") -> array of content ids
 *   "devices"    [{boxId, device}] the boxes linked to the account
 *   "activateDevices" true: live streams play only on those boxes (PaymentRoutes.requireActiveDevice)
 *   "password", "consented" (0/1), "card" (the stored card, after its check is settled)
 * "password" and "card" are never sent; "cardStatus" tells whether a card is stored (1) or not (0).
 *
 * An OTP is "sent" by writing it to this class's log (java.util.logging, logger stubs.server.UserRoutes).
 * Failures: 400 a wrong or used OTP or bad input, 401 no session or nobody signed in, 403 a wrong
 * old password or a token nobody activated, 404 an unknown user, 409 an e-mail or mobile already
 * registered; a guest's consent status answers 105 in India and 106 (cookie consent) elsewhere.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import stubs.server.ApiServer.ApiError;
import stubs.server.ApiServer.Call;

public final class UserRoutes {

    static final Logger LOG = Logger.getLogger(UserRoutes.class.getName());
    private static final Path DATA = Paths.get("stubs/server/users.json");
    private static final Map<ApiServer, UserRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    final JsonObject data;
    private final JsonArray users;
    /** The pending OTP of each mobile number (digits only); a right answer uses it up. */
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    /** Device activation tokens: session id -> token, and token -> the user who activated it. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> activatedTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private UserRoutes(JsonObject data) {
        this.data = data;
        this.users = data.getAsJsonArray("users");
    }

    static JsonObject load() {
        try (Reader reader = Files.newBufferedReader(DATA, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("no user data at " + DATA.toAbsolutePath(), e);
        }
    }

    public static void register(ApiServer server) {
        UserRoutes r = new UserRoutes(load());
        BY_SERVER.put(server, r);
        server.route("user/generateOTP", r::generateOTP);
        server.route("user/makeVoiceCall", r::makeVoiceCall);
        server.route("user/generateLebaraOTP", r::generatePartnerOTP);
        server.route("user/generateLycaOTP", r::generatePartnerOTP);
        server.route("user/loginWithOTP", r::loginWithOTP);
        server.route("user/delinkDevice", r::delinkDevice);
        server.route("user/activateLebaraDevice", r::activatePartnerDevice);
        server.route("user/activateLycaDevice", r::activatePartnerDevice);
        server.route("user/autoLoginForLycaDevice", call -> r.signIn(call, r.boxOwner(call)));
        server.route("user/migrateLebaraCoshipUser", call -> {
            r.boxOwner(call);
            return message("This box is linked to your account");
        });
        server.route("status/getLebaraMigrationStatus", call -> {
            r.refuseRetailBox(call);
            if (r.findBox(call.session.boxId) != null) throw new ApiError(409, "This box is already migrated");
            return message("This box can be migrated");
        });
        server.route("status/getLycaMigrationStatus", call -> {
            r.refuseRetailBox(call);
            boolean linked = r.findBox(call.session.boxId) != null;
            JsonObject reply = message(linked ? "This box is already migrated" : "This box can be migrated");
            reply.addProperty("id", linked ? "2" : "1");
            return reply;
        });
        server.route("status/getRetailMigrationStatus", call -> {
            JsonObject box = r.data.getAsJsonObject("retailBoxes").getAsJsonObject(call.session.boxId);
            if (box == null || r.findBox(call.session.boxId) != null) throw new ApiError(404, "This is no retail box to migrate");
            return box;
        });
        // A partner box once known by its Android id is known by its serial from then on.
        server.route("user/updateAndroidIdToBuildSerial", call -> {
            String serial = required(call, "serial");
            JsonObject owner = r.findBox(call.session.boxId);
            JsonObject reply = new JsonObject();
            reply.addProperty("ID", owner == null ? "404" : "1");
            reply.addProperty("Description", owner == null ? "No account is linked to this device" : "This box is now known by its serial");
            if (owner != null) {
                for (JsonElement device : owner.getAsJsonArray("devices")) {
                    JsonObject linked = device.getAsJsonObject();
                    if (linked.get("boxId").getAsString().equals(call.session.boxId)) linked.addProperty("boxId", serial);
                }
                call.session.boxId = serial;
            }
            return new ApiServer.Raw("application/json; charset=utf-8", reply.toString());
        });
        server.route("status/getDeviceActivationToken", call -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("token", r.tokens.computeIfAbsent(call.session.id, id -> String.format("%06d", r.random.nextInt(1_000_000))));
            return reply;
        });
        server.route("user/loginWithToken", call -> {
            JsonObject user = r.activatedTokens.remove(r.tokens.getOrDefault(call.session.id, ""));
            if (user == null) throw new ApiError(403, "Activate this device with its token on the website first");
            r.tokens.remove(call.session.id);
            return r.signIn(call, user);
        });
        server.route("user/registerUser", r::register);
        server.route("user/registerRetailUser", r::register);
        server.route("user/getUserInfo", call -> publicUser(signedIn(call)));
        server.route("user/getLinkedUserDetails", call -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("mobile", r.boxOwner(call).get("mobile").getAsString());
            return reply;
        });
        server.route("user/getUserAccountDetails", r::accountDetails);
        // Entry 0 holds the account's active devices, entry 1 those it was accessed from; with no
        // sign-in history kept here, both list the boxes linked to the account.
        server.route("user/getUserLinkedDevices", call -> {
            JsonArray reply = new JsonArray();
            for (int i = 0; i < 2; i++) {
                JsonObject entry = new JsonObject();
                entry.add("devices", signedIn(call).getAsJsonArray("devices").deepCopy());
                reply.add(entry);
            }
            return reply;
        });
        server.route("user/updateMobile", r::updateMobile);
        server.route("user/verifyMobileOTP", r::verifyMobileOTP);
        server.route("user/updatePassword", call -> {
            JsonObject user = signedIn(call);
            if (!user.has("password") || !user.get("password").getAsString().equals(call.param("oldPassword"))) {
                throw new ApiError(403, "Your old password is incorrect");
            }
            user.addProperty("password", password(call, "newPassword"));
            return message("Password changed");
        });
        server.route("user/userSetPassword", call -> {
            JsonObject user = signedIn(call);
            if (user.has("passwordSet") && user.get("passwordSet").getAsBoolean()) throw new ApiError(400, "A password is already set");
            user.addProperty("password", password(call, "newPassword"));
            user.addProperty("passwordSet", true);
            return message("Password set");
        });
        server.route("user/updateUserPreferences", call -> {
            JsonObject preferences = new JsonObject();
            preferences.addProperty("lang", required(call, "languages"));
            signedIn(call).add("preferences", preferences);
            return message("Languages updated");
        });
        server.route("user/userFavouritesandWatchList", r::favourites);
        server.route("user/updateUserConsent", call -> {
            signedIn(call).addProperty("consented", 1);
            return message("Thank you for your consent");
        });
        server.route("status/getUserConsentStatus", call -> {
            if (call.session.user == null) {
                // A guest has no account to consent with: in India nothing is asked (105), elsewhere
                // the box's cookie consent is (106, with the cookie policy).
                if ("IN".equalsIgnoreCase(server.data().getAsJsonObject("session").get("countryCode").getAsString())) {
                    throw new ApiError(105, "No consent is needed here");
                }
                JsonObject cookie = new JsonObject();
                cookie.add("cookieMessage", r.data.getAsJsonObject("consentPolicies").get("cookieMessage"));
                for (JsonElement policy : r.data.getAsJsonObject("consentPolicies").getAsJsonArray("policyURLs")) {
                    if (policy.getAsJsonObject().get("title").getAsString().contains("Cookie")) cookie.add("cookieUrl", policy.getAsJsonObject().get("url"));
                }
                throw new ApiError(106, "Please accept our cookie policy", cookie);
            }
            JsonObject reply = new JsonObject();
            reply.add("consented", signedIn(call).get("consented"));
            reply.add("policiesInfo", r.data.get("consentPolicies"));
            return reply;
        });
        server.route("user/logout", call -> {
            signedIn(call);
            call.session.user = null;
            return message("You are signed out");
        });
        server.route("user/epgChannelList", r::epgPage);
    }

    /** What the website does when a signed-in user enters this device's token: the next token sign-in is that user's. */
    public static void activateToken(ApiServer server, String token, String email) {
        UserRoutes r = BY_SERVER.get(server);
        JsonObject user = r.find("email", email);
        if (user == null) throw new IllegalArgumentException("no user " + email);
        r.activatedTokens.put(token, user);
    }

    static JsonObject signedIn(Call call) {
        JsonObject user = call.session.user;
        if (user == null) throw new ApiError(401, "Please sign in");
        // A user that catalog/migrateExistingUser signed in comes without the store's own keys.
        for (String key : new String[] {"packages", "devices"}) {
            if (!user.has(key)) user.add(key, new JsonArray());
        }
        if (!user.has("favourites")) user.add("favourites", new JsonObject());
        return user;
    }

    static JsonObject message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", text);
        return reply;
    }

    static String required(Call call, String name) {
        String value = call.param(name);
        if (value == null || value.trim().isEmpty()) throw new ApiError(400, name + " is required");
        return value.trim();
    }

    private static String password(Call call, String name) {
        String value = required(call, name);
        if (value.length() < 6) throw new ApiError(400, "A password needs at least 6 characters");
        return value;
    }

    private static String mobile(Call call) {
        String digits = required(call, "mobile").replaceAll("[^0-9]", "");
        if (digits.length() < 8) throw new ApiError(400, "Enter a valid mobile number");
        return digits;
    }

    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("card");
        copy.addProperty("cardStatus", user.has("card") ? 1 : 0);
        copy.addProperty("allActivePacksCount", user.has("packages") ? user.getAsJsonArray("packages").size() : 0);
        return copy;
    }

    private JsonObject find(String key, String value) {
        for (JsonElement user : users) {
            JsonElement field = user.getAsJsonObject().get(key);
            if (field != null && field.getAsString().equalsIgnoreCase(value)) return user.getAsJsonObject();
        }
        return null;
    }

    static JsonElement findDevice(JsonObject user, String boxId) {
        for (JsonElement device : user.getAsJsonArray("devices")) {
            if (device.getAsJsonObject().get("boxId").getAsString().equals(boxId)) return device;
        }
        return null;
    }

    private JsonObject findBox(String boxId) {
        for (JsonElement user : users) {
            if (findDevice(user.getAsJsonObject(), boxId) != null) return user.getAsJsonObject();
        }
        return null;
    }

    /** A retail box is no partner box: the partner status calls refuse it. */
    private void refuseRetailBox(Call call) {
        if (data.getAsJsonObject("retailBoxes").has(call.session.boxId)) throw new ApiError(404, "This is no partner box");
    }

    private JsonObject boxOwner(Call call) {
        JsonObject user = findBox(call.session.boxId);
        if (user == null) throw new ApiError(404, "No account is linked to this device");
        return user;
    }

    private JsonObject signIn(Call call, JsonObject user) {
        call.session.user = user;
        return publicUser(user);
    }

    private String sendOtp(String mobile, String how, boolean reuse) {
        String otp = reuse ? otps.get(mobile) : null;
        if (otp == null) {
            otp = String.format("%06d", random.nextInt(1_000_000));
            otps.put(mobile, otp);
        }
        LOG.info(how + " OTP " + otp + " to " + mobile);
        return "******" + mobile.substring(mobile.length() - 2);
    }

    /** Checks the OTP last sent to the mobile; it is used up only when use is set. */
    private void checkOtp(String mobile, Call call, boolean use) {
        String otp = otps.get(mobile);
        if (otp == null || Integer.parseInt(otp) != parseOtp(call)) throw new ApiError(400, "The OTP is wrong or has been used");
        if (use) otps.remove(mobile);
    }

    private static int parseOtp(Call call) {
        try {
            return Integer.parseInt(required(call, "otp"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Object generateOTP(Call call) {
        String mobile = mobile(call);
        if ("login".equals(call.param("context")) && find("mobile", mobile) == null) {
            throw new ApiError(404, "No account uses this mobile number; please sign up");
        }
        return message("OTP sent to " + sendOtp(mobile, "SMS", false));
    }

    private Object makeVoiceCall(Call call) {
        return message("You will get a call with the OTP at " + sendOtp(mobile(call), "Voice call with", true));
    }

    private Object generatePartnerOTP(Call call) {
        String mobile = mobile(call);
        if (find("mobile", mobile) == null) throw new ApiError(404, "No account uses this mobile number");
        return message("OTP sent to " + sendOtp(mobile, "SMS", false));
    }

    /**
     * An account signed in on as many boxes as it may ("deviceLimit") answers status 2 from any other
     * box, with those boxes as "activeDevices"; its OTP stays good for delinkDevice and a new sign-in.
     * An account flagged "activateDevices" signs in: its "devices" are the boxes it has activated.
     */
    private Object loginWithOTP(Call call) {
        String mobile = mobile(call);
        JsonObject user = find("mobile", mobile);
        JsonArray devices = user == null ? new JsonArray() : user.getAsJsonArray("devices");
        boolean atLimit = devices.size() >= data.get("deviceLimit").getAsInt() && !user.has("activateDevices")
                && findDevice(user, call.session.boxId) == null;
        checkOtp(mobile, call, !atLimit);
        if (user == null) throw new ApiError(404, "No account uses this mobile number; please sign up");
        if (!atLimit) return signIn(call, user);
        JsonObject reply = new JsonObject();
        reply.add("activeDevices", devices.deepCopy());
        reply.addProperty("message", "Your account is signed in on " + devices.size() + " devices, its limit. Choose one to sign out of.");
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", 2);
        envelope.add("response", reply);
        return new ApiServer.Raw("application/json; charset=utf-8", envelope.toString());
    }

    /** Signs the account that the mobile and its OTP name out of one of its boxes. */
    private Object delinkDevice(Call call) {
        String mobile = mobile(call);
        checkOtp(mobile, call, false);
        JsonObject user = find("mobile", mobile);
        String boxId = required(call, "boxId");
        if (user == null || !user.getAsJsonArray("devices").remove(findDevice(user, boxId))) {
            throw new ApiError(404, "This box is not linked to the account");
        }
        return message("The box " + boxId + " is signed out of your account");
    }

    private Object activatePartnerDevice(Call call) {
        loginWithOTP(call);
        JsonObject user = call.session.user;
        if (findBox(call.session.boxId) == null) {
            JsonObject device = new JsonObject();
            device.addProperty("boxId", call.session.boxId);
            device.addProperty("device", call.session.device);
            user.getAsJsonArray("devices").add(device);
        }
        return publicUser(user);
    }

    private Object register(Call call) {
        String email = required(call, "email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "Enter a valid e-mail address");
        String mobile = mobile(call);
        String password = password(call, "password");
        if (find("email", email) != null) throw new ApiError(409, "This e-mail is already registered");
        if (find("mobile", mobile) != null) throw new ApiError(409, "This mobile number is already registered");
        JsonObject user = new JsonObject();
        user.addProperty("userId", String.valueOf(5000 + users.size() + 1));
        user.addProperty("name", email.substring(0, email.indexOf('@')));
        user.addProperty("email", email);
        user.addProperty("mobile", mobile);
        user.addProperty("mobileStatus", 0);
        user.addProperty("password", password);
        user.addProperty("passwordSet", true);
        user.addProperty("registrationDate", DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss").format(java.time.LocalDateTime.now()));
        user.addProperty("promotionalStatus", String.valueOf(Boolean.parseBoolean(call.param("promotionsOptIn"))));
        JsonObject preferences = new JsonObject();
        preferences.add("lang", data.get("defaultLanguages"));
        user.add("preferences", preferences);
        JsonObject nextPage = new JsonObject();
        nextPage.addProperty("name", "mobile_verification");
        user.add("nextPage", nextPage);
        user.add("packages", new JsonArray());
        user.add("favourites", new JsonObject());
        user.add("devices", new JsonArray());
        user.addProperty("consented", 0);
        users.add(user);
        return signIn(call, user);
    }

    private Object updateMobile(Call call) {
        signedIn(call);
        String mobile = mobile(call);
        JsonObject owner = find("mobile", mobile);
        if (owner != null && owner != call.session.user) throw new ApiError(409, "This mobile number is already registered");
        return message("OTP sent to " + sendOtp(mobile, "SMS", false));
    }

    private Object verifyMobileOTP(Call call) {
        JsonObject user = signedIn(call);
        String mobile = mobile(call);
        checkOtp(mobile, call, true);
        user.addProperty("mobile", mobile);
        user.addProperty("mobileStatus", 1);
        JsonObject nextPage = new JsonObject();
        nextPage.addProperty("name", "home");
        user.add("nextPage", nextPage);
        return message("Your mobile number is verified");
    }

    private Object accountDetails(Call call) {
        JsonArray active = new JsonArray();
        for (JsonElement id : signedIn(call).getAsJsonArray("packages")) {
            JsonObject pack = new JsonObject();
            pack.addProperty("name", id.getAsString());
            pack.addProperty("packageType", "channel");
            for (JsonElement known : data.getAsJsonArray("packages")) {
                JsonObject p = known.getAsJsonObject();
                if (p.get("id").equals(id)) {
                    pack.add("name", p.get("title"));
                    pack.addProperty("amount", p.get("currency").getAsString() + " " + p.get("price").getAsString());
                    pack.add("packageType", p.get("packageType"));
                }
            }
            pack.addProperty("status", "Active");
            active.add(pack);
        }
        JsonObject reply = new JsonObject();
        reply.add("activePackages", active);
        return reply;
    }

    /** The app passes the content type ("live", "movie", "tvshow") as action, and "add" or "delete" as code. */
    private Object favourites(Call call) {
        JsonObject favourites = signedIn(call).getAsJsonObject("favourites");
        String type = required(call, "action");
        JsonPrimitive id = new JsonPrimitive(Long.parseLong(required(call, "id")));
        JsonArray list = favourites.has(type) ? favourites.getAsJsonArray(type) : new JsonArray();
        favourites.add(type, list);
        String what = required(call, "code");
        if ("add".equals(what)) {
            if (!list.contains(id)) list.add(id);
        } else if ("delete".equals(what)) {
            if (!list.remove(id)) throw new ApiError(404, "This item is not in your list");
        } else {
            throw new ApiError(400, "Unknown action " + what);
        }
        JsonObject reply = message("add".equals(what) ? "Added to your list" : "Removed from your list");
        reply.add(type, list.deepCopy());
        return reply;
    }

    /**
     * One XMLTV page of the channel list, page numbers from 0; a page past the end is empty. A
     * channel's "stream" names the media file served under /streams/, which the TV input plays as
     * a progressive file ("other").
     */
    private Object epgPage(Call call) {
        int page = Integer.parseInt(required(call, "page"));
        int size = data.getAsJsonObject("epg").get("pageSize").getAsInt();
        JsonArray channels = data.getAsJsonObject("epg").getAsJsonArray("channels");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>");
        for (int i = page * size; i >= 0 && i < Math.min(channels.size(), (page + 1) * size); i++) {
            JsonObject channel = channels.get(i).getAsJsonObject();
            String id = channel.get("id").getAsString();
            xml.append("<channel id=\"").append(id).append("\"><display-name>").append(text(channel, "name"))
                    .append("</display-name><display-number>").append(text(channel, "number"))
                    .append("</display-number><video src=\"http://").append(call.header("Host")).append("/streams/")
                    .append(text(channel, "stream")).append("\" type=\"other\"/></channel>");
            // Each programme airs daily at its UTC time; the page lists today's and tomorrow's airings, on the
            // clock the guide's days follow (CatalogRoutes.today). A programme that stops at or before its start
            // time ends the next day.
            for (LocalDate day = LocalDate.ofEpochDay(CatalogRoutes.today()), end = day.plusDays(2); day.isBefore(end); day = day.plusDays(1)) {
                String date = day.format(DateTimeFormatter.BASIC_ISO_DATE);
                for (JsonElement item : channel.getAsJsonArray("programmes")) {
                    JsonObject programme = item.getAsJsonObject();
                    String stopDate = text(programme, "stop").compareTo(text(programme, "start")) > 0 ? date
                            : day.plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
                    xml.append("<programme start=\"").append(date).append(text(programme, "start").replace(":", "")).append("00 +0000\" stop=\"")
                            .append(stopDate).append(text(programme, "stop").replace(":", "")).append("00 +0000\" channel=\"").append(id).append("\"><title>")
                            .append(text(programme, "title")).append("</title><desc>").append(text(programme, "desc"))
                            .append("</desc></programme>");
                }
            }
        }
        return new ApiServer.Raw("application/xml; charset=utf-8", xml.append("</tv>").toString());
    }

    private static String text(JsonObject object, String key) {
        return object.get(key).getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
