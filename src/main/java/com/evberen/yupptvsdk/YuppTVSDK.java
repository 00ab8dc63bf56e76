package com.evberen.yupptvsdk;

import android.content.Context;

import com.evberen.yupptvsdk.enums.APIServer;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.managers.FreedoCast.FreedoCastManager;
import com.evberen.yupptvsdk.managers.FreedoCast.FreedoCastManagerImpl;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManagerImpl;
import com.evberen.yupptvsdk.managers.Preferences.PreferenceManager;
import com.evberen.yupptvsdk.managers.Preferences.PreferenceManagerImp;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.managers.Status.StatusManagerImp;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.managers.User.UserManagerImpl;
import com.evberen.yupptvsdk.managers.payment.PaymentManager;
import com.evberen.yupptvsdk.managers.payment.PaymentManagerImpl;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.Session;
import com.evberen.yupptvsdk.rest.network.RestAdapter;
import com.evberen.yupptvsdk.utils.YuppLog;

/**
 * The core class of YuppTVSDK that is responsible for requesting the Sdk session and endpoints for the client
 * to be able to request.
 * Call {@link YuppTVSDK#init(Context, Device, APIServer, YuppTVSDKCallback)} to get the sdk ready
 * before calling sdk methods.
 */
public class YuppTVSDK {

    private static final String TAG = "EvbeRen SDK";

    /**
     * The static instance of the YuppTVSDK.
     */
    public static YuppTVSDK sInstance;

    /**
     * The most recently constructed instance; only its session callbacks may change sInstance.
     */
    private static YuppTVSDK sLatest;

    /**
     * The debugging variable is used to print the debugging messages. Default value is false.
     */
    public static boolean debugEnabled = false;

    /**
     * Boolean is used to create new session for the user. Default value is true.
     */
    public static boolean createNewSession = true;
    /**
     * To denotes the YuppTVSDK instance is created or not.
     */
    private static boolean initialized = false;
    /**
     * The APIServer used in the SDK for requesting the APIs in beta, uat and production.
     */
    private static APIServer mApiServer;
    /**
     * The header parameter can be used to pass the public IP address of the client whenever there is
     * a router or Internet Provider in between the servers.
     */
    public static String mTrueClientIP;
    /**
     * The header parameter can be used to pass the boxId value.
     */
    public static String mBoxId;

    private UserManager userManager;
    private MediaCatalogManager mediaCatalogManager;
    private PaymentManager paymentManager;
    private StatusManager statusManager;
    private PreferenceManager preferenceManager;
    private FreedoCastManager freedoCastManager;
    private Context mContext;

    /**
     * Builds every manager in dependency order, then either reuses a stored session or requests a
     * new one; sInstance is set only on one of those success paths and is cleared when session
     * generation fails.
     */
    private YuppTVSDK(Context context, String device, APIServer apiServer, YuppTVSDKCallback yuppTVSDKCallback) {

        mContext = context;
        mApiServer = apiServer;
        sLatest = this;

        // The preference manager comes first because every other manager takes it; the status
        // manager comes next because the catalog and payment managers also depend on it.
        preferenceManager = new PreferenceManagerImp(mContext, device);
        statusManager = new StatusManagerImp(mContext, preferenceManager);

        mediaCatalogManager = new MediaCatalogManagerImpl(mContext, preferenceManager, statusManager);
        userManager = new UserManagerImpl(mContext, preferenceManager);
        paymentManager = new PaymentManagerImpl(mContext, preferenceManager, statusManager);
        freedoCastManager = new FreedoCastManagerImpl(mContext, preferenceManager);

        YuppLog.error("evberen session", "Session ID :: " + preferenceManager.getSessionId());

        // A stored non-empty session id skips the network entirely: the instance is published and
        // success is reported synchronously, before the constructor returns.
        if (preferenceManager.getSessionId() != null && preferenceManager.getSessionId().length() >0) {
            sInstance = this;
            YuppLog.error("evberen session", "available+++++++");
            yuppTVSDKCallback.onSuccess("YuppTVSDK is initialised successfully");
        } else {

            // These run before generateSession, so the session request goes out on the reset
            // client with caching turned off.
            RestAdapter.getInstance(context).resetClient();
            RestAdapter.enableCache(false);

            statusManager.generateSession(new StatusManager.StatusCallback<Session>() {
                @Override
                public void onSuccess(Session sessionResponse) {
                    // Published before the id is checked, so a caller of getInstance inside
                    // onSuccess gets this instance; it is cleared again if the returned id is null
                    // or empty.
                    if (sLatest == YuppTVSDK.this) {
                        sInstance = YuppTVSDK.this;
                    }
                    YuppLog.error("Generate session  ", "init session Id :" + sessionResponse.getSessionId());
                    if (sessionResponse.getSessionId() != null && !sessionResponse.getSessionId().isEmpty()) {
                        yuppTVSDKCallback.onSuccess("YuppTVSDK is initialised successfully");
                    } else {
                        yuppTVSDKCallback.onFailure(new Error(0, "Generate session failed"));
                        if (sLatest == YuppTVSDK.this) {
                            sInstance = null;
                        }
                    }

                }

                @Override
                public void onFailure(Error error) {
                    YuppLog.error("failure", "generate session " + error.toString());
                    yuppTVSDKCallback.onFailure(new Error(0, "Generate session failed : " + error.getMessage()));
                    // Cleared only after onFailure runs, so the failure callback can still reach
                    // this instance; a later init call will build a fresh one.
                    if (sLatest == YuppTVSDK.this) {
                        sInstance = null;
                    }
                }
            });
        }
    }

