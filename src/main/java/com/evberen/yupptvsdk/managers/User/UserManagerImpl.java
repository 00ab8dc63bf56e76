package com.evberen.yupptvsdk.managers.User;

import android.content.Context;
import android.os.Build;

import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.enums.ResponseType;
import com.evberen.yupptvsdk.managers.Preferences.PreferenceManager;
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
import com.evberen.yupptvsdk.rest.DataHelper;
import com.evberen.yupptvsdk.rest.network.RestAdapter;
import com.evberen.yupptvsdk.utils.SessionListner;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Sends the account calls to the server's "user/" routes and parses the replies with DataHelper.
 * An error with code 401 (expired session) is also told to the session listener.
 */
public class UserManagerImpl implements UserManager {

    /**
     * DataHelper's user case that hands on the "response" object as it is.
     */
    private static final ResponseType RAW_OBJECT = ResponseType.UserSignUPResponse;
    private static final int SESSION_EXPIRED = 401;

    private final Context mContext;
    private final PreferenceManager preferenceManager;
    private SessionListner sessionListner;

    public UserManagerImpl(Context context, PreferenceManager preferenceManager) {
        this.mContext = context;
        this.preferenceManager = preferenceManager;
    }

    private <T> void call(String method, String route, final ResponseType type, final UserCallback<T> callback, Object... params) {
        final UserCallback<T> watched = new UserCallback<T>() {
            @Override
            public void onSuccess(T response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(Error error) {
                if (error.getCode() == SESSION_EXPIRED && sessionListner != null) {
                    sessionListner.onSessionExpired(error);
                }
                callback.onFailure(error);
            }
        };
        RestAdapter.getInstance(mContext).request(method, "user/" + route, params, new RestAdapter.Listener() {
            @Override
            public void onResponse(String body) {
                DataHelper.getInstance(mContext).getUserResponseData(body, type, watched);
            }

            @Override
            public void onFailure(Error error) {
                watched.onFailure(error);
            }
        });
    }

    @Override
    public void sessionListener(SessionListner listener) {
        this.sessionListner = listener;
    }

    @Override
    public void androidTVBoxIDMigartion(Device device, Context context, UserCallback<JSONObject> callback) {
        call("POST", "androidTVBoxIDMigartion", RAW_OBJECT, callback,
                "device", device.getValue(), "boxId", preferenceManager.getDeviceUniqueId(), "serial", Build.SERIAL);
    }

    @Override
    public void updateAndroidIdToBuildSerial(UserCallback<String> callback) {
        call("POST", "updateAndroidIdToBuildSerial", ResponseType.AndroidIdToBuildSerial, callback,
                "boxId", preferenceManager.getDeviceUniqueId(), "serial", Build.SERIAL);
    }

    @Override
    public void migrateLebaraCoshipUser(UserCallback<String> callback) {
        call("POST", "migrateLebaraCoshipUser", ResponseType.UserMessageResponse, callback);
    }

    @Override
    public void autoLoginForLycaDevice(UserCallback<UserResponse> callback) {
        call("POST", "autoLoginForLycaDevice", ResponseType.UserMobileOperatorSignInResponse, callback);
    }

    @Override
    public void activateLebaraDevice(String mobile, String otp, UserCallback<UserResponse> callback) {
        call("POST", "activateLebaraDevice", ResponseType.UserMobileOperatorSignInResponse, callback, "mobile", mobile, "otp", otp);
    }

    @Override
    public void activateLycaDevice(String mobile, String otp, UserCallback<UserResponse> callback) {
        call("POST", "activateLycaDevice", ResponseType.UserMobileOperatorSignInResponse, callback, "mobile", mobile, "otp", otp);
    }

    @Override
    public void generateOTP(String mobile, String context, UserCallback<String> callback) {
        call("POST", "generateOTP", ResponseType.UserMessageResponse, callback, "mobile", mobile, "context", context);
    }

    @Override
    public void generateLebaraOTP(String mobile, String isCallbackNeeded, UserCallback<String> callback) {
        call("POST", "generateLebaraOTP", ResponseType.UserMessageResponse, callback, "mobile", mobile, "isCallbackNeeded", isCallbackNeeded);
    }

    @Override
    public void generateLycaOTP(String mobile, String isCallbackNeeded, UserCallback<String> callback) {
        call("POST", "generateLycaOTP", ResponseType.UserMessageResponse, callback, "mobile", mobile, "isCallbackNeeded", isCallbackNeeded);
    }

    @Override
    public void makeVoiceCall(String mobile, String context, UserCallback<String> callback) {
        call("POST", "makeVoiceCall", ResponseType.UserMessageResponse, callback, "mobile", mobile, "context", context);
    }

    @Override
    public void verifyMobileOTP(String mobile, int otp, UserCallback<VerifyOTPResponse> callback) {
        call("POST", "verifyMobileOTP", ResponseType.UserOTPResponse, callback, "mobile", mobile, "otp", otp);
    }

    @Override
    public void loginWithOTP(String mobile, int otp, UserCallback<UserResponse> callback) {
        call("POST", "loginWithOTP", ResponseType.UserSignInResponse, callback, "mobile", mobile, "otp", otp);
    }

    @Override
    public void loginWithToken(UserCallback<User> callback) {
        call("POST", "loginWithToken", ResponseType.UserObjectResponse, callback);
    }

    @Override
    public void logout(UserCallback<String> callback) {
        call("POST", "logout", ResponseType.UserToRemoveSuccessOfUserObject, callback);
    }

    @Override
    public void registerUser(String email, String mobile, String password, String tmId, boolean promotionsOptIn, UserCallback<User> callback) {
        call("POST", "registerUser", ResponseType.UserObjectResponse, callback,
                "email", email, "mobile", mobile, "password", password, "tmId", tmId, "promotionsOptIn", promotionsOptIn);
    }

    @Override
    public void registerRetailUser(String email, String mobile, String password, boolean isLebaraDevice, boolean promotionsOptIn, UserCallback<User> callback) {
        call("POST", "registerRetailUser", ResponseType.UserObjectResponse, callback,
                "email", email, "mobile", mobile, "password", password, "isLebaraDevice", isLebaraDevice, "promotionsOptIn", promotionsOptIn);
    }

    @Override
    public void getUserInfo(UserCallback<User> callback) {
        call("GET", "getUserInfo", ResponseType.UserObjectResponse, callback);
    }

    @Override
    public void getLinkedUserDetails(UserCallback<LinkedUser> callback) {
        call("GET", "getLinkedUserDetails", ResponseType.LinkedUserDetails, callback);
    }

    @Override
    public void getUserAccountDetails(UserCallback<UserAccountResponse> callback) {
        call("GET", "getUserAccountDetails", ResponseType.UserAccountDetailsResponse, callback);
    }

    @Override
    public void getUserLinkedDevices(UserCallback<List<UserLinkedDevices>> callback) {
        call("GET", "getUserLinkedDevices", ResponseType.GetLinkedDevices, callback);
    }

    @Override
    public void delinkDevice(String mobile, String otp, String boxId, UserCallback<String> callback) {
        call("POST", "delinkDevice", ResponseType.UserMessageResponse, callback, "mobile", mobile, "otp", otp, "boxId", boxId);
    }

    @Override
    public void applyVoucher(String voucherCode, UserCallback<VoucherResponse> callback) {
        call("POST", "applyVoucher", ResponseType.UserVouchersResponse, callback, "voucherCode", voucherCode);
    }

    @Override
    public void updateMobile(long mobile, String context, UserCallback<String> callback) {
        call("POST", "updateMobile", ResponseType.UserMessageResponse, callback, "mobile", mobile, "context", context);
    }

    @Override
    public void updatePassword(String oldPassword, String newPassword, UserCallback<String> callback) {
        call("POST", "updatePassword", ResponseType.UserMessageResponse, callback, "oldPassword", oldPassword, "newPassword", newPassword);
    }

    @Override
    public void userSetPassword(String newPassword, UserCallback<JSONObject> callback) {
        call("POST", "userSetPassword", RAW_OBJECT, callback, "newPassword", newPassword);
    }

    @Override
    public void updateCardDetails(long cardNumber, String cvv, String expiryDate, String zipCode, UserCallback<UpdateCardResponse> callback) {
        call("POST", "updateCardDetails", ResponseType.UpdateCardDetails, callback,
                "cardNumber", cardNumber, "cvv", cvv, "expiryDate", expiryDate, "zipCode", zipCode);
    }

    @Override
    public void updateUserConsent(UserCallback<String> callback) {
        call("POST", "updateUserConsent", ResponseType.UserMessageResponse, callback);
    }

    @Override
    public void updateUserPreferences(String languageCodes, UserCallback<String> callback) {
        call("POST", "updateUserPreferences", ResponseType.UpdateUserPreference, callback, "languages", languageCodes);
    }

    @Override
    public void userFavouritesandWatchList(String action, long id, String code, UserCallback<JSONObject> callback) {
        call("POST", "userFavouritesandWatchList", RAW_OBJECT, callback, "action", action, "id", id, "code", code);
    }

    @Override
    public void getRemoteChannelsListForSubscriber(UserCallback<RemoteChannels> callback) {
        call("GET", "getRemoteChannelsListForSubscriber", ResponseType.GetRemoteChannelsListForSubscriber, callback);
    }

    @Override
    public void epgChannelList(int page, String appVersion, final NewUserCallback<String> callback) {
        RestAdapter.getInstance(mContext).request("GET", "user/epgChannelList", new Object[]{"page", page, "appVersion", appVersion}, new RestAdapter.Listener() {
            @Override
            public void onResponse(String body) {
                DataHelper.getInstance(mContext).getNewUserResponseData(
                        new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), ResponseType.epgchannel_repsonse, callback);
            }

            @Override
            public void onFailure(Error error) {
                callback.onFailure(error);
            }
        });
    }
}
