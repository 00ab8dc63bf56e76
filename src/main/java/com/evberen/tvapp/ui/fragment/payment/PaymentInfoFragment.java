/*
 * Collects payment card details on a remote-driven screen one field at a time, using its own
 * on-screen keyboards instead of a system input method, then sends them to one of four SDK calls
 * (card update, package purchase, payload purchase or movie purchase) and polls for the
 * transaction's result. onAttach reads the arguments that pick the flow and starts background
 * lookups used for analytics. onActivityCreated then fetches server field rules, which setupUI
 * applies as length limits and regexes. Which indicator icon is VISIBLE is the shared state naming
 * the active field: the action buttons, isValidated, moveFocusTo and onKeyClick all branch on it.
 * After submission, getTransactionStatus polls every ten seconds under a sixty-second timer and
 * shows a success or failure dialog.
 */
package com.evberen.tvapp.ui.fragment.payment;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.evberen.firetv.R;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.activity.FragmentHelperActivity;
import com.evberen.tvapp.ui.fragment.BaseFragment;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DateUtils;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.managers.payment.PaymentManager;
import com.evberen.yupptvsdk.model.MovieDetailResponse;
import com.evberen.yupptvsdk.model.UpdateCardResponse;
import com.evberen.yupptvsdk.model.packages.Package;
import com.evberen.yupptvsdk.model.payment.CardFieldsResponse;
import com.evberen.yupptvsdk.model.payment.PaymentResponse;
import com.evberen.yupptvsdk.model.payment.TransactionResponse;
import com.evberen.yupptvsdk.model.payment.YuppflixPackageResponse;
import com.evberen.yupptvsdk.model.roadblock.RoadBlockResponse;
import com.evberen.yupptvsdk.model.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the key listener so that every key press from the four keyboards built in
 * setupFragment arrives in onKeyClick, which appends to or deletes from the currently active
 * field.
 */
public class PaymentInfoFragment extends BaseFragment implements KeyboardHelper.OnKeyClickListener {

    private final String TAG = PaymentInfoFragment.class.getSimpleName();
    /**
     * These request codes are used only as switch cases in moveFocusTo; no code does arithmetic on
     * them, so their values only need to stay distinct.
     */
    private final int REQUEST_FOCUS_TO_NAME_ON_CARD = 1;
    private final int REQUEST_FOCUS_TO_CARD_NUMBER = 2;
    private final int REQUEST_FOCUS_TO_EXPIRATION_MONTH = 3;
    private final int REQUEST_FOCUS_TO_EXPIRATION_YEAR = 4;
    private final int REQUEST_FOCUS_TO_CVV = 5;
    private final int REQUEST_FOCUS_TO_ZIPCODE = 6;
    /**
     * Chooses which submit call the right button makes and which success dialog appears; falls
     * back to UPDATE_CARD_DETAILS only when reading the arguments throws.
     */
    private ScreenType navigationFrom;
    /**
     * Optional; when non-null, buyItemWithPayload and the package activation dialog log a payment
     * analytics event with it.
     */
    private ScreenType sourceScreen;
    /**
     * Sent as the item id to the buy calls and, in the subscription flow, parsed as the integer
     * package id by getPackageDetails.
     */
    private String movieId;
    /**
     * Whenever this is non-null after onAttach, getPremiumMovieDetails fetches details with it, so
     * the "-1" fallback also triggers that fetch.
     */
    private String moveCode;
    private String packType;
    private String source;
    /**
     * Parcelable argument that is examined only as a RoadBlockResponse or a Package, to fill
     * packID, packName, currency and packPrice for analytics.
     */
    Object mObject;
    String packID;
    String packName;
    String packPrice;
    String currency;
    /**
     * Opaque string passed unchanged to buyItemWithCardPayload.
     */
    private String payload;
    private FragmentHelperActivity fragmentHelperActivity;
    /**
     * Sub-heading text; setupUI applies it after the package price info, so it wins when both
     * exist.
     */
    private String priceInfo;
    /**
     * Filled asynchronously by getPremiumMovieDetails and read only for analytics; it stays null
     * if that call fails or has not answered yet.
     */
    private MovieDetailResponse requestedMovieDetailResponse;
    /**
     * Filled asynchronously by getPackageDetails; analytics and the sub-heading fall back to other
     * data while it is still null.
     */
    private YuppflixPackageResponse yuppFlixPackageContent;

    private Activity mActivity;
    private View view;
    private AppCompatImageView nameOnCardIndicator;
    private AppCompatImageView cardNumberIndicator;
    private AppCompatImageView expirationDateIndicator;
    private AppCompatImageView cvvIndicator;
    private AppCompatImageView zipCodeIndicator;
    private TextView nameOnCardFieldLabel;
    private TextView cardNumberFieldLabel;
    private TextView expirationMonthFieldLabel;
    private TextView cvvFieldLabel;
    private TextView zipCodeFieldLabel;
    private Button action_left;
    private Button action_right;
    private TextView inputFieldHint;
    private RecyclerView numericKeyboard;
    private RecyclerView qwertyKeyboard;
    private RecyclerView monthKeyboard;
    private RecyclerView yearKeyboard;
    private TextView cvvField;
    private TextView expirationYearField;
    private TextView expirationMonthField;
    private TextView cardNumberField;
    private TextView nameOnCardField;
    private TextView zipCodeField;
    private TextView nameOnCardErrorField;
    private TextView cardNumberErrorField;
    private TextView cardExpirationDateErrorField;
    private TextView cardCVVErrorField;
    private TextView fragment_sub_heading;
    private TextView zipCodErrorField;
    private RelativeLayout keyboardLayout;
    private LinearLayout keyboardView;
    private LinearLayout zipCodeContainer;
    private RelativeLayout mCardInfoLayout;

    /**
     * Defaults that stay in force when the server field list lacks a matching code or cannot be
     * fetched; setupUI overwrites each with the server's regex. They are applied with matches(),
     * so the whole input must fit, e.g. "1234" passes cvvRegx and "12345" does not.
     */
    private String nameRegx = "[\\w ]{1,50}";
    private String cardRegx = "[\\d]{15,16}";
    private String cvvRegx = "[\\d]{3,4}";
    private String zipRegx = "[\\w]{2,10}";


    /**
     * The latest poll response; its start time feeds the validity line of the package activation
     * dialog.
     */
    private TransactionResponse mTransactionResponse;

    /**
     * Month and year share expirationDateIndicator, so this flag says which of the two is active;
     * moveFocusTo sets it true for the month and false for the year.
     */
    private boolean cardExpirationMonthFieldFocused = false;
    /**
     * True only when the server field list contains a "zipcode" field; it decides whether CVV or
     * zip code is the last step before submission.
     */
    private boolean zipCodeFieldVisible = false;

    /**
     * Set from the submit call's response and used by every status poll.
     */
    private String transactionId;
    /**
     * Final list appended once by getPaymentInfoFields and read by setupUI.
     */
    private final ArrayList<CardFieldsResponse.Field> fieldArrayList = new ArrayList<>();
    private CountDownTimer transactionStatusCountDownTimer;
    /**
     * Built in getTransactionStatus and reposted by itself while the transaction is in progress;
     * onDestroy removes it from the handler.
     */
    private Runnable transactionStatusRunnable;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * polls posted here run on that thread.
     */
    private Handler transactionHandler = new Handler();
    /**
     * Resolved once in setupFragment; white marks the label of the active field and manatee all
     * other labels.
     */
    private int COLOR_WHITE;
    private int COLOR_MANATEE;
    /**
     * Used only in the BUY_WITH_PAYLOAD_CARD success dialog; packageEffectiveDate stays 0 when
     * absent, which drops the validity line.
     */
    private String packageTitle;
    private long packageEffectiveDate;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        fragmentHelperActivity = (FragmentHelperActivity) mActivity;
        try {
            navigationFrom = ScreenType.getType(getArguments().getString(Constants.SCREEN_TYPE));
        } catch (Exception e) {
            navigationFrom = ScreenType.UPDATE_CARD_DETAILS;
        }

