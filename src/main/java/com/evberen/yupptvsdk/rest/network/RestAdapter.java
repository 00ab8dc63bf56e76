package com.evberen.yupptvsdk.rest.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evberen.yupptvsdk.R;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.constants.Constants;
import com.evberen.yupptvsdk.managers.Preferences.PreferenceManager;
import com.evberen.yupptvsdk.managers.Preferences.PreferenceManagerImp;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.utils.YuppLog;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the managers' calls to the API server over HTTP and hands each reply body back on the main
 * thread. The base URL is one setting: the system property "evberen.api.url", or else the string
 * resource sdk_api_base_url. GET calls carry their parameters in the query, POST calls as a form.
 */
public class RestAdapter {

    private static final String TAG = "RestAdapter";
    public static final String BASE_URL_PROPERTY = "evberen.api.url";
    public static String EVBEREN_BASE_URL;

    private static RestAdapter sInstance;
    private static boolean cacheEnabled = true;

    private final Context mContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PreferenceManager preferenceManager;
    private OkHttpClient client;

    /**
     * Receives a reply body, or the error of a call that got no usable reply.
     */
    public interface Listener {
        void onResponse(String body);

        void onFailure(Error error);
    }

    private RestAdapter(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferenceManager = new PreferenceManagerImp(mContext);
        resetClient();
    }

    public static synchronized RestAdapter getInstance(Context context) {
        if (sInstance == null) {
            EVBEREN_BASE_URL = System.getProperty(BASE_URL_PROPERTY, context.getString(R.string.sdk_api_base_url));
            sInstance = new RestAdapter(context);
        }
        return sInstance;
    }

    /**
     * With the cache off, every request goes to the network.
     */
    public static void enableCache(boolean enable) {
        cacheEnabled = enable;
    }

    /**
     * Drops the current client with its pooled connections and builds a new one.
     */
    public void resetClient() {
        Cache cache = client != null ? client.cache() : null;
        if (client != null) {
            client.connectionPool().evictAll();
        }
        client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .cache(cache != null ? cache : new Cache(mContext.getCacheDir(), 10 * 1024 * 1024))
                .build();
    }

    public void setPreferenceManager(PreferenceManager preferenceManager) {
        this.preferenceManager = preferenceManager;
    }

    /**
     * Queues a call; params are name, value pairs, null values left out.
     */
    public void request(String method, String path, Object[] params, final Listener listener) {
        client.newCall(build(method, path, params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                YuppLog.error(TAG, call.request().url() + " failed: " + e);
                final Error error = new Error(Constants.API_ERROR_INTERNET, e.toString());
                mainHandler.post(() -> listener.onFailure(error));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                final Error error = errorOf(response.code(), response.message(), body);
                mainHandler.post(() -> {
                    if (error == null) {
                        listener.onResponse(body);
                    } else {
                        listener.onFailure(error);
                    }
                });
            }
        });
    }

    /**
     * Makes the call on the calling thread and returns the reply body.
     */
    public String execute(String method, String path, Object[] params) throws IOException {
        try (Response response = client.newCall(build(method, path, params)).execute()) {
            String body = response.body().string();
            Error error = errorOf(response.code(), response.message(), body);
            if (error != null) {
                throw new IOException(error.getCode() + " " + error.getMessage());
            }
            return body;
        }
    }

    /**
     * A reply that is not a success is handed on when it carries the status envelope, so that its
     * error code and message reach the caller; otherwise the HTTP status becomes the error.
     */
    private static Error errorOf(int code, String message, String body) {
        if (code >= 200 && code < 300) {
            return null;
        }
        try {
            if (new JSONObject(body).has("status")) {
                return null;
            }
        } catch (Exception e) {
            // not an envelope
        }
        return new Error(code, message);
    }

    private Request build(String method, String path, Object[] params) {
        HttpUrl.Builder url = HttpUrl.get(EVBEREN_BASE_URL).newBuilder().addPathSegments(path);
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; params != null && i + 1 < params.length; i += 2) {
            if (params[i + 1] == null) continue;
            if ("GET".equals(method)) {
                url.addQueryParameter(String.valueOf(params[i]), String.valueOf(params[i + 1]));
            } else {
                form.add(String.valueOf(params[i]), String.valueOf(params[i + 1]));
            }
        }
        Request.Builder builder = new Request.Builder().url(url.build());
        if (!"GET".equals(method)) {
            builder.method(method, form.build());
        }
        String sessionId = preferenceManager.getSessionId();
        if (sessionId != null && !sessionId.isEmpty()) builder.header("session-id", sessionId);
        String boxId = YuppTVSDK.mBoxId != null && !YuppTVSDK.mBoxId.isEmpty() ? YuppTVSDK.mBoxId : preferenceManager.getDeviceUniqueId();
        if (boxId != null) builder.header("box-id", boxId);
        if (YuppTVSDK.mTrueClientIP != null && !YuppTVSDK.mTrueClientIP.isEmpty()) builder.header("True-Client-IP", YuppTVSDK.mTrueClientIP);
        if (!cacheEnabled) builder.cacheControl(CacheControl.FORCE_NETWORK);
        return builder.build();
    }
}