    /**
     * Sets whether a new session should be created for the client.
     *
     * @param createNewSession boolean value.
     */
    public static void createNewSession(boolean createNewSession) {
        YuppTVSDK.createNewSession = createNewSession;
    }

    /**
     * Get the instance of the SDK. As the YuppTVSDK is the primary access point for communicating
     * with the SDK, use this method for getting the instance to use the YuppTVSDK.
     *
     * @return The static instance of the {@link YuppTVSDK}
     * @throws IllegalStateException if the YuppTVSDK instance was not initialized prior to
     *                               calling the method.
     */
    public static YuppTVSDK getInstance() {
        // Throws rather than returning null, so callers never need a null check after this call.
        YuppTVSDK sdkInstance = sInstance;
        if (sdkInstance == null) {
            YuppLog.error(TAG, "No YuppTVSDK instance was found, did you forget to initialize it?");
            throw new IllegalStateException("No YuppTVSDK instance was found, did you forget to initialize it?");
        }
        return sInstance;
    }

    /**
     * Must be called before any other method of YuppTVSDK is used to properly initialize the
     * state of the SDK.
     *
     * @param context  provide application context.
     * @param device   provide the device name from Device interface.
     * @param apiServer provide the APIServer name from APIServer.
     * @param callback check the failure and success quoting.
     * @see {@link Device}, {@link APIServer}.
     *
     */
    public static void init(Context context, Device device, APIServer apiServer, YuppTVSDKCallback<String> callback) {
        // Once a session id exists, later calls only report success, and the context, device and
        // server passed in are ignored. Without a session id, a new instance is built and a new
        // session requested. This assignment leaves sInstance non-null while the session request
        // is still pending.
        if (sInstance == null) {
            sInstance = new YuppTVSDK(context, device.getValue(), apiServer, callback);
            initialized = true;
        } else {
            if (getInstance().getPreferenceManager().getSessionId() != null  && getInstance().getPreferenceManager().getSessionId().length() >0 ) {
                callback.onSuccess("YuppTVSDK is already initialised!!");
            } else {
                sInstance = new YuppTVSDK(context, device.getValue(), apiServer, callback);
            }
        }
    }

    /**
     * Clears the YuppTVSDK instance and resets the initialized and debug flags.
     */
    public static void releaseInstance() {
        // Only the instance and two flags are reset; mApiServer, mTrueClientIP, mBoxId and
        // createNewSession keep their values for the next init.
        if (sInstance != null) {
            sInstance = null;
            initialized = false;
            debugEnabled = false;
        }
    }

    /**
     * Function for setting debugging mode for YuppTVSDK. Log Messages will be printed if log
     * is enabled.
     *
     * @param enabled whether logging is enabled
     */
    public static void setLogEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * This logger can be called to print the messages if the debugging is enabled.
     *
     * @param tag     provide one tag
     * @param message provide the info message
     */
    public static void log(String tag, String message) {
        // When enabled, writes to both the Android log and standard output; when disabled, writes
        // nothing.
        if (debugEnabled) {
            YuppLog.error(tag, message);
            System.out.println(message);
        }
    }

    /**
     * Fetches the APIServer for the request.
     *
     * @return The APIServer like BETA, UAT or PRODUCTION
     */
    public static APIServer getApiServer() {
        // Static and set by the constructor, so this is null until the first init call.
        return mApiServer;
    }

    /**
     * The header parameter can be used to pass the public IP address of the client whenever there is
     * a router or Internet Provider in between the servers.
     *
     * @param mTrueClientIP pass the true client IP.
     */
    public static void setTrueClientIP(String mTrueClientIP) {
        YuppTVSDK.mTrueClientIP = mTrueClientIP;
    }

    /**
     * The header parameter can be used to pass the boxId value.
     *
     * @param mBoxId pass the boxId.
     */
    public static void setBoxId(String mBoxId) {
        YuppTVSDK.mBoxId = mBoxId;
    }

    /**
     * @return the {@link MediaCatalogManager} of this instance
     */
    public MediaCatalogManager getMediaManager() {
        return mediaCatalogManager;
    }

    /**
     * @return the {@link UserManager} of this instance
     */
    public UserManager getUserManager() {
        return userManager;
    }

    /**
     * @return the {@link StatusManager} of this instance
     */
    public StatusManager getStatusManager() {
        return statusManager;
    }

    /**
     * @return the {@link PreferenceManager} of this instance
     */
    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    /**
     * @return the {@link PaymentManager} of this instance
     */
    public PaymentManager getPaymentManager() {
        return paymentManager;
    }

    /**
     * @return the {@link FreedoCastManager} of this instance
     */
    public FreedoCastManager getFreedoCastManager() {
        return freedoCastManager;
    }

    public void setPaymentManager(PaymentManager paymentManager) {
        this.paymentManager = paymentManager;
    }

    /**
     * Resets the REST client.
     */
    public void resetClient() {
        // Uses the context captured when this instance was built.
        RestAdapter.getInstance(mContext).resetClient();
    }

    /**
     * Call back for return the response information from the SDK.
     * @param <T> response type
     */
    public interface YuppTVSDKCallback<T> {
        void onSuccess(T response);

        void onFailure(Error error);
    }
}