        try {
            movieId = getArguments().getString(Constants.KEY_ID);
        } catch (Exception e) {
            movieId = "-1";
        }

        try {
            moveCode = getArguments().getString(Constants.KEY_CODE);
        } catch (Exception e) {
            moveCode = "-1";
        }

        try {
            packType = getArguments().getString(Constants.KEY_Name);
        } catch (Exception e) {
            packType = "-1";
        }

        // mObject stays null when the argument is absent or the read throws.
        try {
            Object obj = getArguments().getParcelable(Constants.KEY_OBJECT);
            mObject = obj;
        } catch (Exception e) {
        }

        try {
            source = getArguments().getString(CTAnalyticsUtils.ATTRIBUTE_SOURCE);
        } catch (Exception e) {
            source = "-1";
        }

        try {
            payload = getArguments().getString(Constants.PAYLOAD);
        } catch (Exception e) {
            payload = "-1";
        }

        try {
            // The containsKey check leaves priceInfo null when the key is absent, which keeps the
            // sub-heading hidden.
            if (getArguments().containsKey(Constants.ITEM_NAME)) {
                priceInfo = getArguments().getString(Constants.ITEM_NAME);
            }
        } catch (Exception e) {
            priceInfo = null;
        }

        try {
            if (getArguments().containsKey(Constants.KEY_PACKAGE_TITLE)) {
                packageTitle = getArguments().getString(Constants.KEY_PACKAGE_TITLE);
            }
        } catch (Exception e) {
        }

        try {
            if (getArguments().containsKey(Constants.KEY_PACKAGE_EFFECTIVE_DATE)) {
                packageEffectiveDate = getArguments().getLong(Constants.KEY_PACKAGE_EFFECTIVE_DATE);
            }
        } catch (Exception e) {
        }

        try {
            if (getArguments().containsKey(Constants.KEY_SOURCE)) {
                sourceScreen = ScreenType.getType(getArguments().getString(Constants.KEY_SOURCE));
            }
        } catch (Exception e) {
        }

        // Package details are needed only in the subscription flow, where movieId holds the
        // package id.
        if (navigationFrom.equals(ScreenType.SUBSCRIBE_YUPPFLIX_WITH_CARD)) {
            getPackageDetails();
        }
        if (moveCode != null) {
            getPremiumMovieDetails();
        }

