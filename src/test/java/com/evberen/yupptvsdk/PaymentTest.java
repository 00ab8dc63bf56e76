package com.evberen.yupptvsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evberen.yupptvsdk.UserTest.Outcome;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.managers.payment.PaymentManager;
import com.evberen.yupptvsdk.model.ActivateFreeTrialResponse;
import com.evberen.yupptvsdk.model.FreeTrial;
import com.evberen.yupptvsdk.model.LocationInfo;
import com.evberen.yupptvsdk.model.PackageExpiryResponse;
import com.evberen.yupptvsdk.model.TMPackage;
import com.evberen.yupptvsdk.model.TMPackageOrderResponse;
import com.evberen.yupptvsdk.model.TMResponse;
import com.evberen.yupptvsdk.model.UpdateCardResponse;
import com.evberen.yupptvsdk.model.UserAccountResponse;
import com.evberen.yupptvsdk.model.UserLinkedDevices;
import com.evberen.yupptvsdk.model.packages.AddOnsPackageResponse;
import com.evberen.yupptvsdk.model.packages.Package;
import com.evberen.yupptvsdk.model.packages.PackageTransactionDetails;
import com.evberen.yupptvsdk.model.payment.CardFieldsResponse;
import com.evberen.yupptvsdk.model.payment.PaymentResponse;
import com.evberen.yupptvsdk.model.payment.TransactionResponse;
import com.evberen.yupptvsdk.model.payment.YuppflixPackageResponse;
import com.evberen.yupptvsdk.model.retail.RetailPackageLanguage;
import com.evberen.yupptvsdk.model.retail.RetailPackageLanguageResponse;
import com.evberen.yupptvsdk.model.stream.ChannelStreamResponse;
import com.evberen.yupptvsdk.rest.network.RestAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.server.ApiServer;
import stubs.server.PaymentRoutes;

