package com.evberen.yupptvsdk.managers.Status;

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
import com.evberen.yupptvsdk.model.user.UserConsent;

import java.util.List;

/**
 * Session, configuration and device status calls. Each reports through its callback on the main
 * thread.
 */
public interface StatusManager {

    void generateSession(StatusCallback<Session> callback);

    void getAppConfigurations(StatusCallback<AppConfig> callback);

    void getClientInfo(StatusCallback<ClientInfo> callback);

    void getClientInfo(String clientId, StatusCallback<ClientInfo> callback);

    void getLocationInfo(StatusCallback<LocationInfo> callback);

    void activateDevice(StatusCallback<String> callback);

    void getDeviceActivationToken(StatusCallback<String> callback);

    void activateFreeTrial(int freeTrialId, StatusCallback<ActivateFreeTrialResponse> callback);

    void getFreeTrailList(StatusCallback<List<FreeTrial>> callback);

    void getLebaraMigrationStatus(StatusCallback<String> callback);

    void getLycaMigrationStatus(StatusCallback<lycaresponce> callback);

    void getRetailMigrationStatus(StatusCallback<RetailPackageResponse> callback);

    void getPackageExpiryDetails(StatusCallback<PackageExpiryResponse> callback);

    void getTMUserID(String clientIp, StatusCallback<TMResponse> callback);

    void getUserConsentStatus(StatusCallback<UserConsent> callback);

    void sendStreamStatus(String dayCode, String statusCode, StatusCallback<StatusResponse> callback);

    void sendverificationLink(int movieId, boolean isStreamKey, StatusCallback<StreamKeyResponse> callback);

    interface StatusCallback<T> {
        void onSuccess(T response);

        void onFailure(Error error);
    }
}
