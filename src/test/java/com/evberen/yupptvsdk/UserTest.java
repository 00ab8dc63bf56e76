package com.evberen.yupptvsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.evberen.yupptvsdk.enums.APIServer;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.managers.payment.PaymentManager;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.UpdateCardResponse;
import com.evberen.yupptvsdk.model.UserLinkedDevices;
import com.evberen.yupptvsdk.model.lycaresponce;
import com.evberen.yupptvsdk.model.retail.RetailPackageResponse;
import com.evberen.yupptvsdk.model.user.User;
import com.evberen.yupptvsdk.model.user.UserResponse;
import com.evberen.yupptvsdk.rest.DataHelper;
import com.evberen.yupptvsdk.rest.network.RestAdapter;
import com.google.android.media.tv.companionlibrary.XmlTvParser;
import com.google.android.media.tv.companionlibrary.TvListing;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.ApiServer;
import stubs.server.PaymentRoutes;
import stubs.server.UserRoutes;

/**
 * The sign-in, sign-up, account and settings calls, made through the SDK's UserManager against the
 * stand-in server, which "sends" each OTP to its log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserTest {

    static final String ASHA_MOBILE = "919876543210";

    ApiServer server;
    UserManager users;
    private final OtpLog log = new OtpLog();

    @Before
    public void setUp() throws Exception {
        server = startSdk();
        users = YuppTVSDK.getInstance().getUserManager();
        log.attach();
    }

    @After
    public void tearDown() {
        log.detach();
        server.stop();
        System.clearProperty(RestAdapter.BASE_URL_PROPERTY);
    }

    /** Starts a stand-in server and the SDK on it with a new session, as the app's start-up does. */
    static ApiServer startSdk() throws Exception {
        ApiServer server = new ApiServer(0, Paths.get("stubs/server/data.json")).start();
        System.setProperty(RestAdapter.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/");
        Context context = RuntimeEnvironment.getApplication();
        // The SDK's singletons outlive a test in Robolectric's class loader; start each test afresh.
        YuppTVSDK.releaseInstance();
        for (Class<?> type : new Class<?>[] {RestAdapter.class, DataHelper.class}) {
            Field field = type.getDeclaredField(type == RestAdapter.class ? "sInstance" : "mInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Outcome<String> init = new Outcome<>();
        YuppTVSDK.init(context, Device.FIRETV, APIServer.PRODUCTION, new YuppTVSDK.YuppTVSDKCallback<String>() {
            @Override
            public void onSuccess(String response) {
                init.success.set(response);
            }

            @Override
            public void onFailure(Error error) {
                init.failure.set(error);
            }
        });
        init.await();
        return server;
    }

    private String loggedOtp(String mobile) {
        return log.otp(mobile);
    }

    private UserResponse signInWithOtp(String mobile) {
        return signInWithOtp(users, log, mobile);
    }

    /** Signs in through the OTP screens' calls: generate an OTP, then log in with the one logged. */
    static UserResponse signInWithOtp(UserManager users, OtpLog log, String mobile) {
        Outcome<String> sent = new Outcome<>();
        users.generateOTP(mobile, "login", sent.user());
        sent.await();
        Outcome<UserResponse> login = new Outcome<>();
        users.loginWithOTP(mobile, Integer.parseInt(log.otp(mobile)), login.user());
        return login.await();
    }

    @Test
    public void otpSignInTakesTheLoggedOtpOnceAndRefusesAWrongOne() {
        Outcome<String> sent = new Outcome<>();
        users.generateOTP("91-9876543210", "login", sent.user());
        assertTrue(sent.await().startsWith("OTP sent"));
        int otp = Integer.parseInt(loggedOtp(ASHA_MOBILE));

        Outcome<UserResponse> wrong = new Outcome<>();
        users.loginWithOTP(ASHA_MOBILE, (otp + 1) % 1_000_000, wrong.user());
        assertEquals(400, (int) wrong.awaitFailure().getCode());
        assertNull(YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser());

        Outcome<UserResponse> login = new Outcome<>();
        users.loginWithOTP(ASHA_MOBILE, otp, login.user());
        UserResponse response = login.await();
        assertEquals(1, response.getStatus());
        assertEquals("asha@example.com", response.getUser().getEmail());
        assertEquals("asha@example.com", YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getEmail());

        Outcome<UserResponse> used = new Outcome<>();
        users.loginWithOTP(ASHA_MOBILE, otp, used.user());
        assertEquals(400, (int) used.awaitFailure().getCode());

        Outcome<String> unknown = new Outcome<>();
        users.generateOTP("447000000001", "login", unknown.user());
        assertEquals(404, (int) unknown.awaitFailure().getCode());
    }

    @Test
    public void aRegisteredUserSignsInAndTheEmailCannotRegisterAgain() {
        Outcome<User> registered = new Outcome<>();
        users.registerUser("new@example.com", "917000000001", "secret-1", null, true, registered.user());
        User user = registered.await();
        assertEquals("mobile_verification", user.getNextPage().getName());
        assertEquals("new@example.com", YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getEmail());

        Outcome<User> again = new Outcome<>();
        users.registerRetailUser("NEW@example.com", "917000000002", "secret-2", false, false, again.user());
        assertEquals(409, (int) again.awaitFailure().getCode());

        Outcome<String> logout = new Outcome<>();
        users.logout(logout.user());
        logout.await();
        assertEquals("new@example.com", signInWithOtp("917000000001").getUser().getEmail());
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() {
        signInWithOtp(ASHA_MOBILE);
        Outcome<String> wrong = new Outcome<>();
        users.updatePassword("not-it", "fresh-pass", wrong.user());
        assertEquals(403, (int) wrong.awaitFailure().getCode());

        Outcome<String> changed = new Outcome<>();
        users.updatePassword("asha-secret", "fresh-pass", changed.user());
        changed.await();
        Outcome<String> old = new Outcome<>();
        users.updatePassword("asha-secret", "other-pass", old.user());
        assertEquals(403, (int) old.awaitFailure().getCode());

        // A user signed in by OTP with no password sets one, once.
        signInWithOtp("447700900123");
        Outcome<JSONObject> set = new Outcome<>();
        users.userSetPassword("first-pass", set.user());
        set.await();
        Outcome<JSONObject> setAgain = new Outcome<>();
        users.userSetPassword("second-pass", setAgain.user());
        assertEquals(400, (int) setAgain.awaitFailure().getCode());
    }

    @Test
    public void aFavouriteAddedIsListedThenDeleted() {
        signInWithOtp(ASHA_MOBILE);
        Outcome<JSONObject> added = new Outcome<>();
        users.userFavouritesandWatchList("live", 101, "add", added.user());
        assertEquals("[101]", added.await().optJSONArray("live").toString());

        Outcome<JSONObject> deleted = new Outcome<>();
        users.userFavouritesandWatchList("live", 101, "delete", deleted.user());
        assertEquals(0, deleted.await().optJSONArray("live").length());

        Outcome<JSONObject> gone = new Outcome<>();
        users.userFavouritesandWatchList("live", 101, "delete", gone.user());
        assertEquals(404, (int) gone.awaitFailure().getCode());
    }

    @Test
    public void mobileAndLanguageUpdatesReachTheUserInfo() {
        signInWithOtp(ASHA_MOBILE);
        Outcome<String> sent = new Outcome<>();
        users.updateMobile(447700900999L, "update_mobile", sent.user());
        sent.await();
        Outcome<com.evberen.yupptvsdk.model.VerifyOTPResponse> verified = new Outcome<>();
        users.verifyMobileOTP("447700900999", Integer.parseInt(loggedOtp("447700900999")), verified.user());
        verified.await();

        Outcome<String> languages = new Outcome<>();
        users.updateUserPreferences("TEL,TAM", languages.user());
        languages.await();

        Outcome<User> info = new Outcome<>();
        users.getUserInfo(info.user());
        assertEquals("447700900999", info.await().getMobile());
        assertEquals("TEL,TAM", info.await().getPreferences().getLang());

        // Another account's number cannot be taken.
        Outcome<String> taken = new Outcome<>();
        users.updateMobile(447700900123L, "update_mobile", taken.user());
        assertEquals(409, (int) taken.awaitFailure().getCode());
    }

    @Test
    public void aCardShowsInTheCardStatusOnceBillingSettlesItsCheck() {
        signInWithOtp(ASHA_MOBILE);
        Outcome<UpdateCardResponse> card = new Outcome<>();
        users.updateCardDetails(4111111111111111L, "123", "0727", "500081", card.user());
        String check = card.await().getTranscationId();
        Outcome<User> unchecked = new Outcome<>();
        users.getUserInfo(unchecked.user());
        assertEquals(0, unchecked.await().getCardStatus());

        PaymentRoutes.settleTransaction(server, check);
        Outcome<User> stored = new Outcome<>();
        users.getUserInfo(stored.user());
        assertEquals(1, stored.await().getCardStatus());
        assertEquals(1, YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getCardStatus());
    }

    @Test
    public void afterLogoutTheUsersCallsAnswer401() {
        signInWithOtp(ASHA_MOBILE);
        AtomicReference<Error> expired = new AtomicReference<>();
        users.sessionListener(expired::set);
        Outcome<String> logout = new Outcome<>();
        users.logout(logout.user());
        logout.await();
        assertNull(YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser());

        Outcome<User> info = new Outcome<>();
        users.getUserInfo(info.user());
        assertEquals(401, (int) info.awaitFailure().getCode());
        assertEquals(401, (int) expired.get().getCode());
        Outcome<List<UserLinkedDevices>> devices = new Outcome<>();
        users.getUserLinkedDevices(devices.user());
        assertEquals(401, (int) devices.awaitFailure().getCode());
    }

    @Test
    public void theDeviceTokenSignsInOnceAUserActivatedIt() {
        StatusManager status = YuppTVSDK.getInstance().getStatusManager();
        Outcome<String> token = new Outcome<>();
        status.getDeviceActivationToken(token.status());
        String shown = token.await();
        Outcome<User> early = new Outcome<>();
        users.loginWithToken(early.user());
        assertEquals(403, (int) early.awaitFailure().getCode());

        UserRoutes.activateToken(server, shown, "asha@example.com");
        Outcome<User> login = new Outcome<>();
        users.loginWithToken(login.user());
        assertEquals("5001", login.await().getUserId());
    }

    @Test
    public void aPartnerBoxActivatedByOtpIsMigratedAndSignsInByItself() {
        StatusManager status = YuppTVSDK.getInstance().getStatusManager();
        Outcome<lycaresponce> before = new Outcome<>();
        status.getLycaMigrationStatus(before.status());
        assertEquals("1", before.await().getId());
        Outcome<String> lebara = new Outcome<>();
        status.getLebaraMigrationStatus(lebara.status());
        lebara.await();
        // A retail box is no partner box: both partner checks fail, so the retail check runs.
        ApiServer.Session session = server.sessions.get(YuppTVSDK.getInstance().getPreferenceManager().getSessionId());
        String box = session.boxId;
        session.boxId = "retail-box-1";
        Outcome<lycaresponce> lycaRetail = new Outcome<>();
        status.getLycaMigrationStatus(lycaRetail.status());
        lycaRetail.awaitFailure();
        Outcome<String> lebaraRetail = new Outcome<>();
        status.getLebaraMigrationStatus(lebaraRetail.status());
        lebaraRetail.awaitFailure();
        Outcome<RetailPackageResponse> retail = new Outcome<>();
        status.getRetailMigrationStatus(retail.status());
        assertEquals("This retail box can be linked to your account", retail.await().getMessage());
        session.boxId = box;

        Outcome<String> unknownBox = new Outcome<>();
        users.updateAndroidIdToBuildSerial(unknownBox.user());
        assertEquals(404, (int) unknownBox.awaitFailure().getCode());

        Outcome<String> sent = new Outcome<>();
        users.generateLycaOTP(ASHA_MOBILE, "false", sent.user());
        sent.await();
        Outcome<UserResponse> activated = new Outcome<>();
        users.activateLycaDevice(ASHA_MOBILE, loggedOtp(ASHA_MOBILE), activated.user());
        assertEquals("5001", activated.await().getUser().getUserId());
        Outcome<String> logout = new Outcome<>();
        users.logout(logout.user());
        logout.await();
        Outcome<String> serial = new Outcome<>();
        users.updateAndroidIdToBuildSerial(serial.user());
        serial.await();

        Outcome<lycaresponce> after = new Outcome<>();
        status.getLycaMigrationStatus(after.status());
        assertEquals("2", after.await().getId());
        Outcome<UserResponse> auto = new Outcome<>();
        users.autoLoginForLycaDevice(auto.user());
        assertEquals("5001", auto.await().getUser().getUserId());
        Outcome<com.evberen.yupptvsdk.model.user.LinkedUser> linked = new Outcome<>();
        users.getLinkedUserDetails(linked.user());
        assertEquals(ASHA_MOBILE, linked.await().getMobile());
    }

    @Test
    public void theEpgChannelListPagesEndWithAnEmptyPage() throws Exception {
        int channels = 0;
        for (int page = 0; ; page++) {
            Outcome<InputStream> xml = new Outcome<>();
            users.epgChannelList(page, "2.9.14", xml.newUser());
            TvListing listing = XmlTvParser.parse(xml.await());
            if (listing.getChannels().isEmpty()) break;
            channels += listing.getChannels().size();
            if (page == 0) {
                assertEquals("Star News", listing.getChannels().get(0).getDisplayName());
                assertEquals(java.time.LocalDate.ofEpochDay(Math.floorDiv(System.currentTimeMillis(), 86_400_000L)).atTime(10, 0).toInstant(java.time.ZoneOffset.UTC).toEpochMilli(),
                        listing.getAllPrograms().get(0).getStartTimeUtcMillis());
            }
            assertTrue("paging ends", page < 10);
        }
        assertEquals(3, channels);
    }

    /** The stand-in's log, where it "sends" each OTP. */
    static class OtpLog extends Handler {
        private final StringBuilder text = new StringBuilder();

        void attach() {
            Logger.getLogger(UserRoutes.class.getName()).addHandler(this);
        }

        void detach() {
            Logger.getLogger(UserRoutes.class.getName()).removeHandler(this);
        }

        /** The OTP last "sent" to this mobile number. */
        String otp(String mobile) {
            Matcher otp = Pattern.compile("OTP (\\d{6}) to " + mobile).matcher(text);
            String last = null;
            while (otp.find()) last = otp.group(1);
            assertNotNull("an OTP was logged for " + mobile, last);
            return last;
        }

        @Override
        public synchronized void publish(LogRecord record) {
            text.append(record.getMessage()).append('\n');
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }

    /**
     * Collects one callback's result; the waits run the main looper, where callbacks arrive.
     */
    static class Outcome<T> {
        final AtomicReference<T> success = new AtomicReference<>();
        final AtomicReference<Error> failure = new AtomicReference<>();

        T await() {
            waitForAnswer();
            if (failure.get() != null) fail(failure.get().getCode() + " " + failure.get().getMessage());
            assertFalse("an answer came", success.get() == null);
            return success.get();
        }

        Error awaitFailure() {
            waitForAnswer();
            assertNotNull("expected a failure", failure.get());
            return failure.get();
        }

        private void waitForAnswer() {
            for (int i = 0; i < 500 && success.get() == null && failure.get() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        UserManager.UserCallback<T> user() {
            return new UserManager.UserCallback<T>() {
                @Override
                public void onSuccess(T response) {
                    success.set(response);
                }

                @Override
                public void onFailure(Error error) {
                    failure.set(error);
                }
            };
        }

        UserManager.NewUserCallback<String> newUser() {
            return new UserManager.NewUserCallback<String>() {
                @Override
                public void onSuccess(InputStream response) {
                    success.set((T) response);
                }

                @Override
                public void onFailure(Error error) {
                    failure.set(error);
                }
            };
        }

        StatusManager.StatusCallback<T> status() {
            return new StatusManager.StatusCallback<T>() {
                @Override
                public void onSuccess(T response) {
                    success.set(response);
                }

                @Override
                public void onFailure(Error error) {
                    failure.set(error);
                }
            };
        }

        MediaCatalogManager.MediaCatalogCallback<T> media() {
            return new MediaCatalogManager.MediaCatalogCallback<T>() {
                @Override
                public void onSuccess(T response) {
                    success.set(response);
                }

                @Override
                public void onFailure(Error error) {
                    failure.set(error);
                }
            };
        }

        PaymentManager.PaymentCallback<T> payment() {
            return new PaymentManager.PaymentCallback<T>() {
                @Override
                public void onSuccess(T response) {
                    success.set(response);
                }

                @Override
                public void onFailure(Error error) {
                    failure.set(error);
                }
            };
        }
    }
}