/**
 * The packages, payment and activation calls, made through the SDK against the billing stand-in,
 * whose purchases stay unpaid until the test itself settles them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentTest {

    private static final int PAID = 1;
    private static final int PENDING = 2;
    private static final int SOUTH_PLUS_CHANNEL = 103;

    private ApiServer server;
    private UserManager users;
    private PaymentManager payments;
    private StatusManager status;
    private final UserTest.OtpLog log = new UserTest.OtpLog();

    @Before
    public void setUp() throws Exception {
        server = UserTest.startSdk();
        users = YuppTVSDK.getInstance().getUserManager();
        payments = YuppTVSDK.getInstance().getPaymentManager();
        status = YuppTVSDK.getInstance().getStatusManager();
        log.attach();
    }

    @After
    public void tearDown() {
        log.detach();
        server.stop();
        System.clearProperty(RestAdapter.BASE_URL_PROPERTY);
    }

    private int transactionStatus(String transactionId) {
        Outcome<TransactionResponse> status = new Outcome<>();
        payments.getTransactionStatus(transactionId, status.payment());
        return status.await().getStatus();
    }

    private Outcome<ChannelStreamResponse> southPlusStream() {
        Outcome<ChannelStreamResponse> stream = new Outcome<>();
        YuppTVSDK.getInstance().getMediaManager().getChannelStreamUrl(SOUTH_PLUS_CHANNEL, stream.media());
        return stream;
    }

    @Test
    public void aPackageBoughtStaysUnpaidUntilTheTestSettlesIt() {
        UserTest.signInWithOtp(users, log, UserTest.ASHA_MOBILE);
        Outcome<AddOnsPackageResponse> list = new Outcome<>();
        YuppTVSDK.getInstance().getMediaManager().getPackageAddonsList(list.media());
        Package southPlus = list.await().getPackageList().get(0);
        assertEquals("pkg-south-plus", southPlus.getId());

        Outcome<PackageTransactionDetails> details = new Outcome<>();
        payments.getPackageTransactionDetails(southPlus.getPayload(), details.payment());
        assertTrue(details.await().getMessage().contains("INR 199"));
        Outcome<PaymentResponse> bought = new Outcome<>();
        payments.buyItemWithPayload(details.await().getPayLoad(), bought.payment());
        String transaction = bought.await().getTranscationId();

        assertEquals(PENDING, transactionStatus(transaction));
        assertEquals(PENDING, transactionStatus(transaction));
        Outcome<UserAccountResponse> before = new Outcome<>();
        users.getUserAccountDetails(before.user());
        assertTrue(before.await().getActivePackages().isEmpty());
        assertEquals(402, (int) southPlusStream().awaitFailure().getCode());
        Outcome<PackageExpiryResponse> noPackage = new Outcome<>();
        status.getPackageExpiryDetails(noPackage.status());
        assertEquals(0, (int) noPackage.await().getExpiresInDays());

        PaymentRoutes.settleTransaction(server, transaction);
        assertEquals(PAID, transactionStatus(transaction));
        Outcome<UserAccountResponse> after = new Outcome<>();
        users.getUserAccountDetails(after.user());
        assertEquals("South Plus", after.await().getActivePackages().get(0).getName());
        assertEquals(1, southPlusStream().await().getStreams().size());
        Outcome<PackageExpiryResponse> expiry = new Outcome<>();
        status.getPackageExpiryDetails(expiry.status());
        assertTrue(expiry.await().getExpiresInDays() > 0);
    }

    @Test
    public void aRetailLanguageNamesTheOnlyPackagesShown() {
        MediaCatalogManager media = YuppTVSDK.getInstance().getMediaManager();
        Outcome<RetailPackageLanguageResponse> languages = new Outcome<>();
        media.getRetailPackageLanguages(languages.media());
        RetailPackageLanguage telugu = languages.await().getRetailPackageLanguages().get(1);
        assertEquals("TEL", telugu.getLanguage().getCode());

        Outcome<AddOnsPackageResponse> packs = new Outcome<>();
        media.getRetailPackageDetails(telugu.getPackageIds().get(0) + ",", packs.media());
        assertEquals(1, packs.await().getPackageList().size());
        assertEquals("South Plus", packs.await().getPackageList().get(0).getTitle());
    }

    @Test
    public void cardPurchasesCheckTheCardAndAreSeenOnlyByTheBuyer() {
        UserTest.signInWithOtp(users, log, UserTest.ASHA_MOBILE);
        Outcome<CardFieldsResponse> fields = new Outcome<>();
        payments.getCardDetailsFields(fields.payment());
        assertEquals("cardnumber", fields.await().getFields().get(0).getCode());

        Outcome<PackageTransactionDetails> details = new Outcome<>();
        payments.getPackageTransactionDetails("pack:pkg-hindi-max", details.payment());
        String payload = details.await().getPayLoad();
        Outcome<PaymentResponse> badCard = new Outcome<>();
        payments.buyItemWithCardPayload("Asha Rao", "1234", "0727", "123", payload, badCard.payment());
        assertEquals(400, (int) badCard.awaitFailure().getCode());
        Outcome<PaymentResponse> unknownPayload = new Outcome<>();
        payments.buyItemWithCardPayload("Asha Rao", "4111111111111111", "0727", "123", "forged", unknownPayload.payment());
        assertEquals(400, (int) unknownPayload.awaitFailure().getCode());

        // The app's card form asks no name.
        Outcome<PaymentResponse> nameless = new Outcome<>();
        payments.buyItemWithCardPayload("", "4111111111111111", "0727", "123", payload, nameless.payment());
        assertEquals(PENDING, transactionStatus(nameless.await().getTranscationId()));

        Outcome<PaymentResponse> movie = new Outcome<>();
        payments.buyPremierMovieWithCard("Asha Rao", "4111111111111111", "0727", "123", "500081", "204", movie.payment());
        String transaction = movie.await().getTranscationId();
        assertEquals(PENDING, transactionStatus(transaction));

        UserTest.signInWithOtp(users, log, "447700900123");
        Outcome<TransactionResponse> other = new Outcome<>();
        payments.getTransactionStatus(transaction, other.payment());
        assertEquals(404, (int) other.awaitFailure().getCode());
    }

    @Test
    public void anOperatorOrderConfirmedByTheOtpSentToTheLineStaysUnpaidUntilTheTestSettlesIt() {
        UserTest.signInWithOtp(users, log, UserTest.ASHA_MOBILE);
        Outcome<LocationInfo> location = new Outcome<>();
        status.getLocationInfo(location.status());
        Outcome<TMResponse> line = new Outcome<>();
        status.getTMUserID(location.await().getTrueIp(), line.status());
        String tmId = line.await().getUsername();
        Outcome<TMResponse> noLine = new Outcome<>();
        status.getTMUserID("192.0.2.1", noLine.status());
        assertEquals(404, (int) noLine.awaitFailure().getCode());

        MediaCatalogManager media = YuppTVSDK.getInstance().getMediaManager();
        Outcome<List<TMPackage>> packs = new Outcome<>();
        media.getTMPackages(packs.media());
        TMPackage southPlus = packs.await().get(0);
        assertEquals("0", southPlus.getIsSubscribed());
        String packageId = southPlus.getPackageId().toString();
        Outcome<TMPackageOrderResponse> order = new Outcome<>();
        media.getTMPackagesOrder("VerificationCode", "", tmId, packageId, "", "asha@example.com", order.media());
        assertEquals("1", order.await().getID());
        String transaction = order.await().getOTTTXNID();
        String otp = log.otp(tmId);

        Outcome<TMPackageOrderResponse> wrong = new Outcome<>();
        media.getTMPackagesOrder(String.format("%06d", (Integer.parseInt(otp) + 1) % 1_000_000), transaction, tmId, packageId, "", "asha@example.com", wrong.media());
        assertEquals(400, (int) wrong.awaitFailure().getCode());
        Outcome<TMPackageOrderResponse> confirmed = new Outcome<>();
        media.getTMPackagesOrder(otp, transaction, tmId, packageId, "", "asha@example.com", confirmed.media());
        assertEquals("1", confirmed.await().getID());
        assertEquals(PENDING, transactionStatus(transaction));
        Outcome<List<TMPackage>> unpaid = new Outcome<>();
        media.getTMPackages(unpaid.media());
        assertEquals("0", unpaid.await().get(0).getIsSubscribed());

        PaymentRoutes.settleTransaction(server, transaction);
        Outcome<List<TMPackage>> paid = new Outcome<>();
        media.getTMPackages(paid.media());
        assertEquals("1", paid.await().get(0).getIsSubscribed());
    }

    @Test
    public void yuppFlixWithTheStoredCardNeedsTheCardCheckSettled() {
        UserTest.signInWithOtp(users, log, UserTest.ASHA_MOBILE);
        Outcome<YuppflixPackageResponse> pack = new Outcome<>();
        payments.getYuppFlixPackageDetails(301, pack.payment());
        assertEquals("YuppFlix", pack.await().getName());
        Outcome<PaymentResponse> noCard = new Outcome<>();
        payments.buyYuppFlixPackage(301, noCard.payment());
        assertEquals(400, (int) noCard.awaitFailure().getCode());

        Outcome<UpdateCardResponse> card = new Outcome<>();
        users.updateCardDetails(4111111111111111L, "123", "0727", "500081", card.user());
        String check = card.await().getTranscationId();
        assertEquals(PENDING, transactionStatus(check));
        Outcome<PaymentResponse> unchecked = new Outcome<>();
        payments.buyYuppFlixPackage(301, unchecked.payment());
        assertEquals(400, (int) unchecked.awaitFailure().getCode());

        PaymentRoutes.settleTransaction(server, check);
        Outcome<PaymentResponse> bought = new Outcome<>();
        payments.buyYuppFlixPackage(301, bought.payment());
        assertEquals(PENDING, transactionStatus(bought.await().getTranscationId()));
    }

    @Test
    public void devicesActivateFreeUpToTheLimitThenOnlyWithSettledCharges() {
        UserTest.signInWithOtp(users, log, "447700900123");
        Outcome<String> activated = new Outcome<>();
        status.activateDevice(activated.status());
        activated.await();

        server.sessions.get(YuppTVSDK.getInstance().getPreferenceManager().getSessionId()).boxId = "third-box";
        Outcome<String> overLimit = new Outcome<>();
        status.activateDevice(overLimit.status());
        assertEquals(102, (int) overLimit.awaitFailure().getCode());
        Outcome<PaymentResponse> charged = new Outcome<>();
        payments.activateDeviceWithCharges(charged.payment());
        String transaction = charged.await().getTranscationId();
        Outcome<List<UserLinkedDevices>> before = new Outcome<>();
        users.getUserLinkedDevices(before.user());
        assertEquals(2, before.await().get(0).getDevices().size());

        PaymentRoutes.settleTransaction(server, transaction);
        Outcome<List<UserLinkedDevices>> after = new Outcome<>();
        users.getUserLinkedDevices(after.user());
        assertEquals(3, after.await().get(0).getDevices().size());
    }

    @Test
    public void aFreeTrialIsTakenOnceAndUnlocksNothingUnpaid() {
        UserTest.signInWithOtp(users, log, UserTest.ASHA_MOBILE);
        Outcome<List<FreeTrial>> trials = new Outcome<>();
        status.getFreeTrailList(trials.status());
        int trial = trials.await().get(0).getId();
        Outcome<ActivateFreeTrialResponse> taken = new Outcome<>();
        status.activateFreeTrial(trial, taken.status());
        taken.await();

        Outcome<List<FreeTrial>> left = new Outcome<>();
        status.getFreeTrailList(left.status());
        assertTrue(left.await().isEmpty());
        Outcome<ActivateFreeTrialResponse> again = new Outcome<>();
        status.activateFreeTrial(trial, again.status());
        assertEquals(409, (int) again.awaitFailure().getCode());
        assertEquals(402, (int) southPlusStream().awaitFailure().getCode());
    }
}
