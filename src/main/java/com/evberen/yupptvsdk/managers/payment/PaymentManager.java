package com.evberen.yupptvsdk.managers.payment;

import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.packages.PackageTransactionDetails;
import com.evberen.yupptvsdk.model.payment.CardFieldsResponse;
import com.evberen.yupptvsdk.model.payment.PaymentResponse;
import com.evberen.yupptvsdk.model.payment.TransactionResponse;
import com.evberen.yupptvsdk.model.payment.YuppflixPackageResponse;

/**
 * Purchase calls. Each reports through its callback on the main thread.
 */
public interface PaymentManager {

    void activateDeviceWithCharges(PaymentCallback<PaymentResponse> callback);

    void buyItemWithPayload(String transactionPayload, PaymentCallback<PaymentResponse> callback);

    void buyItemWithCardPayload(String nameOnCard, String cardNumber, String expiryDate, String cvv, String payload, PaymentCallback<PaymentResponse> callback);

    void buyYuppFlixPackage(int contentId, PaymentCallback<PaymentResponse> callback);

    void buyYuppFlixPackageWithCard(String nameOnCard, String cardNumber, String expiryDate, String cvv, String zipCode, String contentId, PaymentCallback<PaymentResponse> callback);

    void buyPremierMovieWithCard(String nameOnCard, String cardNumber, String expiryDate, String cvv, String zipCode, String movieId, PaymentCallback<PaymentResponse> callback);

    void getCardDetailsFields(PaymentCallback<CardFieldsResponse> callback);

    void getPackageTransactionDetails(String packageId, PaymentCallback<PackageTransactionDetails> callback);

    void getTransactionStatus(String transactionId, PaymentCallback<TransactionResponse> callback);

    void getYuppFlixPackageDetails(int contentId, PaymentCallback<YuppflixPackageResponse> callback);

    interface PaymentCallback<T> {
        void onSuccess(T response);

        void onFailure(Error error);
    }
}
