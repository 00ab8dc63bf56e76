package com.evberen.yupptvsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.evberen.yupptvsdk.UserTest.Outcome;
import com.evberen.yupptvsdk.enums.APIServer;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.managers.Preferences.PreferenceManager;
import com.evberen.yupptvsdk.managers.Preferences.PreferenceManagerImp;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.model.AppConfig;
import com.evberen.yupptvsdk.model.ClientInfo;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.LocationInfo;
import com.evberen.yupptvsdk.model.user.User;
import com.evberen.yupptvsdk.rest.DataHelper;
import com.evberen.yupptvsdk.rest.network.RestAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.ApiServer;

/**
 * The start-up's session and status calls, made through the SDK against the stand-in server. The
 * SDK needs only a Context, so the app's own Application class is left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionTest {

    private ApiServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(0, Paths.get("stubs/server/data.json")).start();
        System.setProperty(RestAdapter.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/");
        context = RuntimeEnvironment.getApplication();
        // The SDK's singletons outlive a test in Robolectric's class loader; start each test afresh.
        YuppTVSDK.releaseInstance();
        clearStatic(RestAdapter.class, "sInstance");
        clearStatic(DataHelper.class, "mInstance");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(RestAdapter.BASE_URL_PROPERTY);
        YuppTVSDK.setTrueClientIP(null);
    }

    @Test
    public void initCreatesASessionAndTheStartUpCallsAnswer() {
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
        assertNull(init.failure.get());
        PreferenceManager preferences = YuppTVSDK.getInstance().getPreferenceManager();
        String sessionId = preferences.getSessionId();
        ApiServer.Session session = server.sessions.get(sessionId);
        assertNotNull("the stored session id is the server's", session);
        assertEquals(Device.FIRETV.getValue(), session.device);
        assertEquals("IN", preferences.getSessionCountryCode());

        StatusManager status = YuppTVSDK.getInstance().getStatusManager();
        Outcome<AppConfig> config = new Outcome<>();
        status.getAppConfigurations(config.status());
        assertEquals(3000, config.await().getClientConfigs().getFireTVAPIDelayInMillis());
        assertEquals(3000, preferences.getConfigurationData().getFireTVAPIDelayInMillis());
        assertEquals("evberen", preferences.getContentPartnerList().get(0).getCode());

        Outcome<ClientInfo> client = new Outcome<>();
        status.getClientInfo(client.status());
        assertEquals("91", client.await().getVersionNumber());
        assertEquals("91", preferences.getClientInfo().getVersionNumber());

        YuppTVSDK.setTrueClientIP("203.0.113.7");
        Outcome<LocationInfo> location = new Outcome<>();
        status.getLocationInfo(location.status());
        assertEquals("203.0.113.7", location.await().getTrueIp());
        assertEquals("India", preferences.getLocationInfo().getCountryName());

        // A reply that isn't JSON, such as a proxy's busy page, is a failure.
        server.route("status/getAppConfigurations", call -> new ApiServer.Raw("text/html", "<html>busy</html>"));
        Outcome<AppConfig> busy = new Outcome<>();
        status.getAppConfigurations(busy.status());
        assertEquals(-1, (int) busy.awaitFailure().getCode());

        Outcome<JSONObject> migration = new Outcome<>();
        YuppTVSDK.getInstance().getUserManager().androidTVBoxIDMigartion(Device.FIRETV, context, migration.user());
        assertEquals(preferences.getDeviceUniqueId(), migration.await().optString("boxId"));
        assertEquals(preferences.getDeviceUniqueId(), session.boxId);

        // A fresh install migrates with the default key, which names no stored user.
        Outcome<User> migrate = new Outcome<>();
        YuppTVSDK.getInstance().getMediaManager().migrateExistingUser("1221", migrate.media());
        assertEquals(404, (int) migrate.awaitFailure().getCode());
        assertNull(preferences.getLoggedUser());
    }

    @Test
    public void initReportsFailureWhenTheServerIsDown() {
        server.stop();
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
        assertTrue(init.awaitFailure().getMessage().startsWith("Generate session failed"));
        assertNull(YuppTVSDK.sInstance);
    }

    @Test
    public void anUnknownSessionIsReportedAsExpired() {
        new PreferenceManagerImp(context).setSessionInfo("{\"sessionId\":\"gone\"}");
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
        AtomicReference<Error> expired = new AtomicReference<>();
        YuppTVSDK.getInstance().getMediaManager().sessionListener(expired::set);

        Outcome<User> migrate = new Outcome<>();
        YuppTVSDK.getInstance().getMediaManager().migrateExistingUser("legacy-7001", migrate.media());
        Error error = migrate.awaitFailure();
        assertEquals(401, (int) error.getCode());
        assertSame(error, expired.get());
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

}