        YuppLog.e(TAG, "MovieID :: " + movieId);

    }

    @Override
    public void onDestroy() {
        // Removing the runnable stops the self-reposting status poll so that no further poll is
        // run from the handler after the fragment is destroyed.
        transactionHandler.removeCallbacks(transactionStatusRunnable);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because setupFragment reads it later from onActivityCreated.
        view = inflater.inflate(R.layout.us_fragment_payment_info, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((FragmentHelperActivity) mActivity).hideProgressBar();

        // setupFragment must bind the views before getPaymentInfoFields starts, because its
        // callbacks call setupUI, which uses them; the progress indicator stays up until setupUI
        // hides it.
        setupFragment(view);
        showProgress(true);
        getPaymentInfoFields();

        setupListener();
    }

    /**
     * Binds every view, hides the card form until the field rules arrive, and builds the four
     * keyboard RecyclerViews that moveFocusTo later swaps in and out of keyboardView.
     */
    private void setupFragment(View view) {

        initBasicViews(view);
        setOnKeyClickListener(this);

        mCardInfoLayout = view.findViewById(R.id.card_info_layout);

        // Stays invisible until setupUI reveals it, so the user never sees the form before the
        // server limits are applied.
        mCardInfoLayout.setVisibility(View.INVISIBLE);
        fragment_sub_heading = view.findViewById(R.id.fragment_sub_heading);

        nameOnCardIndicator = view.findViewById(R.id.nameOnCardIndicator);
        cardNumberIndicator = view.findViewById(R.id.cardNumberIndicator);
        expirationDateIndicator = view.findViewById(R.id.expirationDateIndicator);
        cvvIndicator = view.findViewById(R.id.cvvIndicator);
        zipCodeIndicator = view.findViewById(R.id.zipCodeIndicator);

        nameOnCardFieldLabel = view.findViewById(R.id.nameOnCardFieldLabel);
        cardNumberFieldLabel = view.findViewById(R.id.cardNumberFieldLabel);
        expirationMonthFieldLabel = view.findViewById(R.id.expirationMonthFieldLabel);
        cvvFieldLabel = view.findViewById(R.id.cvvFieldLabel);
        zipCodeFieldLabel = view.findViewById(R.id.zipCodeFieldLabel);

        inputFieldHint = view.findViewById(R.id.inputFieldHint);
        nameOnCardField = view.findViewById(R.id.nameOnCardField);
        cardNumberField = view.findViewById(R.id.cardNumberField);
        expirationMonthField = view.findViewById(R.id.expirationMonthField);
        expirationYearField = view.findViewById(R.id.expirationYearField);
        cvvField = view.findViewById(R.id.cvvField);
        zipCodeField = view.findViewById(R.id.zipCodeField);

        nameOnCardErrorField = view.findViewById(R.id.nameOnCardErrorField);
        cardNumberErrorField = view.findViewById(R.id.cardNumberErrorField);
        cardExpirationDateErrorField = view.findViewById(R.id.cardExpirationDateErrorField);
        cardCVVErrorField = view.findViewById(R.id.cardCVVErrorField);
        zipCodErrorField = view.findViewById(R.id.zipCodErrorField);

        zipCodeContainer = view.findViewById(R.id.zipCodeContainer);

        action_left = view.findViewById(R.id.action_left);
        action_right = view.findViewById(R.id.action_right);

        keyboardLayout = view.findViewById(R.id.keyboardLayout);
        keyboardLayout.setBackground(VectorDrawableCompat.create(getResources(), R.drawable.us_background_keyboard_container, null));
        keyboardView = view.findViewById(R.id.keyboardView);

        // keyboard layouts: 2 = qwerty, 4 = month, 5 = year, 1 = numeric
        qwertyKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(2);
        monthKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(4);
        yearKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(5);
        numericKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(1);
        // The numeric keyboard is attached first because the form starts on the card number field.
        keyboardView.addView(numericKeyboard);

        COLOR_WHITE = getResources().getColor(R.color.us_white);
        COLOR_MANATEE = getResources().getColor(R.color.us_manatee);

    }

    /**
     * movieId must hold a decimal integer here; Integer.parseInt throws otherwise. The response is
     * used for the sub-heading and analytics.
     */
    private void getPackageDetails() {
        int packId = Integer.parseInt(movieId);
        YuppTVSDK.getInstance().getPaymentManager().getYuppFlixPackageDetails(packId, new PaymentManager.PaymentCallback<YuppflixPackageResponse>() {

            @Override
            public void onSuccess(YuppflixPackageResponse yuppflixPackageResponse) {
                // Stored only while the fragment is attached; on failure the field stays null and
                // the callers fall back to the movie or mObject data.
                if (isAdded()) {
                    yuppFlixPackageContent = yuppflixPackageResponse;
                }
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
            }
        });
    }

    /**
     * The response is stored even if the fragment has detached, and is used only for analytics.
     */
    private void getPremiumMovieDetails() {
        YuppTVSDK.getInstance().getMediaManager().getPremiumMovieDetails(moveCode, new MediaCatalogManager.MediaCatalogCallback<MovieDetailResponse>() {

            @Override
            public void onSuccess(MovieDetailResponse movieDetailResponse) {
                requestedMovieDetailResponse = movieDetailResponse;

            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
            }
        });
    }

    /**
     * setupUI runs on both success and failure while the fragment is attached, so the form appears
     * either way; after a failure the default regexes and no length filters remain.
     */
    private void getPaymentInfoFields() {
        YuppTVSDK.getInstance().getPaymentManager().getCardDetailsFields(new PaymentManager.PaymentCallback<CardFieldsResponse>() {
            @Override
            public void onSuccess(CardFieldsResponse cardFieldsResponse) {
                if (isAdded()) {
                    // A null or empty field list leaves the defaults in place.
                    if (cardFieldsResponse != null && cardFieldsResponse.getFields() != null && cardFieldsResponse.getFields().size() > 0) {
                        if (cardFieldsResponse.getFields().size() > 0) {
                            fieldArrayList.addAll(cardFieldsResponse.getFields());
                        }
                    }

                    setupUI();
                }
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                if (isAdded()) {
                    setupUI();
                }
            }
        });
    }

    /**
     * Applies the server field rules, sets the sub-heading, opens the form on the card number
     * field and hides the progress indicator.
     */
    private void setupUI() {
        // The Runnable is posted to the main looper, so focus reaches the numeric keyboard only
        // after the rest of this method has run and the form is visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                numericKeyboard.requestFocus();
            }
        }, 300);

        action_left.setText(mActivity.getResources().getString(R.string.action_cancel));

        CardFieldsResponse.Field field;
        // Codes are matched case-insensitively and unknown codes are ignored. setFilters replaces
        // any earlier filters, and TextView.setText passes text through them, so a cvv field with
        // max length 4 holding "1234" becomes "1234" again after a fifth key press.
        for (int i = 0; i < fieldArrayList.size(); i++) {
            field = fieldArrayList.get(i);
            if (field.getCode().equalsIgnoreCase("zipcode")) {
                zipCodeContainer.setVisibility(View.VISIBLE);
                zipCodeFieldVisible = true;
                InputFilter[] fArray = {new InputFilter.LengthFilter(field.getFieldTypeInfo().getMaxLength())};
                zipCodeField.setFilters(fArray);
                zipRegx = field.getFieldTypeInfo().getRegex();
            } else if (field.getCode().equalsIgnoreCase("cardnumber")) {
                InputFilter[] fArray = {new InputFilter.LengthFilter(field.getFieldTypeInfo().getMaxLength())};
                cardNumberField.setFilters(fArray);
                cardRegx = field.getFieldTypeInfo().getRegex();
            } else if (field.getCode().equalsIgnoreCase("cvv")) {
                InputFilter[] fArray = {new InputFilter.LengthFilter(field.getFieldTypeInfo().getMaxLength())};
                cvvField.setFilters(fArray);
                cvvRegx = field.getFieldTypeInfo().getRegex();
            } else if (field.getCode().equalsIgnoreCase("name")) {
                InputFilter[] fArray = {new InputFilter.LengthFilter(field.getFieldTypeInfo().getMaxLength())};
                nameOnCardField.setFilters(fArray);
                nameRegx = field.getFieldTypeInfo().getRegex();

            }
        }

        // Without a zip code row the keyboard background uses the fixed
        // keyboard_background_image_height dimension.
        if (!zipCodeFieldVisible) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
            params.height = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);
        }

        // Set only if the package response arrived before the field list did; priceInfo below
        // overrides it.
        if (yuppFlixPackageContent != null) {
            fragment_sub_heading.setText(yuppFlixPackageContent.getPriceInfo());
            fragment_sub_heading.setVisibility(View.VISIBLE);
        }
        if (priceInfo != null) {
            fragment_sub_heading.setText(priceInfo);
            fragment_sub_heading.setVisibility(View.VISIBLE);
        }
        // The name step is skipped at start; the form begins on the card number field.
        nameOnCardIndicator.setVisibility(View.GONE);
        inputFieldHint.setText(getString(R.string.enter_your_card_number));

        // moveFocusTo does not colour all labels the same way for every step, so the colours below
        // set the starting state explicitly.
        moveFocusTo(REQUEST_FOCUS_TO_CARD_NUMBER);
        mCardInfoLayout.setVisibility(View.VISIBLE);
        showProgress(false);
        cardNumberFieldLabel.setTextColor(COLOR_WHITE);
        expirationMonthFieldLabel.setTextColor(COLOR_MANATEE);
        cvvFieldLabel.setTextColor(COLOR_MANATEE);
        zipCodeFieldLabel.setTextColor(COLOR_MANATEE);

    }

    private void setupListener() {
        action_left.setOnClickListener(actionOnClickListener);
        action_right.setOnClickListener(actionOnClickListener);
    }

    /**
     * Drives the field sequence card number, expiration month, expiration year, CVV and, when
     * shown, zip code. The left button steps back one field or leaves from the first field; the
     * right button validates the active field and then either advances or, on the last field,
     * submits. With zip visible, Next on CVV moves to zip and Confirm on zip submits; without zip,
     * Confirm on CVV submits.
     */
    private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action_left:
                    // Card number is the first step, so the left button acts as Cancel and leaves
                    // the screen.
                    if (cardNumberIndicator.getVisibility() == View.VISIBLE) {
                        fragmentHelperActivity.onBackPressed();
                    } else {
                        // Each branch hides the indicator it leaves, because the chain tests
                        // indicators in a fixed order and two visible indicators would route later
                        // presses to the wrong field.
                        if (zipCodeIndicator.getVisibility() == View.VISIBLE) {
                            moveFocusTo(REQUEST_FOCUS_TO_CVV);
                            zipCodeField.setBackgroundResource(R.drawable.text_field_background_normal);
                            zipCodeIndicator.setVisibility(View.INVISIBLE);
                            action_right.setText(getString(R.string.action_next));
                        } else if (cvvIndicator.getVisibility() == View.VISIBLE) {
                            moveFocusTo(REQUEST_FOCUS_TO_EXPIRATION_YEAR);
                            cvvIndicator.setVisibility(View.INVISIBLE);
                            cvvField.setBackgroundResource(R.drawable.text_field_background_normal);
                            action_right.setText(getString(R.string.action_next));
                        } else if (expirationDateIndicator.getVisibility() == View.VISIBLE && !cardExpirationMonthFieldFocused) {
                            moveFocusTo(REQUEST_FOCUS_TO_EXPIRATION_MONTH);
                            expirationYearField.setBackgroundResource(R.drawable.text_field_background_normal);
                        } else if (expirationDateIndicator.getVisibility() == View.VISIBLE && cardExpirationMonthFieldFocused) {
                            moveFocusTo(REQUEST_FOCUS_TO_CARD_NUMBER);
                            expirationDateIndicator.setVisibility(View.INVISIBLE);
                            expirationMonthField.setBackgroundResource(R.drawable.text_field_background_normal);
                        } else {
                            moveFocusTo(REQUEST_FOCUS_TO_NAME_ON_CARD);
                        }

                        // Errors shown for the step just left are cleared so they do not stay on
                        // screen.
                        nameOnCardErrorField.setVisibility(View.GONE);
                        cardNumberErrorField.setVisibility(View.GONE);
                        cardExpirationDateErrorField.setVisibility(View.GONE);
                        cardCVVErrorField.setVisibility(View.GONE);
                        zipCodErrorField.setVisibility(View.GONE);
                    }

                    break;
                case R.id.action_right:
                    // Nothing moves or submits until the active field passes; isValidated has
                    // already shown the error otherwise.
                    if (isValidated()) {

                        // True only on the last step: CVV when there is no zip code row, or zip
                        // code when there is one.
                        if ((cvvIndicator.getVisibility() == View.VISIBLE && zipCodeFieldVisible == false) || (zipCodeFieldVisible == true && zipCodeIndicator.getVisibility() == View.VISIBLE)) {

                            if (navigationFrom.equals(ScreenType.UPDATE_CARD_DETAILS)) {
                                cardUpdate();//API to update card details
                            } else if (navigationFrom.equals(ScreenType.SUBSCRIBE_YUPPFLIX_WITH_CARD)) {
                                submitCardDetailsToBuyYuppFlix();//API for payment
                            } else if (navigationFrom.equals(ScreenType.BUY_WITH_PAYLOAD_CARD)) {
                                buyItemWithPayload();//API for buying with Payload
                            } else {
                                buyMovieWithCard();//API for buying Premier with card
                            }
                        } else if (nameOnCardIndicator.getVisibility() == View.VISIBLE) {
                            moveFocusTo(REQUEST_FOCUS_TO_CARD_NUMBER);
                            nameOnCardIndicator.setVisibility(View.INVISIBLE);
                            action_left.setText(getString(R.string.action_previous));
                            nameOnCardField.setBackgroundResource(R.drawable.text_field_background_normal);
                        } else if (cardNumberIndicator.getVisibility() == View.VISIBLE) {
                            action_left.setText(getString(R.string.action_previous));
                            moveFocusTo(REQUEST_FOCUS_TO_EXPIRATION_MONTH);
                            cardNumberIndicator.setVisibility(View.INVISIBLE);
                            cardNumberField.setBackgroundResource(R.drawable.text_field_background_normal);
                        } else if (expirationDateIndicator.getVisibility() == View.VISIBLE && cardExpirationMonthFieldFocused) {
                            moveFocusTo(REQUEST_FOCUS_TO_EXPIRATION_YEAR);
                            expirationMonthField.setBackgroundResource(R.drawable.text_field_background_normal);
                        } else if (cvvIndicator.getVisibility() == View.VISIBLE && zipCodeFieldVisible == true) {
                            moveFocusTo(REQUEST_FOCUS_TO_ZIPCODE);
                        } else {
                            moveFocusTo(REQUEST_FOCUS_TO_CVV);
                            expirationDateIndicator.setVisibility(View.INVISIBLE);
                            expirationYearField.setBackgroundResource(R.drawable.text_field_background_normal);
                        }
                    }


                    break;
            }
        }
    };

    /**
     * Checks only the active field, found by the first visible indicator in the order name, card
     * number, expiry, CVV, zip. For the month or year only emptiness is checked, since their
     * values come from fixed keys. On success all error labels are hidden. Example: card number
     * "41111" has 5 digits, fails the default 15 to 16 digit regex, and shows the valid card
     * number error.
     */
    private boolean isValidated() {

        if (nameOnCardIndicator.getVisibility() == View.VISIBLE) {
            if (nameOnCardField.getText().length() < 1) {
                nameOnCardField.setBackgroundResource(R.drawable.text_field_background_error);
                nameOnCardErrorField.setText(R.string.please_enter_your_name_on_card);
                nameOnCardErrorField.setVisibility(View.VISIBLE);
                return false;
            } else if (!validateFieldsWithRegx(nameOnCardField.getText().toString(), nameRegx)) {
                nameOnCardField.setBackgroundResource(R.drawable.text_field_background_error);
                nameOnCardErrorField.setText(R.string.please_enter_valid_name);
                nameOnCardErrorField.setVisibility(View.VISIBLE);
                return false;
            }
        } else if (cardNumberIndicator.getVisibility() == View.VISIBLE) {
            if (cardNumberField.getText().length() < 1) {
                cardNumberField.setBackgroundResource(R.drawable.text_field_background_error);
                cardNumberErrorField.setText(R.string.please_enter_your_card_number);
                cardNumberErrorField.setVisibility(View.VISIBLE);
                return false;
            } else if (!validateFieldsWithRegx(cardNumberField.getText().toString(), cardRegx)) {
                cardNumberField.setBackgroundResource(R.drawable.text_field_background_error);
                cardNumberErrorField.setText(R.string.please_enter_valid_card_number);
                cardNumberErrorField.setVisibility(View.VISIBLE);
                return false;
            }

        } else if (expirationDateIndicator.getVisibility() == View.VISIBLE) {
            if (cardExpirationMonthFieldFocused && expirationMonthField.getText().length() < 1) {
                expirationMonthField.setBackgroundResource(R.drawable.text_field_background_error);
                cardExpirationDateErrorField.setText("Please enter your card expiration month");
                cardExpirationDateErrorField.setVisibility(View.VISIBLE);
                return false;
            } else if (!cardExpirationMonthFieldFocused && expirationYearField.getText().length() < 1) {
                expirationYearField.setBackgroundResource(R.drawable.text_field_background_error);
                cardExpirationDateErrorField.setText("Please enter your card expiration year");
                cardExpirationDateErrorField.setVisibility(View.VISIBLE);
                return false;
            }

        } else if (cvvIndicator.getVisibility() == View.VISIBLE) {
            if (cvvField.getText().length() < 1) {
                cvvField.setBackgroundResource(R.drawable.text_field_background_error);
                cardCVVErrorField.setText("Please enter your CVV");
                cardCVVErrorField.setVisibility(View.VISIBLE);
                return false;
            } else if (!validateFieldsWithRegx(cvvField.getText().toString(), cvvRegx)) {
                cvvField.setBackgroundResource(R.drawable.text_field_background_error);
                cardCVVErrorField.setText("Please enter a valid CVV");
                cardCVVErrorField.setVisibility(View.VISIBLE);
                return false;
            }

        } else if (zipCodeFieldVisible && zipCodeIndicator.getVisibility() == View.VISIBLE) {
            if (zipCodeField.getText().length() < 1) {
                zipCodeField.setBackgroundResource(R.drawable.text_field_background_error);
                zipCodErrorField.setText("Please enter your zip code");
                zipCodErrorField.setVisibility(View.VISIBLE);
                return false;
            } else if (!validateFieldsWithRegx(zipCodeField.getText().toString(), zipRegx)) {
                zipCodeField.setBackgroundResource(R.drawable.text_field_background_error);
                zipCodErrorField.setText("Please enter a valid zip code");
                zipCodErrorField.setVisibility(View.VISIBLE);
                return false;
            }
        }

        nameOnCardErrorField.setVisibility(View.GONE);
        cardNumberErrorField.setVisibility(View.GONE);
        cardExpirationDateErrorField.setVisibility(View.GONE);
        cardCVVErrorField.setVisibility(View.GONE);
        zipCodErrorField.setVisibility(View.GONE);

        return true;
    }

    /**
     * Compiles the pattern on each call; matches() requires the whole input to fit, so "A B"
     * passes the default name pattern and "A-B" does not.
     */
    private boolean validateFieldsWithRegx(String inputStr, String regx) {
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

    /**
     * Disables the right button so a second press cannot submit again; only the failure paths
     * re-enable it. Analytics uses whichever of the package or movie details has arrived.
     */
    private void buyMovieWithCard() {
        showProgress(mActivity.getResources().getString(R.string.card_inline_status), true);
        action_right.setClickable(false);
        YuppLog.e("TAG", "buyMovieWithCard" + yuppFlixPackageContent + "requestedMovieDetailResponse" + requestedMovieDetailResponse);
        if (yuppFlixPackageContent != null) {
            CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(source, movieId, packType, yuppFlixPackageContent.getCurrency(), yuppFlixPackageContent.getProRatedPrice() + "", Constants.MOVIE_PACK_PURCHASE, Constants.CARD_TRANSACTION);
        } else if (requestedMovieDetailResponse != null) {
            CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(source, movieId, requestedMovieDetailResponse.getMovieDetails().getName(), requestedMovieDetailResponse.getPurchaseInfo().getCurrency(), requestedMovieDetailResponse.getPurchaseInfo().getPrice() + "", Constants.PREMIER_PURCHASE, Constants.CARD_TRANSACTION);

        }

        // The month tag holds the month key's text and the year tag the last two characters of the
        // year label; both are set in onKeyClick.
        String expiryDate = (String) expirationMonthField.getTag() + (String) expirationYearField.getTag();
        // A fixed default postal value is sent when the zip code row is hidden.
        String zipCod = "500089";

        if (zipCodeFieldVisible) {
            zipCod = zipCodeField.getText().toString();
        }
        YuppTVSDK.getInstance().getPaymentManager().buyPremierMovieWithCard(nameOnCardField.getText().toString(), cardNumberField.getText().toString(), expiryDate, cvvField.getText().toString(), zipCod, movieId, new PaymentManager.PaymentCallback<PaymentResponse>() {
            @Override
            public void onSuccess(PaymentResponse paymentResponse) {
                // The button stays disabled while getTransactionStatus polls.
                transactionId = paymentResponse.getTranscationId();
                getTransactionStatus();
            }

            // The failure dialog gets no listener, so the screen stays open for another attempt
            // with the button enabled again.
            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                showProgress(false);
                action_right.setClickable(true);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("dialog_key_message", error.getMessage());
                PaymentCleverTapEventDialog(hashMap, null);
            }
        });
    }


    /**
     * Same sequence as buyMovieWithCard, but calls the package purchase API and sends an empty zip
     * code when the zip row is hidden.
     */
    private void submitCardDetailsToBuyYuppFlix() {
        showProgress(mActivity.getResources().getString(R.string.card_inline_status), true);
        action_right.setClickable(false);
        YuppLog.e("TAG", "submitCardDetailsToBuyYuppFlix" + yuppFlixPackageContent + "prememuim" + requestedMovieDetailResponse);
        if (yuppFlixPackageContent != null) {
            CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(source, movieId, yuppFlixPackageContent.getName(), yuppFlixPackageContent.getCurrency(), yuppFlixPackageContent.getProRatedPrice() + "", Constants.MOVIE_PACK_PURCHASE, Constants.CARD_TRANSACTION);
        } else if (requestedMovieDetailResponse != null) {
            CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(source, movieId, requestedMovieDetailResponse.getMovieDetails().getName(), requestedMovieDetailResponse.getPurchaseInfo().getCurrency(), requestedMovieDetailResponse.getPurchaseInfo().getPrice() + "", Constants.PREMIER_PURCHASE, Constants.CARD_TRANSACTION);

        }

        String expiryDate = (String) expirationMonthField.getTag() + (String) expirationYearField.getTag();
        String zipCod = "";

        if (zipCodeFieldVisible) {
            zipCod = zipCodeField.getText().toString();
        }
        YuppTVSDK.getInstance().getPaymentManager().buyYuppFlixPackageWithCard(nameOnCardField.getText().toString(), cardNumberField.getText().toString(), expiryDate, cvvField.getText().toString(), zipCod, movieId, new PaymentManager.PaymentCallback<PaymentResponse>() {
            @Override
            public void onSuccess(PaymentResponse paymentResponse) {
                transactionId = paymentResponse.getTranscationId();
                getTransactionStatus();
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                showProgress(false);
                action_right.setClickable(true);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("dialog_key_message", error.getMessage());
                PaymentCleverTapEventDialog(hashMap, null);
            }
        });
    }

    /**
     * Sends the card number as a long, CVV, expiry and zip code but no name; the zip code is null
     * when the row is hidden. Long.parseLong needs digits only, and the default card regex limits
     * input to 16 digits, which fit in a long.
     */
    private void cardUpdate() {
        showProgress(mActivity.getResources().getString(R.string.card_inline_status), true);
        action_right.setClickable(false);
        String expiryDate = (String) expirationMonthField.getTag() + (String) expirationYearField.getTag();
        String zipCod = null;
        if (zipCodeFieldVisible) {
            zipCod = zipCodeField.getText().toString();
        }

        YuppTVSDK.getInstance().getUserManager().updateCardDetails(Long.parseLong(cardNumberField.getText().toString()), cvvField.getText().toString(), expiryDate, zipCod, new UserManager.UserCallback<UpdateCardResponse>() {
            @Override
            public void onSuccess(UpdateCardResponse updateCardResponse) {
                transactionId = updateCardResponse.getTranscationId();
                getTransactionStatus();
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                showProgress(false);
                action_right.setClickable(true);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("dialog_key_message", error.getMessage());
                PaymentCleverTapEventDialog(hashMap, null);
            }
        });
    }
    /**
     * Fills the pack analytics fields from mObject and sends the proceed event. If mObject is
     * neither type, the fields keep their earlier values (null at first) and the event is still
     * sent.
     */
    private void updateData(){

        YuppLog.e(TAG,"Update Data :: " + mObject);

        if (mObject != null) {
            if (mObject instanceof RoadBlockResponse) {
                RoadBlockResponse responseObj = (RoadBlockResponse) mObject;
                packID = responseObj.getId() + "";
                packName = responseObj.getTitle();
                currency = responseObj.getPurchaseInfo().getDetails().getCurrency();
                packPrice = responseObj.getPurchaseInfo().getDetails().getPackgePrice() + "";

            } else if (mObject instanceof Package) {
                Package responseObj = (Package) mObject;
                packID = responseObj.getId() + "";
                packName = responseObj.getTitle();
                currency = responseObj.getCurrency();
                packPrice = responseObj.getPrice() + "";
            }

            CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(source, packID, packName, currency, packPrice + "", Constants.CHANNEL_PACK_PURCHASE, Constants.CARD_TRANSACTION);
        }

    }

    /**
     * Sends name, card number, expiry, CVV and the payload, with no zip code. The proceed
     * analytics falls back to updateData when neither detail response is present.
     */
    private void buyItemWithPayload() {
        if (sourceScreen != null) {
            AnalyticsUtils.getInstance().trackLocalyticsEvent(sourceScreen, AnalyticsUtils.EVENT_PAYMENT, 0, null, null, null, sourceScreen.getValue());
        }
        showProgress(mActivity.getResources().getString(R.string.card_inline_status), true);
        action_right.setClickable(false);
        YuppLog.e("TAG", "buyItemWithPayload" + yuppFlixPackageContent + "88888" + requestedMovieDetailResponse);

        if (yuppFlixPackageContent != null) {
            CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(source, movieId, yuppFlixPackageContent.getName(), yuppFlixPackageContent.getCurrency(), yuppFlixPackageContent.getProRatedPrice() + "", Constants.CHANNEL_PACK_PURCHASE, Constants.CARD_TRANSACTION);
        } else if (requestedMovieDetailResponse != null) {
            CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(source, movieId, requestedMovieDetailResponse.getMovieDetails().getName(), requestedMovieDetailResponse.getPurchaseInfo().getCurrency(), requestedMovieDetailResponse.getPurchaseInfo().getPrice() + "", Constants.PREMIER_PURCHASE, Constants.CARD_TRANSACTION);

        } else {

         updateData();
        }

        String expiryDate = (String) expirationMonthField.getTag() + (String) expirationYearField.getTag();

        YuppTVSDK.getInstance().getPaymentManager().buyItemWithCardPayload(nameOnCardField.getText().toString(), cardNumberField.getText().toString(), expiryDate, cvvField.getText().toString(), payload, new PaymentManager.PaymentCallback<PaymentResponse>() {
            @Override
            public void onSuccess(PaymentResponse paymentResponse) {
                transactionId = paymentResponse.getTranscationId();
                getTransactionStatus();
                YuppLog.e(TAG, "CardPurchage");

            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                showProgress(false);
                action_right.setClickable(true);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("dialog_key_message", error.getMessage());
                PaymentCleverTapEventDialog(hashMap, null);
            }
        });
    }

    /**
     * Called with null after a completed transaction, so the status is PAYMENT_SUCCESS; a
     * non-empty message would mark it PAYMENT_FAILED. It uses the same fallback order as the
     * proceed events: package details, then movie details, then mObject, which is logged with the
     * reference transaction type.
     */
    private void paymentSuccessEvent(String failureMessage) {

        String status = (failureMessage != null && !failureMessage.isEmpty()) ? Constants.PAYMENT_FAILED : Constants.PAYMENT_SUCCESS;
        YuppLog.e("TAG", "paymentSuccessEvent" + yuppFlixPackageContent + "+++++" + requestedMovieDetailResponse);
        if (yuppFlixPackageContent != null) {
            CTAnalyticsUtils.getInstance().trackPaymentEvent(source, movieId + "", yuppFlixPackageContent.getName(), yuppFlixPackageContent.getCurrency(), yuppFlixPackageContent.getProRatedPrice() + "", Constants.MOVIE_PACK_PURCHASE, Constants.CARD_TRANSACTION, status, null);
        } else if (requestedMovieDetailResponse != null) {
            CTAnalyticsUtils.getInstance().trackPaymentEvent(source, movieId + "", requestedMovieDetailResponse.getMovieDetails().getName(), requestedMovieDetailResponse.getPurchaseInfo().getCurrency(), requestedMovieDetailResponse.getPurchaseInfo().getPrice() + "", Constants.PREMIER_PURCHASE, Constants.CARD_TRANSACTION, status, null);

        } else {
            YuppLog.e(TAG, "OBJECT :: " + mObject);

            if (mObject != null) {
                if (mObject instanceof RoadBlockResponse) {
                    RoadBlockResponse responseObj = (RoadBlockResponse) mObject;
                    packID = responseObj.getId() + "";
                    packName = responseObj.getTitle();
                    currency = responseObj.getPurchaseInfo().getDetails().getCurrency();
                    packPrice = responseObj.getPurchaseInfo().getDetails().getPackgePrice() + "";

                } else if (mObject instanceof Package) {
                    Package responseObj = (Package) mObject;
                    packID = responseObj.getId() + "";
                    packName = responseObj.getTitle();
                    currency = responseObj.getCurrency();
                    packPrice = responseObj.getPrice() + "";
                }

                CTAnalyticsUtils.getInstance().trackPaymentEvent(source, packID + "", packName, currency, packPrice + "", Constants.CHANNEL_PACK_PURCHASE, Constants.REFERNCE_TRANSACTION, status, null);
            }

        }
    }

    /**
     * Shows the failure popup first, then records a payment event. The status is PAYMENT_FAILED
     * when the map holds a non-empty message and PAYMENT_SUCCESS otherwise. The first two branches
     * read the message from hashMap directly, so callers must pass a non-null map, which every
     * call here does.
     */
    private void PaymentCleverTapEventDialog(HashMap<String, String> hashMap, DialogListener dialogListener) {
        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, hashMap, dialogListener);
        String status = (hashMap != null && hashMap.get("dialog_key_message") != null && !hashMap.get("dialog_key_message").isEmpty()) ? Constants.PAYMENT_FAILED : Constants.PAYMENT_SUCCESS;
        YuppLog.e("TAG", "PaymentCleverTapEventDialog" + yuppFlixPackageContent + "*****" + requestedMovieDetailResponse);
        if (yuppFlixPackageContent != null) {
            CTAnalyticsUtils.getInstance().trackPaymentEvent(source, movieId + "", yuppFlixPackageContent.getName(), yuppFlixPackageContent.getCurrency(), yuppFlixPackageContent.getProRatedPrice() + "", Constants.MOVIE_PACK_PURCHASE, Constants.CARD_TRANSACTION, status, hashMap.get("dialog_key_message"));
        } else if (requestedMovieDetailResponse != null) {
            CTAnalyticsUtils.getInstance().trackPaymentEvent(source, movieId + "", requestedMovieDetailResponse.getMovieDetails().getName(), requestedMovieDetailResponse.getPurchaseInfo().getCurrency(), requestedMovieDetailResponse.getPurchaseInfo().getPrice() + "", Constants.PREMIER_PURCHASE, Constants.CARD_TRANSACTION, status, hashMap.get("dialog_key_message"));

        } else {
            YuppLog.e(TAG, "OBJECT :: " + mObject);

            if (mObject != null) {
                if (mObject instanceof RoadBlockResponse) {
                    RoadBlockResponse responseObj = (RoadBlockResponse) mObject;
                    packID = responseObj.getId() + "";
                    packName = responseObj.getTitle();
                    currency = responseObj.getPurchaseInfo().getDetails().getCurrency();
                    packPrice = responseObj.getPurchaseInfo().getDetails().getPackgePrice() + "";

                } else if (mObject instanceof Package) {
                    Package responseObj = (Package) mObject;
                    packID = responseObj.getId() + "";
                    packName = responseObj.getTitle();
                    currency = responseObj.getCurrency();
                    packPrice = responseObj.getPrice() + "";
                }

                // Sends null instead of an empty string as the error text.
                String error = (hashMap != null && hashMap.get("dialog_key_message") != null && !hashMap.get("dialog_key_message").isEmpty()) ? hashMap.get("dialog_key_message") : null;
                CTAnalyticsUtils.getInstance().trackPaymentEvent(source, packID + "", packName, currency, packPrice + "", Constants.CHANNEL_PACK_PURCHASE, Constants.REFERNCE_TRANSACTION, status, error);
            }

        }
    }

    /**
     * Starts a sixty-second timeout and posts the first poll at once. Status 2 reposts the poll
     * after ten seconds, 1 ends in success and 0 ends in failure; any other status stops polling
     * and leaves the timer to run out. With status 2 every time, polls run at 0, 10, 20 and so on
     * seconds until the timer fires at 60 s and shows the timeout dialog.
     */
    private void getTransactionStatus() {

        // A local timer that the poll callbacks capture so that a final status can cancel it.
        CountDownTimer mTransactionTimmer = new CountDownTimer((60000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                YuppLog.e(TAG, "#transactionTimer::" + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Stops the poll chain before showing the timeout.
                transactionHandler.removeCallbacks(transactionStatusRunnable);

                // The user result is not read; both branches show the same timeout dialog, whose
                // listener closes the screen with RESULT_CANCELED.
                YuppTVSDK.getInstance().getUserManager().getUserInfo(new UserManager.UserCallback<User>() {
                    @Override
                    public void onSuccess(User user) {
                        if (isAdded()) {
                            showProgress(false);
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("dialog_key_message", getString(R.string.error_payment_time_out));
                            PaymentCleverTapEventDialog(hashMap, mDialogListener);
                        }
                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        if (isAdded()) {
                            showProgress(false);
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("dialog_key_message", getString(R.string.error_payment_time_out));
                            PaymentCleverTapEventDialog(hashMap, mDialogListener);
                        }
                    }
                });
            }
        };
        mTransactionTimmer.start();
        transactionStatusRunnable = new Runnable() {
            @Override
            public void run() {
                YuppTVSDK.getInstance().getPaymentManager().getTransactionStatus(transactionId, new PaymentManager.PaymentCallback<TransactionResponse>() {
                    @Override
                    public void onSuccess(TransactionResponse transactionResponse) {
                        mTransactionResponse = transactionResponse;
                        // Removing callbacks before posting keeps at most one pending poll in the
                        // handler.
                        if (mTransactionResponse.getStatus() == 2) {//inProgress
                            transactionHandler.removeCallbacks(transactionStatusRunnable);
                            transactionHandler.postDelayed(transactionStatusRunnable, 10000);
                        } else if (mTransactionResponse.getStatus() == 1) {//completed
                            // Cancelling the timer keeps the timeout dialog from appearing after a
                            // success.
                            mTransactionTimmer.cancel();
                            transactionHandler.removeCallbacks(transactionStatusRunnable);

                            // The success popup appears whether or not the user refresh succeeds,
                            // but the success analytics event is sent only when it does.
                            YuppTVSDK.getInstance().getUserManager().getUserInfo(new UserManager.UserCallback<User>() {
                                @Override
                                public void onSuccess(User user) {
                                    showProgress(false);
                                    transactionSuccessPopUp(transactionResponse.getMessage());
                                    paymentSuccessEvent(null);

                                }

                                @Override
                                public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                                    showProgress(false);
                                    transactionSuccessPopUp(transactionResponse.getMessage());
                                }
                            });
                        } else if (mTransactionResponse.getStatus() == 0) {//failed
                            // A failed transaction re-enables the button; the dialog listener
                            // closes the screen when its button is pressed.
                            mTransactionTimmer.cancel();
                            action_right.setClickable(true);
                            transactionHandler.removeCallbacks(transactionStatusRunnable);
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("dialog_key_message", transactionResponse.getMessage());
                            PaymentCleverTapEventDialog(hashMap, mDialogListener);
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        YuppLog.e("transaction API ", "error failure : " + error.getMessage());
                        showProgress(false);
                        mTransactionTimmer.cancel();
                        transactionHandler.removeCallbacks(transactionStatusRunnable);
                        action_right.setClickable(true);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("dialog_key_message", error.getMessage());
                        PaymentCleverTapEventDialog(hashMap, null);

                    }
                });

            }
        };
        // The first poll runs on the handler's next turn with no delay.
        transactionHandler.post(transactionStatusRunnable);
    }

    /**
     * The payload flow shows a package activation dialog with the title and an optional validity
     * range; other flows show the response message as the heading, plus a sub-heading in the movie
     * flow. Each button press or dismissal finishes the activity with RESULT_OK.
     */
    private void transactionSuccessPopUp(String message) {
        showProgress(false);
        HashMap<String, String> hashMap = new HashMap<>();

        if (navigationFrom.equals(ScreenType.BUY_WITH_PAYLOAD_CARD)) {

            // A date formatting failure is caught, so the dialog still appears with just the
            // heading.
            try {
                hashMap.put("dialog_key_payment_heading", packageTitle);

                // packageEffectiveDate is 0 when the argument was absent, which leaves out the
                // validity line.
                if (packageEffectiveDate > 0) {
                    hashMap.put("dialog_key_message", "Validity from " + DateUtils.getFullDate(mTransactionResponse.getStartTime()) + " to " + DateUtils.getFullDate(packageEffectiveDate));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_PACKAGE_ACTIVATION_SUCCESS, hashMap, new DialogListener() {
                @Override
                public void onButtonClicked(Button clickedButton) {
                    if (sourceScreen != null) {
                        AnalyticsUtils.getInstance().trackLocalyticsEvent(sourceScreen, AnalyticsUtils.EVENT_PAYMENT, 0, null, null, null, sourceScreen.getValue());
                    }
                    // The reload flag is written before the activity finishes so that it is set by
                    // the time the activity closes.
                    PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_reload_data", true);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }

                @Override
                public void onDismiss() {
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                }
            });
        } else {
            hashMap.put("dialog_key_payment_heading", message);
            if (navigationFrom.equals(ScreenType.BUY_MOVIE_WITH_CARD)) {
                hashMap.put("dialog_key_payment_sub_heading", getString(R.string.once_you_start_watching_complete_in_06_hours_in_the_same_device));
            }

            NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_PAYMENT_SUCCESS, hashMap, new DialogListener() {
                @Override
                public void onButtonClicked(Button clickedButton) {
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                }

                @Override
                public void onDismiss() {
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                }
            });
        }
    }

    /**
     * Used for final failures and timeouts: the button closes the screen with RESULT_CANCELED,
     * while dismissing does nothing and leaves the form open.
     */
    DialogListener mDialogListener = new DialogListener() {
        @Override
        public void onButtonClicked(Button clickedButton) {
            mActivity.setResult(Activity.RESULT_CANCELED);
            mActivity.finish();
        }

        @Override
        public void onDismiss() {

        }
    };

    /**
     * Makes a field active by showing its indicator, giving it the focused background, swapping in
     * its keyboard and hint, and colouring its label white. Only the name and zip code cases hide
     * a previous indicator; the other cases rely on their callers. The month and year cases both
     * highlight the expiration month label, which labels the pair.
     */
    private void moveFocusTo(int fieldNo) {
        switch (fieldNo) {

            case REQUEST_FOCUS_TO_NAME_ON_CARD:
                cardNumberIndicator.setVisibility(View.INVISIBLE);
                cardNumberField.setBackgroundResource(R.drawable.text_field_background_normal);
                nameOnCardIndicator.setVisibility(View.VISIBLE);
                nameOnCardField.setBackgroundResource(R.drawable.text_field_background_focused);
                // A View can have only one parent, and the same keyboard RecyclerViews are reused,
                // so the current keyboard is detached before another is added.
                keyboardView.removeAllViews();
                keyboardView.addView(qwertyKeyboard);
                action_left.setText(getString(R.string.action_cancel));
                action_right.requestFocus();
                action_left.setFocusable(false);
                inputFieldHint.setText(getString(R.string.enter_your_name_as_on_your_card));
                nameOnCardFieldLabel.setTextColor(COLOR_WHITE);
                cardNumberFieldLabel.setTextColor(COLOR_MANATEE);
                expirationMonthFieldLabel.setTextColor(COLOR_MANATEE);
                cvvFieldLabel.setTextColor(COLOR_MANATEE);
                zipCodeFieldLabel.setTextColor(COLOR_MANATEE);

                break;
            case REQUEST_FOCUS_TO_CARD_NUMBER:
                cardNumberIndicator.setVisibility(View.VISIBLE);
                cardNumberField.setBackgroundResource(R.drawable.text_field_background_focused);
                inputFieldHint.setText(getString(R.string.enter_your_card_number));
                keyboardView.removeAllViews();
                keyboardView.addView(numericKeyboard);
                action_left.setText(getString(R.string.action_cancel));
                // Only the name case makes the left button non-focusable; this case makes it
                // focusable again.
                action_left.setFocusable(true);
                nameOnCardFieldLabel.setTextColor(COLOR_MANATEE);
                cardNumberFieldLabel.setTextColor(COLOR_WHITE);
                expirationMonthFieldLabel.setTextColor(COLOR_MANATEE);
                cvvFieldLabel.setTextColor(COLOR_MANATEE);
                zipCodeFieldLabel.setTextColor(COLOR_MANATEE);

                break;
            case REQUEST_FOCUS_TO_EXPIRATION_MONTH:
                expirationDateIndicator.setVisibility(View.VISIBLE);
                expirationMonthField.setBackgroundResource(R.drawable.text_field_background_focused);
                keyboardView.removeAllViews();
                keyboardView.addView(monthKeyboard);
                inputFieldHint.setText(getString(R.string.enter_your_card_expiration_month));
                cardExpirationMonthFieldFocused = true;
                nameOnCardFieldLabel.setTextColor(COLOR_MANATEE);
                cardNumberFieldLabel.setTextColor(COLOR_MANATEE);
                expirationMonthFieldLabel.setTextColor(COLOR_WHITE);
                cvvFieldLabel.setTextColor(COLOR_MANATEE);
                zipCodeFieldLabel.setTextColor(COLOR_MANATEE);

                break;
            case REQUEST_FOCUS_TO_EXPIRATION_YEAR:
                expirationDateIndicator.setVisibility(View.VISIBLE);
                expirationYearField.setBackgroundResource(R.drawable.text_field_background_focused);
                keyboardView.removeAllViews();
                keyboardView.addView(yearKeyboard);
                inputFieldHint.setText(getString(R.string.enter_your_card_expiration_year));
                cardExpirationMonthFieldFocused = false;
                nameOnCardFieldLabel.setTextColor(COLOR_MANATEE);
                cardNumberFieldLabel.setTextColor(COLOR_MANATEE);
                expirationMonthFieldLabel.setTextColor(COLOR_WHITE);
                cvvFieldLabel.setTextColor(COLOR_MANATEE);
                zipCodeFieldLabel.setTextColor(COLOR_MANATEE);

                break;
            case REQUEST_FOCUS_TO_CVV:
                cvvIndicator.setVisibility(View.VISIBLE);
                cvvField.setBackgroundResource(R.drawable.text_field_background_focused);
                keyboardView.removeAllViews();
                keyboardView.addView(numericKeyboard);
                inputFieldHint.setText(getString(R.string.enter_your_card_cvv));
                // Confirm replaces Next only when CVV is the last step.
                if (!zipCodeFieldVisible) {
                    action_right.setText(getString(R.string.confirm));
                }
                nameOnCardFieldLabel.setTextColor(COLOR_MANATEE);
                cardNumberFieldLabel.setTextColor(COLOR_MANATEE);
                expirationMonthFieldLabel.setTextColor(COLOR_MANATEE);
                cvvFieldLabel.setTextColor(COLOR_WHITE);
                zipCodeFieldLabel.setTextColor(COLOR_MANATEE);

                break;
            case REQUEST_FOCUS_TO_ZIPCODE:
                cvvIndicator.setVisibility(View.INVISIBLE);
                cvvField.setBackgroundResource(R.drawable.text_field_background_normal);
                keyboardView.removeAllViews();
                keyboardView.addView(qwertyKeyboard);
                zipCodeField.setBackgroundResource(R.drawable.text_field_background_focused);
                zipCodeIndicator.setVisibility(View.VISIBLE);
                action_right.setText(getString(R.string.confirm));
                inputFieldHint.setText(getString(R.string.enter_your_zip_code));
                nameOnCardFieldLabel.setTextColor(COLOR_MANATEE);
                cardNumberFieldLabel.setTextColor(COLOR_MANATEE);
                expirationMonthFieldLabel.setTextColor(COLOR_MANATEE);
                cvvFieldLabel.setTextColor(COLOR_MANATEE);
                zipCodeFieldLabel.setTextColor(COLOR_WHITE);
                break;
        }
    }

    /**
     * Routes each key to the active field using the same indicator order as isValidated. The
     * special character key and shift do nothing, space is accepted only by the name and zip code
     * fields, delete removes one character, and any other key appends its label.
     */
    @Override
    public void onKeyClick(Keyboard.Key key) {
        switch (key.codes[0]) {
            case KeyboardHelper.KEY_CODE_SPECIAL_CHARACTER:
                break;
            case Keyboard.KEYCODE_DELETE:
                if (nameOnCardIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(nameOnCardField);
                } else if (cardNumberIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(cardNumberField);
                } else if (expirationDateIndicator.getVisibility() == View.VISIBLE) {
                    if (cardExpirationMonthFieldFocused) {
                        deleteCharacter(expirationMonthField);
                    } else {
                        deleteCharacter(expirationYearField);
                    }
                } else if (cvvIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(cvvField);
                } else if (zipCodeIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(zipCodeField);
                }
                break;
            case Keyboard.KEYCODE_SHIFT:
                break;
            case KeyboardHelper.KEY_CODE_SPACE:
                if (nameOnCardIndicator.getVisibility() == View.VISIBLE) {
                    setText(nameOnCardField, " ");
                } else if (zipCodeIndicator.getVisibility() == View.VISIBLE) {
                    setText(zipCodeField, " ");
                }
                break;
            default:
                if (nameOnCardIndicator.getVisibility() == View.VISIBLE) {
                    setText(nameOnCardField, key.label);
                } else if (cardNumberIndicator.getVisibility() == View.VISIBLE) {
                    setText(cardNumberField, key.label);
                } else if (expirationDateIndicator.getVisibility() == View.VISIBLE) {
                    if (cardExpirationMonthFieldFocused) {
                        // Month and year hold one key's value at a time, so the field is cleared
                        // before the label is appended, and the tag keeps the value that the
                        // submit calls send.
                        expirationMonthField.setText("");
                        setText(expirationMonthField, key.label);
                        expirationMonthField.setTag(key.text);
                    } else {
                        expirationYearField.setText("");
                        setText(expirationYearField, key.label);
                        // Keeps the last two characters of the year label, so a four-character
                        // label keeps indexes 2 and 3; subSequence throws if a label has fewer
                        // than two characters.
                        expirationYearField.setTag(key.label.subSequence((key.label.length() - 2), key.label.length()));

                    }
                } else if (cvvIndicator.getVisibility() == View.VISIBLE) {
                    setText(cvvField, key.label);
                } else if (zipCodeIndicator.getVisibility() == View.VISIBLE) {
                    setText(zipCodeField, key.label);
                }
                break;
        }
    }

    /**
     * Rebuilds the text and calls setText so that any length filter applies; with max length 3,
     * "123" plus "4" stays "123".
     */
    private void setText(TextView view, CharSequence str) {
        String text = view.getText().toString();
        text = text + str;
        view.setText(text);
    }

    /**
     * Does nothing on an empty field, so pressing delete repeatedly is harmless.
     */
    private void deleteCharacter(TextView textView) {
        String value = textView.getText().toString();
        if (value.length() > 0) {
            textView.setText(value.substring(0, value.length() - 1));
        }
    }
}
