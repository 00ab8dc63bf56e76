/*
 * Stand-in for the billing service, which is not rebuilt: the "payment/" routes of the SDK's
 * PaymentManager, the card check of UserManager.updateCardDetails, and the free-trial, package
 * expiry and device activation routes of StatusManager, on ApiServer. Prices come from users.json.
 *
 * Every purchase (a package, YuppFlix, a premier movie, a free trial, a device activation, a card
 * check, an operator order of CatalogRoutes) starts a transaction that stays unpaid: getTransactionStatus answers status 2 (pending)
 * for good. Only a test's own call to settleTransaction settles one; no route, start, setting or
 * data file does. Settling marks it paid (status 1) and gives the user what was bought: the package
 * id in the user's "packages" (see UserRoutes), the device in "devices", or the card in "card".
 * A voucher code (user/applyVoucher) is refused unless a test's own call to registerVoucher issued
 * it; a registered code gives its package once.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.ApiServer.ApiError;
import stubs.server.ApiServer.Call;

public final class PaymentRoutes {

    static final int PAID = 1;
    static final int PENDING = 2;
    private static final Map<ApiServer, PaymentRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    /** One purchase: who pays, and what settling it gives them. */
    private static class Transaction {
        final JsonObject user;
        final String key;
        final JsonElement item;
        int status = PENDING;
        long startTime;

        Transaction(JsonObject user, String key, JsonElement item) {
            this.user = user;
            this.key = key;
            this.item = item;
        }
    }

    private final JsonObject data = UserRoutes.load();
    private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
    /** Transaction payloads handed out by getPackageTransactionDetails -> package id. */
    private final Map<String, String> payloads = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger(7000);
    /** Voucher codes issued by registerVoucher -> the package each gives. */
    private final Map<String, String> vouchers = new ConcurrentHashMap<>();

    public static void register(ApiServer server) {
        PaymentRoutes r = new PaymentRoutes();
        BY_SERVER.put(server, r);
        server.route("payment/getPackageTransactionDetails", call -> {
            UserRoutes.signedIn(call);
            JsonObject pack = r.packageWithPayload(UserRoutes.required(call, "packageId"));
            String payload = UUID.randomUUID().toString();
            r.payloads.put(payload, pack.get("id").getAsString());
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "You will be charged " + pack.get("currency").getAsString() + " "
                    + pack.get("price").getAsString() + " for " + pack.get("title").getAsString());
            reply.addProperty("payLoad", payload);
            return new ApiServer.Raw("application/json; charset=utf-8", reply.toString());
        });
        server.route("payment/buyItemWithPayload", call -> r.start(call, "packages", r.transactionPackage(call)));
        server.route("payment/buyItemWithCardPayload", call -> {
            r.checkCard(call);
            return r.start(call, "packages", r.transactionPackage(call));
        });
        server.route("payment/getYuppFlixPackageDetails", call -> {
            UserRoutes.signedIn(call);
            UserRoutes.required(call, "contentId");
            return r.data.get("yuppflix");
        });
        server.route("payment/buyYuppFlixPackage", call -> {
            if (!UserRoutes.signedIn(call).has("card")) throw new ApiError(400, "No card is stored; pay with a card");
            UserRoutes.required(call, "contentId");
            return r.start(call, "packages", r.data.getAsJsonObject("yuppflix").get("id"));
        });
        server.route("payment/buyYuppFlixPackageWithCard", call -> {
            r.checkCard(call);
            UserRoutes.required(call, "contentId");
            return r.start(call, "packages", r.data.getAsJsonObject("yuppflix").get("id"));
        });
        server.route("payment/buyPremierMovieWithCard", call -> {
            r.checkCard(call);
            return r.start(call, "packages", new JsonPrimitive("premier-" + UserRoutes.required(call, "movieId")));
        });
        server.route("user/updateCardDetails", call -> {
            r.checkCard(call);
            JsonObject card = new JsonObject();
            String number = call.param("cardNumber");
            card.addProperty("last4", number.substring(number.length() - 4));
            card.addProperty("expiryDate", call.param("expiryDate"));
            return r.start(call, "card", card);
        });
        server.route("user/applyVoucher", call -> {
            JsonArray held = UserRoutes.signedIn(call).getAsJsonArray("packages");
            String id = r.vouchers.remove(UserRoutes.required(call, "voucherCode"));
            if (id == null) throw new ApiError(404, "This voucher code is not valid");
            if (!held.contains(new JsonPrimitive(id))) held.add(id);
            return UserRoutes.message("Your voucher is applied: package " + id + " is now yours");
        });
        server.route("payment/activateDeviceWithCharges", call -> {
            if (active(UserRoutes.signedIn(call), call)) throw new ApiError(400, "This device is already active");
            return r.start(call, "devices", r.device(call));
        });
        server.route("payment/getTransactionStatus", call -> {
            Transaction transaction = r.transactions.get(UserRoutes.required(call, "transactionId"));
            if (transaction == null || transaction.user != UserRoutes.signedIn(call)) throw new ApiError(404, "No such transaction");
            JsonObject reply = UserRoutes.message(transaction.status == PAID ? "Payment successful" : "Payment pending");
            reply.addProperty("status", transaction.status);
            reply.addProperty("startTime", transaction.startTime);
            return reply;
        });
        server.route("payment/getCardDetailsFields", call ->
                new ApiServer.Raw("application/json; charset=utf-8", r.data.get("cardFields").toString()));
        server.route("status/getFreeTrailList", call -> {
            JsonArray trials = new JsonArray();
            JsonArray used = call.session.user != null && call.session.user.has("trials") ? call.session.user.getAsJsonArray("trials") : new JsonArray();
            for (JsonElement trial : r.data.getAsJsonArray("freeTrials")) {
                if (!used.contains(trial.getAsJsonObject().get("id"))) trials.add(trial);
            }
            return trials;
        });
        server.route("status/activateFreeTrial", call -> {
            JsonObject user = UserRoutes.signedIn(call);
            String id = UserRoutes.required(call, "freeTrialId");
            if (!user.has("trials")) user.add("trials", new JsonArray());
            for (JsonElement trial : r.data.getAsJsonArray("freeTrials")) {
                if (!trial.getAsJsonObject().get("id").getAsString().equals(id)) continue;
                if (user.getAsJsonArray("trials").contains(trial.getAsJsonObject().get("id"))) throw new ApiError(409, "You have used this free trial");
                user.getAsJsonArray("trials").add(trial.getAsJsonObject().get("id"));
                r.start(call, "packages", trial.getAsJsonObject().get("packageId"));
                return UserRoutes.message("Your free trial starts once billing confirms it");
            }
            throw new ApiError(404, "No such free trial");
        });
        server.route("status/getPackageExpiryDetails", call -> {
            JsonArray held = UserRoutes.signedIn(call).getAsJsonArray("packages");
            long first = Long.MAX_VALUE;
            for (JsonElement pack : r.data.getAsJsonArray("packages")) {
                if (held.contains(pack.getAsJsonObject().get("id"))) {
                    first = Math.min(first, pack.getAsJsonObject().get("orderEffectiveTo").getAsLong());
                }
            }
            long days = first == Long.MAX_VALUE ? 0 : Math.max(0, (first - System.currentTimeMillis()) / CatalogRoutes.DAY);
            JsonObject reply = UserRoutes.message(days == 0 ? "You have no active package" : "Your package expires in " + days + " days");
            reply.addProperty("expiresInDays", days);
            reply.add("tollFreeNumbers", r.data.getAsJsonObject("packageExpiry").get("tollFreeNumbers"));
            return reply;
        });
        server.route("status/activateDevice", call -> {
            JsonArray devices = UserRoutes.signedIn(call).getAsJsonArray("devices");
            if (active(call.session.user, call)) return UserRoutes.message("This device is already active");
            if (devices.size() >= r.data.get("deviceLimit").getAsInt()) {
                throw new ApiError(102, "You have reached your device limit; activate this device for "
                        + r.data.get("deviceActivationPrice").getAsString());
            }
            devices.add(r.device(call));
            return UserRoutes.message("This device is now active");
        });
    }

    /** The billing confirmation that only a test makes: marks the transaction paid and gives the user what it bought. */
    public static void settleTransaction(ApiServer server, String transactionId) {
        Transaction transaction = BY_SERVER.get(server).transactions.get(transactionId);
        if (transaction.status == PAID) return;
        transaction.status = PAID;
        transaction.startTime = System.currentTimeMillis();
        if ("card".equals(transaction.key)) {
            transaction.user.add("card", transaction.item);
        } else if (!transaction.user.getAsJsonArray(transaction.key).contains(transaction.item)) {
            transaction.user.getAsJsonArray(transaction.key).add(transaction.item);
        }
    }

    /** Starts the unpaid transaction of an operator (TM) order of this package; answers its id. */
    static String startOrder(ApiServer server, Call call, JsonElement packageId) {
        return BY_SERVER.get(server).start(call, "packages", packageId).get("transcationId").getAsString();
    }

    /** The voucher issue that only a test makes: the code then gives the package once. */
    public static void registerVoucher(ApiServer server, String code, String packageId) {
        BY_SERVER.get(server).vouchers.put(code, packageId);
    }

    private JsonObject start(Call call, String key, JsonElement item) {
        String id = "txn-" + lastId.incrementAndGet();
        transactions.put(id, new Transaction(UserRoutes.signedIn(call), key, item));
        JsonObject reply = new JsonObject();
        reply.addProperty("transcationId", id);
        return reply;
    }

    /**
     * An account flagged "activateDevices" streams only on the boxes it has activated: 101 offers
     * to activate this one, and 102, at the account's device limit, to activate it for a charge.
     */
    static void requireActiveDevice(ApiServer server, Call call) {
        JsonObject user = call.session.user;
        if (user == null || !user.has("activateDevices") || active(UserRoutes.signedIn(call), call)) return;
        PaymentRoutes r = BY_SERVER.get(server);
        if (user.getAsJsonArray("devices").size() < r.data.get("deviceLimit").getAsInt()) {
            throw new ApiError(101, "Activate this device to watch on it");
        }
        throw new ApiError(102, "You have reached your device limit; activate this device for "
                + r.data.get("deviceActivationPrice").getAsString());
    }

    private static boolean active(JsonObject user, Call call) {
        return UserRoutes.findDevice(user, call.session.boxId) != null;
    }

    private JsonObject device(Call call) {
        JsonObject device = new JsonObject();
        device.addProperty("boxId", call.session.boxId);
        device.addProperty("device", call.session.device);
        return device;
    }

    private JsonObject packageWithPayload(String payload) {
        for (JsonElement pack : data.getAsJsonArray("packages")) {
            if (pack.getAsJsonObject().get("payload").getAsString().equals(payload)) return pack.getAsJsonObject();
        }
        throw new ApiError(404, "No such package");
    }

    private JsonElement transactionPackage(Call call) {
        String id = payloads.get(UserRoutes.required(call, call.params.containsKey("payload") ? "payload" : "transactionPayload"));
        if (id == null) throw new ApiError(400, "This purchase has expired; choose the package again");
        return new JsonPrimitive(id);
    }

    /**
     * Checks each card field that the call carries, when not empty, against the card field rules of
     * users.json (the app's card form asks no name); the number, expiry date and CVV are required.
     */
    private void checkCard(Call call) {
        UserRoutes.signedIn(call);
        String[][] fields = {{"cardnumber", "cardNumber"}, {"cvv", "cvv"}, {"name", "nameOnCard"}, {"zipcode", "zipCode"}};
        for (JsonElement field : data.getAsJsonObject("cardFields").getAsJsonArray("fields")) {
            String code = field.getAsJsonObject().get("code").getAsString();
            for (String[] pair : fields) {
                String value = call.param(pair[1]);
                if (pair[0].equals(code) && value != null && !value.isEmpty()
                        && !value.matches(field.getAsJsonObject().getAsJsonObject("fieldTypeInfo").get("regex").getAsString())) {
                    throw new ApiError(400, "Check the card details: " + pair[1]);
                }
            }
        }
        UserRoutes.required(call, "cardNumber");
        UserRoutes.required(call, "cvv");
        if (!UserRoutes.required(call, "expiryDate").matches("(0?[1-9]|1[0-2])/?([0-9]{2}|[0-9]{4})")) {
            throw new ApiError(400, "Check the card details: expiryDate");
        }
    }
}
