package com.evberen.yupptvsdk.managers.Status;

import android.content.Context;

import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.ResponseType;
import com.evberen.yupptvsdk.managers.Preferences.PreferenceManager;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.model.ActivateFreeTrialResponse;
import com.evberen.yupptvsdk.model.AppConfig;
import com.evberen.yupptvsdk.model.ClientInfo;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.FreeTrial;
import com.evberen.yupptvsdk.model.LocationInfo;
import com.evberen.yupptvsdk.model.PackageExpiryResponse;
import com.evberen.yupptvsdk.model.Session;
import com.evberen.yupptvsdk.model.TMResponse;
import com.evberen.yupptvsdk.model.lycaresponce;
import com.evberen.yupptvsdk.model.payment.StatusResponse;
import com.evberen.yupptvsdk.model.retail.RetailPackageResponse;
import com.evberen.yupptvsdk.model.stream.StreamKeyResponse;
import com.evberen.yupptvsdk.model.user.RemoteChannels;
import com.evberen.yupptvsdk.model.user.UserConsent;
import com.evberen.yupptvsdk.rest.DataHelper;
import com.evberen.yupptvsdk.rest.network.RestAdapter;
import com.evberen.yupptvsdk.utils.DeviceUtils;
import com.google.gson.Gson;

import java.util.List;

/**
 * Sends the status calls to the server's "status/" routes and parses the replies with DataHelper.
 */
public class StatusManagerImp implements StatusManager {

    private final Context mContext;
    private final PreferenceManager preferenceManager;

    public StatusManagerImp(Context context, PreferenceManager preferenceManager) {
        this.mContext = context;
        this.preferenceManager = preferenceManager;
        RestAdapter.getInstance(context).setPreferenceManager(preferenceManager);
    }

    private <T> void call(String method, String route, final ResponseType type, final StatusCallback<T> callback, Object... params) {
        RestAdapter.getInstance(mContext).request(method, "status/" + route, params, new RestAdapter.Listener() {
            @Override
            public void onResponse(String body) {
                DataHelper.getInstance(mContext).getStatusManagerResponseData(body, type, callback);
            }

            @Override
            public void onFailure(Error error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * For the client and location info, which DataHelper has no model case for: takes the
     * "response" object as text, caches it for the preference manager, and maps it to type.
     */
    private <T> void callCached(String route, final Class<T> type, final StatusCallback<T> callback, Object... params) {
        call("GET", route, ResponseType.pdsresponse, new StatusCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (ClientInfo.class == type) {
                    preferenceManager.setClientInfo(response);
                } else {
                    preferenceManager.setLocationInfo(response);
                }
                callback.onSuccess(new Gson().fromJson(response, type));
            }

            @Override
            public void onFailure(Error error) {
                callback.onFailure(error);
            }
        }, params);
    }

    @Override
    public void generateSession(StatusCallback<Session> callback) {
        call("POST", "generateSession", ResponseType.getsessionresponse, callback,
                "device", preferenceManager.getDevice(), "boxId", preferenceManager.getDeviceUniqueId(),
                "deviceModel", DeviceUtils.deviceManufacturer, "osVersion", DeviceUtils.os_version,
                "sdkVersion", DeviceUtils.app_version);
    }

    @Override
    public void getAppConfigurations(StatusCallback<AppConfig> callback) {
        call("GET", "getAppConfigurations", ResponseType.appconfig_response, callback);
        // With the configuration at each start, the channels' remote numbers, which DataHelper keeps
        // for the number entry.
        YuppTVSDK.getInstance().getUserManager().getRemoteChannelsListForSubscriber(new UserManager.UserCallback<RemoteChannels>() {
            @Override
            public void onSuccess(RemoteChannels response) {
            }

            @Override
            public void onFailure(Error error) {
            }
        });
    }

    @Override
    public void getClientInfo(StatusCallback<ClientInfo> callback) {
        getClientInfo(null, callback);
    }

    @Override
    public void getClientInfo(String clientId, StatusCallback<ClientInfo> callback) {
        callCached("getClientInfo", ClientInfo.class, callback, "clientId", clientId);
    }

    @Override
    public void getLocationInfo(StatusCallback<LocationInfo> callback) {
        callCached("getLocationInfo", LocationInfo.class, callback);
    }

    @Override
    public void activateDevice(StatusCallback<String> callback) {
        call("POST", "activateDevice", ResponseType.setUserConsent, callback);
    }

    @Override
    public void getDeviceActivationToken(StatusCallback<String> callback) {
        call("GET", "getDeviceActivationToken", ResponseType.source_request_token, callback);
    }

    @Override
    public void activateFreeTrial(int freeTrialId, StatusCallback<ActivateFreeTrialResponse> callback) {
        call("POST", "activateFreeTrial", ResponseType.activatefreetrialresponse, callback, "freeTrialId", freeTrialId);
    }

    @Override
    public void getFreeTrailList(StatusCallback<List<FreeTrial>> callback) {
        call("GET", "getFreeTrailList", ResponseType.freetrialresponse, callback);
    }

    @Override
    public void getLebaraMigrationStatus(StatusCallback<String> callback) {
        call("GET", "getLebaraMigrationStatus", ResponseType.setUserConsent, callback);
    }

    @Override
    public void getLycaMigrationStatus(StatusCallback<lycaresponce> callback) {
        call("GET", "getLycaMigrationStatus", ResponseType.createLogin, callback);
    }

    @Override
    public void getRetailMigrationStatus(StatusCallback<RetailPackageResponse> callback) {
        call("GET", "getRetailMigrationStatus", ResponseType.retailPackageActivationResponse, callback);
    }

    @Override
    public void getPackageExpiryDetails(StatusCallback<PackageExpiryResponse> callback) {
        call("GET", "getPackageExpiryDetails", ResponseType.storeCustomerCLIResponse, callback);
    }

    @Override
    public void getTMUserID(String clientIp, StatusCallback<TMResponse> callback) {
        call("GET", "getTMUserID", ResponseType.sendOTPResponse, callback, "clientIp", clientIp);
    }

    @Override
    public void getUserConsentStatus(StatusCallback<UserConsent> callback) {
        call("GET", "getUserConsentStatus", ResponseType.getUserConsent, callback);
    }

    @Override
    public void sendStreamStatus(String dayCode, String statusCode, StatusCallback<StatusResponse> callback) {
        call("POST", "sendStreamStatus", ResponseType.Authenticate, callback, "dayCode", dayCode, "statusCode", statusCode);
    }

    @Override
    public void sendverificationLink(int movieId, boolean isStreamKey, StatusCallback<StreamKeyResponse> callback) {
        call("POST", "sendverificationLink", ResponseType.sendstreamkeyorsendverification, callback, "movieId", movieId, "isStreamKey", isStreamKey);
    }
}
