package com.evberen.yupptvsdk.managers.User;

import android.content.Context;

import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.UpdateCardResponse;
import com.evberen.yupptvsdk.model.UserAccountResponse;
import com.evberen.yupptvsdk.model.UserLinkedDevices;
import com.evberen.yupptvsdk.model.VerifyOTPResponse;
import com.evberen.yupptvsdk.model.VoucherResponse;
import com.evberen.yupptvsdk.model.user.LinkedUser;
import com.evberen.yupptvsdk.model.user.RemoteChannels;
import com.evberen.yupptvsdk.model.user.User;
import com.evberen.yupptvsdk.model.user.UserResponse;
import com.evberen.yupptvsdk.utils.SessionListner;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.List;

/**
 * Account calls: sign-in, OTP, profile, preferences and devices. Each reports through its callback
 * on the main thread.
 */
public interface UserManager {

    void sessionListener(SessionListner listener);

    void androidTVBoxIDMigartion(Device device, Context context, UserCallback<JSONObject> callback);

    void updateAndroidIdToBuildSerial(UserCallback<String> callback);

    void migrateLebaraCoshipUser(UserCallback<String> callback);

    void autoLoginForLycaDevice(UserCallback<UserResponse> callback);

    void activateLebaraDevice(String mobile, String otp, UserCallback<UserResponse> callback);

    void activateLycaDevice(String mobile, String otp, UserCallback<UserResponse> callback);

    void generateOTP(String mobile, String context, UserCallback<String> callback);

    void generateLebaraOTP(String mobile, String isCallbackNeeded, UserCallback<String> callback);

    void generateLycaOTP(String mobile, String isCallbackNeeded, UserCallback<String> callback);

    void makeVoiceCall(String mobile, String context, UserCallback<String> callback);

    void verifyMobileOTP(String mobile, int otp, UserCallback<VerifyOTPResponse> callback);

    void loginWithOTP(String mobile, int otp, UserCallback<UserResponse> callback);

    void loginWithToken(UserCallback<User> callback);

    void logout(UserCallback<String> callback);

    void registerUser(String email, String mobile, String password, String tmId, boolean promotionsOptIn, UserCallback<User> callback);

    void registerRetailUser(String email, String mobile, String password, boolean isLebaraDevice, boolean promotionsOptIn, UserCallback<User> callback);

    void getUserInfo(UserCallback<User> callback);

    void getLinkedUserDetails(UserCallback<LinkedUser> callback);

    void getUserAccountDetails(UserCallback<UserAccountResponse> callback);

    void getUserLinkedDevices(UserCallback<List<UserLinkedDevices>> callback);

    void delinkDevice(String mobile, String otp, String boxId, UserCallback<String> callback);

    void applyVoucher(String voucherCode, UserCallback<VoucherResponse> callback);

    void updateMobile(long mobile, String context, UserCallback<String> callback);

    void updatePassword(String oldPassword, String newPassword, UserCallback<String> callback);

    void userSetPassword(String newPassword, UserCallback<JSONObject> callback);

    void updateCardDetails(long cardNumber, String cvv, String expiryDate, String zipCode, UserCallback<UpdateCardResponse> callback);

    void updateUserConsent(UserCallback<String> callback);

    void updateUserPreferences(String languageCodes, UserCallback<String> callback);

    void userFavouritesandWatchList(String action, long id, String code, UserCallback<JSONObject> callback);

    void epgChannelList(int page, String appVersion, NewUserCallback<String> callback);

    /**
     * The channels with their remote numbers; DataHelper keeps the list for the number entry
     * (PreferenceManager.getRemoteChannelList).
     */
    void getRemoteChannelsListForSubscriber(UserCallback<RemoteChannels> callback);

    interface UserCallback<T> {
        void onSuccess(T response);

        void onFailure(Error error);
    }

    /**
     * Receives a reply that is not JSON (the XMLTV channel guide) as a stream.
     */
    interface NewUserCallback<T> {
        void onSuccess(InputStream response);

        void onFailure(Error error);
    }
}
