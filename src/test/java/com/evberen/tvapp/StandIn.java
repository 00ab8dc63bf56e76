package com.evberen.tvapp;

import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.rest.DataHelper;
import com.evberen.yupptvsdk.rest.network.RestAdapter;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import stubs.server.ApiServer;

/**
 * For the app's tests: the stand-in server on a free loopback port, with the SDK pointed at it and
 * its singletons and the app's preferences handle cleared, since they outlive a test in
 * Robolectric's class loader.
 */
public final class StandIn {
    private StandIn() {
    }

    public static ApiServer start() throws Exception {
        ApiServer server = new ApiServer(0, Paths.get("stubs/server/data.json")).start();
        System.setProperty(RestAdapter.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/");
        YuppTVSDK.releaseInstance();
        for (Field field : new Field[]{RestAdapter.class.getDeclaredField("sInstance"), DataHelper.class.getDeclaredField("mInstance"),
                com.evberen.tvapp.util.PreferenceUtils.class.getDeclaredField("mInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        return server;
    }

    public static void stop(ApiServer server) {
        server.stop();
        System.clearProperty(RestAdapter.BASE_URL_PROPERTY);
    }
}
