package com.evberen.yupptvsdk.managers.payment;

import android.content.Context;

import com.evberen.yupptvsdk.enums.ResponseType;
import com.evberen.yupptvsdk.managers.Preferences.PreferenceManager;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.packages.PackageTransactionDetails;
import com.evberen.yupptvsdk.model.payment.CardFieldsResponse;
import com.evberen.yupptvsdk.model.payment.PaymentResponse;
import com.evberen.yupptvsdk.model.payment.TransactionResponse;
import com.evberen.yupptvsdk.model.payment.YuppflixPackageResponse;
import com.evberen.yupptvsdk.rest.DataHelper;
import com.evberen.yupptvsdk.rest.network.RestAdapter;

/**
 * Sends the purchase calls to the server's "payment/" routes and parses the replies with
 * DataHelper.
 */
public class PaymentManagerImpl implements PaymentManager {

    private final Context mContext;
    private final PreferenceManager preferenceManager;
    private final StatusManager statusManager;

    public PaymentManagerImpl(Context context, PreferenceManager preferenceManager, StatusManager statusManager) {
        this.mContext = context;
        this.preferenceManager = preferenceManager;
        this.statusManager = statusManager;
    }

    private <T> void call(String method, String route, final ResponseType type, final PaymentCallback<T> callback, Object... params) {
        RestAdapter.getInstance(mContext).request(method, "payment/" + route, params, new RestAdapter.Listener() {
            @Override
            public void onResponse(String body) {
                DataHelper.getInstance(mContext).getPaymentManagerResponseData(body, type, callback);
            }

            @Override
            public void onFailure(Error error) {
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void activateDeviceWithCharges(PaymentCallback<PaymentResponse> callback) {
        call("POST", "activateDeviceWithCharges", ResponseType.BuyYuppFlixPackage, callback);
    }

    @Override
    public void buyItemWithPayload(String transactionPayload, PaymentCallback<PaymentResponse> callback) {
        call("POST", "buyItemWithPayload", ResponseType.BuyYuppFlixPackage, callback, "transactionPayload", transactionPayload);
    }

    @Override
    public void buyItemWithCardPayload(String nameOnCard, String cardNumber, String expiryDate, String cvv, String payload, PaymentCallback<PaymentResponse> callback) {
        call("POST", "buyItemWithCardPayload", ResponseType.BuyYuppFlixPackageWithCard, callback, "nameOnCard", nameOnCard, "cardNumber", cardNumber, "expiryDate", expiryDate, "cvv", cvv, "payload", payload);
    }

    @Override
    public void buyYuppFlixPackage(int contentId, PaymentCallback<PaymentResponse> callback) {
        call("POST", "buyYuppFlixPackage", ResponseType.BuyYuppFlixPackage, callback, "contentId", contentId);
    }

    @Override
    public void buyYuppFlixPackageWithCard(String nameOnCard, String cardNumber, String expiryDate, String cvv, String zipCode, String contentId, PaymentCallback<PaymentResponse> callback) {
        call("POST", "buyYuppFlixPackageWithCard", ResponseType.BuyYuppFlixPackageWithCard, callback, "nameOnCard", nameOnCard, "cardNumber", cardNumber, "expiryDate", expiryDate, "cvv", cvv, "zipCode", zipCode, "contentId", contentId);
    }

    @Override
    public void buyPremierMovieWithCard(String nameOnCard, String cardNumber, String expiryDate, String cvv, String zipCode, String movieId, PaymentCallback<PaymentResponse> callback) {
        call("POST", "buyPremierMovieWithCard", ResponseType.BuyPremierMoive, callback, "nameOnCard", nameOnCard, "cardNumber", cardNumber, "expiryDate", expiryDate, "cvv", cvv, "zipCode", zipCode, "movieId", movieId);
    }

    @Override
    public void getCardDetailsFields(PaymentCallback<CardFieldsResponse> callback) {
        call("GET", "getCardDetailsFields", ResponseType.cardFieldsResponse, callback);
    }

    @Override
    public void getPackageTransactionDetails(String packageId, PaymentCallback<PackageTransactionDetails> callback) {
        call("GET", "getPackageTransactionDetails", ResponseType.PackageTransactionDetailsResponse, callback, "packageId", packageId);
    }

    @Override
    public void getTransactionStatus(String transactionId, PaymentCallback<TransactionResponse> callback) {
        call("GET", "getTransactionStatus", ResponseType.tranactionStatus, callback, "transactionId", transactionId);
    }

    @Override
    public void getYuppFlixPackageDetails(int contentId, PaymentCallback<YuppflixPackageResponse> callback) {
        call("GET", "getYuppFlixPackageDetails", ResponseType.GetYuppFlixPackageResponse, callback, "contentId", contentId);
    }
}
