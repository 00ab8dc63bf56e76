/*
 * Lists the add-on packages a signed-in user can buy on a TV screen and carries one purchase
 * through to a confirmed result. With no logged user, a sign-in/sign-up panel replaces the list,
 * and the list is requested once a login comes back through onActivityResult. requestPackageList
 * fills packageList, which PackageAdapter shows as one row per package followed by a footer row. A
 * row click stores the chosen package in fields, fetches its transaction details and asks for
 * confirmation. It then either sends the user to card entry or buys with the payload and polls the
 * transaction status until success, failure or a 60-second timeout. These steps pass data only
 * through shared fields such as mPackage, packageTitle, transactionPayload, priceInfo and
 * clickedPackageIndex, so they must run in that order.
 */
package com.evberen.tvapp.ui.fragment.packages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evberen.firetv.R;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.fragment.BaseFragment;
import com.evberen.tvapp.ui.fragment.common.CustomDialogFragment;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.CustomItemDecoration;
import com.evberen.tvapp.util.DateUtils;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.managers.payment.PaymentManager;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.packages.AddOnsPackageResponse;
import com.evberen.yupptvsdk.model.packages.Package;
import com.evberen.yupptvsdk.model.packages.PackageTransactionDetails;
import com.evberen.yupptvsdk.model.payment.PaymentResponse;
import com.evberen.yupptvsdk.model.payment.TransactionResponse;
import com.evberen.yupptvsdk.model.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackagesFragment extends BaseFragment {

    /**
     * Log tag for every YuppLog call here, including those in the adapter and view holders.
     */
    private static final String TAG = "PackagesFragment";

    /**
     * Set in onAttach and used to inflate rows, read colors and drawables, load images and reach
     * preferences, so no row can be built before the fragment is attached.
     */
    private Context mContext;
    /**
     * Progress dialog created once buyItemWithPayload succeeds; the timeout, terminal-status and
     * failure paths of getTransactionStatus dismiss it.
     */
    private CustomDialogFragment dialogFragment;

    private AppCompatTextView mPackagesHeading;
    private AppCompatTextView mPackagesSubHeading;
    private RecyclerView mPackagesRecyclerView;

    /**
     * Backs the adapter: row positions index straight into it, and the footer sits at index
     * size(). requestPackageList only appends to it and reloadPage only clears it.
     */
    private final List<Package> packageList = new ArrayList<>();
    /**
     * Package picked by the last row click; later read by proceedPackagePurchase,
     * setCleverTapPaymentEvent and the card-entry navigation.
     */
    private Package mPackage;
    private PackagesFragment.PackageAdapter mPackageAdapter;
    private PackageTransactionDetails mPackageTransactionDetails;

    /**
     * Row and footer colors read once in onAttach; itemFooterDefaultColor is the footer's
     * background when it lacks focus.
     */
    private int itemDefaultColor;
    private int itemFocusedColor;
    private int itemFooterDefaultColor;
    /**
     * Adapter position of the last clicked row, checked against the list bounds on click and
     * reused in the success dialog to look up the title and end date.
     */
    private int clickedPackageIndex;

    /**
     * Runs the status-polling runnable; holding the runnable in a field lets every stop path
     * remove it again.
     */
    private Handler transactionStatusHandler = new Handler();
    private Runnable transactionStatusRunnable;

    /**
     * Captured on row click; packageEffectiveData holds the package's getOrderEffectiveTo value
     * and is handed to the card-entry screen.
     */
    private String packageTitle;
    private long packageEffectiveData;
    /**
     * priceInfo and transactionPayload are filled only when the user confirms the purchase dialog.
     * The two label strings are resolved in onCreateView so button tags can be compared with them.
     */
    private String priceInfo, transactionPayload, proceedMobileNumber, updateMobileNumber;
    /**
     * Reset on every onActivityResult and set to a sign-in or sign-up event only when that login
     * succeeded; it travels with the buy analytics event and stays empty otherwise.
     */
    private String signInSignUpEvent = "";
    /**
     * Filled from the arguments in onAttach. It keeps "" when there are no arguments, because the
     * lookup then throws and is swallowed. An arguments bundle without the key gives null.
     */
    private String screenSource = "";
    /**
     * Scratch bundle for analytics events, replaced with a fresh one before each event is tracked.
     */
    private Bundle mbundle;
    /**
     * Routes by the clicked button's String tag. A tag equal to the update label opens the
     * update-mobile screen, and any other tag opens mobile verification. Either way an
     * OTP-verification event is then tracked with the screen source.
     */
    private DialogListener mobileVerificationDialogListener = new DialogListener() {
        @Override
        public void onButtonClicked(Button button) {
            String action = (String) button.getTag();
            if (action.equalsIgnoreCase(updateMobileNumber)) {
                NavigationUtils.navigateToUpdateMobile(getActivity(), ScreenType.UPDATE_MOBILE, screenSource);
            } else {
                NavigationUtils.navigateToUpdateMobile(getActivity(), ScreenType.MOBILE_VERIFY, screenSource);
            }
            mbundle = new Bundle();
            mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource);
            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION, mbundle);
        }

        @Override
        public void onDismiss() {

        }
    };

    /**
     * Handles the two pre-login buttons. Each branch tracks two analytics events and then
     * navigates with the packages screen source. Clicks from any other view id do nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.action_sign_in) {
                mbundle=new Bundle();
                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, AnalyticsUtils.SCREEN_SOURCE_PACKAGES);
                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK,mbundle);
                AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SIGNIN, AnalyticsUtils.SCREEN_SOURCE_PACKAGES, 0, null, null, null, AnalyticsUtils.SCREEN_SOURCE_PACKAGES);
                NavigationUtils.navigateToSignIn(getActivity(), ScreenType.SIGNIN_FROM_PACKAGES.getValue(), AnalyticsUtils.SCREEN_SOURCE_PACKAGES);
            } else if (view.getId() == R.id.action_sign_up) {
                mbundle=new Bundle();
                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, AnalyticsUtils.SCREEN_SOURCE_PACKAGES);
                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_CLICK,mbundle);
                AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SIGNUP, AnalyticsUtils.SCREEN_SOURCE_PACKAGES, 0, null, null, null, AnalyticsUtils.SCREEN_SOURCE_PACKAGES);
                NavigationUtils.navigateToSignUp(getActivity(), ScreenType.SIGNUP_FROM_PACKAGES.getValue(), AnalyticsUtils.SCREEN_SOURCE_PACKAGES);
            }
        }
    };

    /**
     * Two alternative panels. Every visibility switch in this class shows one and hides the other.
     */
    private FrameLayout preLogInLayout;
    private RelativeLayout packagesLayout;
    private AppCompatButton actionSignIn, actionSignUp;

    /**
     * Header views shown or hidden by updateHeadingVisibility as focus moves through the rows.
     */
    private AppCompatTextView mScreenTitle;
    private RelativeLayout mHeaderLayout;

    /**
     * Colors and context are cached here, before onCreateView, because the adapter and its view
     * holders read them while building rows.
     */
    @Override
    public void onAttach(Context context) {
        YuppLog.d(TAG, "#onAttach");
        super.onAttach(context);
        mContext = context;
        itemFocusedColor = getResources().getColor(R.color.us_medium_jungle_green7);
        itemDefaultColor = getResources().getColor(R.color.us_transparent);
        itemFooterDefaultColor = getResources().getColor(R.color.us_dark_jungle_green5);
        try {
            // A missing arguments bundle throws here and the exception is swallowed, leaving
            // screenSource as "".
            screenSource = getArguments().getString(Constants.KEY_SOURCE);
        }catch (Exception e){}
    }

    /**
     * Builds the list and its adapter, then shows either the package panel or the pre-login panel
     * depending on whether a user is logged in.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YuppLog.d(TAG, "#onCreateView");
// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.us_fragment_packages, container, false);
        initBasicViews(view);

        preLogInLayout = view.findViewById(R.id.pre_login_layout);
        packagesLayout = view.findViewById(R.id.packages_layout);
        mScreenTitle = view.findViewById(R.id.screenTitle);
        mHeaderLayout = view.findViewById(R.id.header_layout);

        mPackagesHeading = view.findViewById(R.id.packages_heading);
        mPackagesSubHeading = view.findViewById(R.id.packages_sub_heading);
        mPackagesRecyclerView = view.findViewById(R.id.packages_recycler_view);

        mPackagesRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mPackagesRecyclerView.setHasFixedSize(true);

        // The RecyclerView itself refuses focus so D-pad focus lands on the rows, which make
        // themselves focusable.
        mPackagesRecyclerView.setFocusable(false);
        mPackagesRecyclerView.setFocusableInTouchMode(false);

        mPackagesRecyclerView.addItemDecoration(new CustomItemDecoration(mContext, R.drawable.us_package_list_divider));

        mPackageAdapter = new PackagesFragment.PackageAdapter();
        mPackagesRecyclerView.setAdapter(mPackageAdapter);

        // Pre-login buttons are looked up and wired only in the no-user branch, so actionSignIn
        // and actionSignUp stay null when a user is already logged in.
        if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
            packagesLayout.setVisibility(View.VISIBLE);
            preLogInLayout.setVisibility(View.GONE);
        } else {
            preLogInLayout.setVisibility(View.VISIBLE);
            packagesLayout.setVisibility(View.GONE);

            actionSignIn = preLogInLayout.findViewById(R.id.action_sign_in);
            actionSignUp = preLogInLayout.findViewById(R.id.action_sign_up);

            // A linked but not logged-in user gets the sign-up option hidden and a different
            // prompt.
            if(YuppTVSDK.getInstance().getPreferenceManager().getLinkedUser() != null) {
                preLogInLayout.findViewById(R.id.sign_up_container).setVisibility(View.GONE);
                ((TextView)preLogInLayout.findViewById(R.id.pre_login_message)).setText(getString(R.string.pre_log_in_message_linked_user));
            } else {
                ((TextView)preLogInLayout.findViewById(R.id.pre_login_message)).setText(getString(R.string.pre_log_in_message));
            }
            // Puts initial remote focus on sign-in.
            actionSignIn.requestFocus();
            actionSignIn.setOnClickListener(onClickListener);
            actionSignUp.setOnClickListener(onClickListener);
        }

        // Resolved here so dialog button tags can be compared with them.
        updateMobileNumber = getString(R.string.action_update);
        proceedMobileNumber = getString(R.string.action_proceed);

        return view;
    }

    /**
     * Repeats the panel choice and starts the first package request only for a logged user.
     * Without one, the list waits until a successful login returns through onActivityResult.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        YuppLog.d(TAG, "#onCreateView");
        super.onActivityCreated(savedInstanceState);

        if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
            requestPackageList();
            packagesLayout.setVisibility(View.VISIBLE);
            preLogInLayout.setVisibility(View.GONE);
        } else {
            packagesLayout.setVisibility(View.GONE);
            preLogInLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For sign-in or sign-up results, checks whether a user is now logged in. If so, it records
     * which flow it was, sets the reload preference and requests the list; otherwise the pre-login
     * panel stays. For the card-details result, RESULT_OK closes the activity with RESULT_OK, and
     * any other result reloads the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YuppLog.d(TAG, "#onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared first so an earlier login is not reported with a later purchase.
        signInSignUpEvent = "";
        switch (requestCode) {
            case Constants.REQUEST_CODE_SIGN_IN:
            case Constants.REQUEST_CODE_SIGN_UP:
                try {
                    if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                        if (requestCode == Constants.REQUEST_CODE_SIGN_IN) {
                            signInSignUpEvent = AnalyticsUtils.EVENT_SIGN_IN;
                        } else {
                            signInSignUpEvent = AnalyticsUtils.EVENT_SIGNUP;
                        }
                        // Sets the shared "pref_key_reload_data" flag before the list is fetched.
                        PreferenceUtils.instance(mContext).setBooleanPreference("pref_key_reload_data", true);
                        requestPackageList();
                        packagesLayout.setVisibility(View.VISIBLE);
                        preLogInLayout.setVisibility(View.GONE);
                    } else {
                        packagesLayout.setVisibility(View.GONE);
                        preLogInLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorView(true);
                }
                break;

            // The reload flag is set whatever the card screen returned.
            case Constants.REQUEST_CODE_CARD_DETAILS:
                PreferenceUtils.instance(mContext).setBooleanPreference("pref_key_reload_data", true);
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    // reloadPage clears the list first, so fresh results are not appended after
                    // the old ones.
                    reloadPage();
                }
                break;
        }
    }

    /**
     * Only logs; nothing is refreshed on resume.
     */
    @Override
    public void onResume() {
        YuppLog.d(TAG, "#onResume");
        super.onResume();
    }

    /**
     * Shows one row per package plus one trailing footer row. For example, 3 packages give 4
     * items: positions 0 to 2 are packages and position 3 is the footer.
     */
    private class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int ITEM_PACKAGE = 0;
        private final int ITEM_FOOTER = 1;

        /**
         * Any view type other than ITEM_PACKAGE gets the footer layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            YuppLog.e(TAG, "#onCreateViewHolder#viewType :: " + viewType);
            if (viewType == ITEM_PACKAGE) {
                return new PackageItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.us_item_package_info, parent, false));
            } else {
                return new FooterItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.us_item_package_footer, parent, false));
            }
        }

        /**
         * Only package rows carry data. The position is stored as the buy button's tag, and the
         * row click reads it back.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof PackageItemViewHolder) {
                PackageItemViewHolder itemHolder = (PackageItemViewHolder) holder;
                YuppLog.e(TAG, "#onBindViewHolder#PackageItemViewHolder");
                Package packageItem = packageList.get(position);
                itemHolder.mPackageTitle.setText(packageItem.getTitle());
                itemHolder.mPackageSubTitle.setText(packageItem.getDescription());
                itemHolder.mPackagePrice.setText(packageItem.getPriceMessage());
                itemHolder.mPackagePriceSubTitle.setText(packageItem.getVatMessage());
                Glide.with(mContext).load(packageItem.getImageUrl()).crossFade().into(itemHolder.mPackageImage);
                itemHolder.mActionBuy.setTag(position);
            } else {
                YuppLog.e(TAG, "#onBindViewHolder#FooterItemViewHolder");
            }
        }

        /**
         * Always one more than the list size, so an empty list still shows the footer row alone.
         */
        @Override
        public int getItemCount() {
            YuppLog.e(TAG, "#getItemCount :: " + packageList.size());
            return packageList.size()+1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position equal to the list size is the footer. With 3 packages, position 3 returns
            // ITEM_FOOTER and positions 0 to 2 return ITEM_PACKAGE.
            YuppLog.e(TAG, "#getItemViewType#position :: " + position + " #packageList.size() :: " + packageList.size());
            if (position == packageList.size()) {
                return ITEM_FOOTER;
            } else {
                return ITEM_PACKAGE;
            }
        }

        /**
         * Holds one package row's views, swaps its colors on focus and starts the purchase on
         * click.
         */
        class PackageItemViewHolder extends RecyclerView.ViewHolder {
            private AppCompatImageView mPackageImage;
            private AppCompatTextView mPackageTitle;
            private AppCompatTextView mPackageSubTitle;
            private AppCompatTextView mPackagePrice;
            private AppCompatTextView mPackagePriceSubTitle;
            private AppCompatButton mActionBuy;

            /**
             * Focused and default button looks, loaded once per view holder from mContext.
             */
            private Drawable actionFocusedBG = mContext.getResources().getDrawable(R.drawable.us_bg_tv_action_button_focused);
            private Drawable actionDefaultBG = mContext.getResources().getDrawable(R.drawable.us_bg_default_action_package);

            private int actionTextFocus = mContext.getResources().getColor(R.color.us_white);
            private int actionTextDefault = mContext.getResources().getColor(R.color.us_safety_orange);

            PackageItemViewHolder(View itemView) {
                super(itemView);

                mPackageImage = itemView.findViewById(R.id.package_image);

                mPackageTitle = itemView.findViewById(R.id.packages_title);
                mPackageSubTitle = itemView.findViewById(R.id.packages_sub_title);
                mPackagePrice = itemView.findViewById(R.id.packages_price);
                mPackagePriceSubTitle = itemView.findViewById(R.id.packages_price_sub_title);
                mActionBuy = itemView.findViewById(R.id.action_buy);

                // The row itself takes D-pad focus; the buy button only changes its look.
                itemView.setFocusable(true);
                itemView.setFocusableInTouchMode(true);

                itemView.setBackgroundColor(itemDefaultColor);
                mActionBuy.setTextColor(actionTextDefault);

                // Each focus change first updates the header using the adapter position, then
                // swaps the row background and the buy button's background and text color.
                itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        YuppLog.e(TAG, "#getLayoutPosition() :: " + getLayoutPosition());
                        updateHeadingVisibility(getAdapterPosition());
                        if (hasFocus) {
                            itemView.setBackgroundColor(itemFocusedColor);
                            mActionBuy.setBackground(actionFocusedBG);
                            mActionBuy.setTextColor(actionTextFocus);
                        } else {
                            itemView.setBackgroundColor(itemDefaultColor);
                            mActionBuy.setBackground(actionDefaultBG);
                            mActionBuy.setTextColor(actionTextDefault);
                        }
                    }
                });

                // The bound position comes from the buy button tag. The bounds check skips clicks
                // whose position no longer fits packageList, for example after reloadPage cleared
                // it.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YuppLog.e(TAG, "#onClick :: " + mActionBuy.getTag());
                        if (mActionBuy.getTag() != null) {
                            try {
                                // A non-Integer tag throws ClassCastException here, which the
                                // catch below absorbs.
                                clickedPackageIndex = (int) mActionBuy.getTag();
                                if (clickedPackageIndex >= 0 && clickedPackageIndex < packageList.size()) {

                                    // These fields must be set before
                                    // getPackageTransactionDetails, whose dialog and later steps
                                    // read them.
                                    mPackage = packageList.get(clickedPackageIndex);
                                    packageTitle = mPackage.getTitle();
                                    packageEffectiveData = mPackage.getOrderEffectiveTo();
                                    AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.Packages, AnalyticsUtils.EVENT_BUY, 0, null, signInSignUpEvent, packageTitle, AnalyticsUtils.SCREEN_SOURCE_PACKAGES);
                                    getPackageTransactionDetails(packageList.get(clickedPackageIndex).getPayload());
                                    CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(screenSource,"" + packageList.get(clickedPackageIndex).getId(), packageTitle, mPackage.getCurrency(), "" + mPackage.getPrice(),Constants.CHANNEL_PACK_PURCHASE, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        /**
         * The footer takes focus too, so D-pad navigation can reach the end of the list. It
         * toggles between the focused color and the footer default color.
         */
        class FooterItemViewHolder extends RecyclerView.ViewHolder {
            FooterItemViewHolder(final View itemView) {
                super(itemView);
                itemView.setFocusable(true);
                itemView.setFocusableInTouchMode(true);
                itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            itemView.setBackgroundColor(itemFocusedColor);
                        } else {
                            itemView.setBackgroundColor(itemFooterDefaultColor);
                        }
                    }
                });
            }
        }
    }

    /**
     * Position 0, or RecyclerView.NO_POSITION (-1), shows the title and header. A later position
     * hides them whenever the adapter reports any items. For example, focusing position 2 hides
     * both, and moving back to position 0 shows them again.
     */
    private void updateHeadingVisibility(int position) {
        YuppLog.e(TAG, "#updateHeadingVisibility#position :: " + position);
        if (mScreenTitle != null) {
            mScreenTitle.setVisibility(position > 0 ? (mPackageAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE) : View.VISIBLE);
        }
        if (mHeaderLayout != null) {
            mHeaderLayout.setVisibility(position > 0 ? (mPackageAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE) : View.VISIBLE);
        }
    }

    /**
     * Clears the list and refreshes the adapter before re-requesting, so the new results replace
     * the old ones rather than joining them.
     */
    private void reloadPage() {
        YuppLog.d(TAG, "#reloadPage");
        PreferenceUtils.instance(mContext).setBooleanPreference("pref_key_reload_data", true);
        packageList.clear();
        mPackageAdapter.notifyDataSetChanged();

        requestPackageList();
    }

    /**
     * Starts the progress display and fetches packages from one of two catalog calls through a
     * shared callback. Results are applied only while the fragment is still added. A null or empty
     * response only hides the progress and leaves the list as it was.
     */
    private void requestPackageList() {
        showProgress(true);
        MediaCatalogManager.MediaCatalogCallback<AddOnsPackageResponse> callback = new MediaCatalogManager.MediaCatalogCallback<AddOnsPackageResponse>() {
            @Override
            public void onSuccess(AddOnsPackageResponse response) {
                if (isAdded()) {

                    if (response != null && response.getPackageList() != null && response.getPackageList().size() > 0) {
                        // Appends to whatever the list already holds.
                        packageList.addAll(response.getPackageList());
                        mPackageAdapter.notifyDataSetChanged();
                        // Focus is requested on a later message instead of inline, so the adapter
                        // change is processed before the list tries to take focus.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                mPackagesRecyclerView.requestFocus();
                            }
                        });
                        showProgress(false);
                    } else {
                        showProgress(false);
                    }
                }
            }

            @Override
            public void onFailure(Error error) {
                if (isAdded()) {
                    showProgress(false);
                }
            }
        };
        // A retail box's page shows the packages of the language chosen (loadRetailPackageDetailsFragment).
        if (ScreenType.RETAIL_PACKAGE_DETAILS.getValue().equals(getArguments() != null ? getArguments().getString(Constants.SCREEN_TYPE) : null)) {
            // The retail call is keyed by the KEY_ID argument; every other screen type uses the
            // general add-ons list.
            YuppTVSDK.getInstance().getMediaManager().getRetailPackageDetails(getArguments().getString(Constants.KEY_ID), callback);
        } else {
            YuppTVSDK.getInstance().getMediaManager().getPackageAddonsList(callback);
        }
    }

    /**
     * Fetches transaction details for the clicked package's payload. On success it shows a
     * confirmation dialog whose confirm button hands off to proceedPackagePurchase. Null details
     * give a generic error popup. A failed call shows the error message. Neither error path
     * reloads the list.
     */
    private void getPackageTransactionDetails(String payload) {
        showProgress(true);
        YuppTVSDK.getInstance().getPaymentManager().getPackageTransactionDetails(payload, new PaymentManager.PaymentCallback<PackageTransactionDetails>() {
            @Override
            public void onSuccess(PackageTransactionDetails packageTransactionDetails) {
                if (isAdded()) {
                    mPackageTransactionDetails = packageTransactionDetails;
                    showProgress(false);
                    if (packageTransactionDetails != null) {
                        Map<String, String> messages = new HashMap<>();
                        messages.put("dialog_key_payment_heading", "Purchase confirmation");
                        messages.put("dialog_key_message", packageTransactionDetails.getMessage());
                        messages.put("dialog_key_action_label", getString(R.string.action_confirm));
                        messages.put("dialog_key_set_cancelable", "true");

                        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_ITEM_PAYMENT_MESSAGE, messages, new DialogListener() {
                            @Override
                            public void onButtonClicked(Button button) {
                                // Only a button tagged with the confirm label proceeds; other
                                // buttons just close the dialog.
                                String action = button.getTag().toString();
                                if (action.equalsIgnoreCase(getString(R.string.action_confirm))) {
                                    AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.Packages, AnalyticsUtils.EVENT_CONFIRM, 0, null, null, packageTitle, AnalyticsUtils.SCREEN_SOURCE_PACKAGES);
                                    // These two fields feed the buy call and the card-entry
                                    // navigation in proceedPackagePurchase.
                                    transactionPayload = packageTransactionDetails.getPayLoad();
                                    priceInfo = packageTransactionDetails.getMessage();
                                    proceedPackagePurchase();
                                }
                            }

                            @Override
                            public void onDismiss() {
                            }
                        });
                    } else {
                        errorPopUp(getString(R.string.error_fragment_message), false);
                    }
                }
            }

            @Override
            public void onFailure(Error error) {
                if (isAdded()) {
                    errorPopUp(error.getMessage(), false);
                    showProgress(false);
                }
            }
        });
    }

    /**
     * Does nothing without a logged user. A card status of 0 shows a popup that leads to card
     * entry. Any other status tracks a proceed event and buys directly with the stored payload.
     */
    private void proceedPackagePurchase() {
        User loggedUser = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
        if (loggedUser != null) {
            if (loggedUser.getCardStatus() == 0) {
                Map<String, String> messages = new HashMap<>();
                messages.put("dialog_key_message", getString(R.string.before_subscribe_add_credit_card));
                messages.put("dialog_key_action_label", getString(R.string.action_proceed));
                messages.put("dialog_key_set_cancelable", "true");

                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, messages, new DialogListener() {
                    @Override
                    public void onButtonClicked(Button button) {
                        // Card entry receives every purchase field captured so far, so they must
                        // already be set by the row click and the confirm step.
                        NavigationUtils.navigateToBuyItemWithCard(getActivity(), transactionPayload, priceInfo, packageTitle, packageEffectiveData, ScreenType.Packages.getValue(), mPackage);
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
            } else {
                //Clever Tap Payment Event
                if(mPackage!=null)
                    CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(screenSource,"" + mPackage.getId(), mPackage.getTitle(), mPackage.getCurrency(), "" + mPackage.getPrice(),Constants.CHANNEL_PACK_PURCHASE, Constants.REFERNCE_TRANSACTION);
                // On success this shows the processing dialog and starts polling the transaction
                // status. On failure it shows the error as a toast and hides the progress. Both
                // callbacks stop early if the fragment is no longer added.
                YuppTVSDK.getInstance().getPaymentManager().buyItemWithPayload(transactionPayload, new PaymentManager.PaymentCallback<PaymentResponse>() {
                    @Override
                    public void onSuccess(PaymentResponse paymentResponse) {
                        YuppLog.d(TAG, "#PaymentResponse#onSuccess :: " + paymentResponse.getTranscationId());
                        if (!isAdded()) {
                            return;
                        }
                        showProgress(true);
                        Map<String, String> messages = new HashMap<>();
                        messages.put("dialog_key_message", getString(R.string.your_transaction_is_being_processed));
                        // Kept in a field so the polling, timeout and failure paths can dismiss
                        // it.
                        dialogFragment = NavigationUtils.createDialog(getActivity(), DialogType.DIALOG_PROGRESS_MESSAGE, messages, null);
                        getTransactionStatus(paymentResponse);
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        showProgress(false);
                    }
                });
            }
        }
    }

    /**
     * Records the payment outcome for mPackage. A non-null, non-empty statusMessage is recorded as
     * a failure, and null or empty as a success. Nothing is recorded when no package is selected.
     */
    private void setCleverTapPaymentEvent(String statusMessage){
        //Clever Tap Payment Event
        if (mPackage != null) {
            String status;
            if (statusMessage != null && !statusMessage.isEmpty()){
                status = Constants.PAYMENT_FAILED;
            }
            else {
                status = Constants.PAYMENT_SUCCESS;
            }
            CTAnalyticsUtils.getInstance().trackPaymentEvent(screenSource,"" + mPackage.getId(), mPackage.getTitle(), mPackage.getCurrency(), "" + mPackage.getPrice(), Constants.CHANNEL_PACK_PURCHASE, Constants.REFERNCE_TRANSACTION,status,statusMessage);
        }
    }

    /**
     * Races a 60-second timer against status polling. Each poll that reports pending (status 2)
     * re-posts itself 10 seconds after its response arrives. With quick responses, checks go out
     * near 0, 10, 20, 30, 40 and 50 seconds before the timer fires.
     */
    private void getTransactionStatus(final PaymentResponse paymentResponse) {
        showProgress(false);
        // 60000 ms total with 1000 ms ticks; onTick is empty, so only onFinish matters.
        final CountDownTimer transactionTimer = new CountDownTimer(60000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Timeout path: removes any queued poll, closes the processing dialog and shows a
                // time-out popup that reloads the list when its button is pressed.
                if (isAdded()) {
                    transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                    dialogFragment.dismiss();
                    errorPopUp(getString(R.string.error_payment_time_out), true);
                }
            }
        };
        transactionTimer.start();

        transactionStatusRunnable = new Runnable() {
            @Override
            public void run() {
                // Uses the transaction id returned by the buy call.
                YuppTVSDK.getInstance().getPaymentManager().getTransactionStatus(paymentResponse.getTranscationId(), new PaymentManager.PaymentCallback<TransactionResponse>() {
                    @Override
                    public void onSuccess(TransactionResponse transactionResponse) {
                        if (isAdded()) {
                            // Status values other than 0, 1 and 2 match no case. The runnable is
                            // then not re-posted, so polling stops and the timer eventually runs
                            // onFinish.
                            switch (transactionResponse.getStatus()) {
                                // Status 0 stops the timer and polling, closes the processing
                                // dialog, records the outcome with the response message, and
                                // offers retrying with another card.
                                case 0:
                                    transactionTimer.cancel();
                                    transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                                    dialogFragment.dismiss();
                                    setCleverTapPaymentEvent(transactionResponse.getMessage());
                                    Map<String, String> messages = new HashMap<>();
                                    messages.put("dialog_key_message", getString(R.string.try_with_another_card));
                                    messages.put("dialog_key_action_label", getString(R.string.action_proceed));
                                    messages.put("dialog_key_set_cancelable", "true");
                                    NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, messages, new DialogListener() {
                                        @Override
                                        public void onButtonClicked(Button button) {
                                            // Sets the reload flag before leaving for card entry.
                                            PreferenceUtils.instance(mContext).setBooleanPreference("pref_key_reload_data", true);
                                            NavigationUtils.navigateToBuyItemWithCard(getActivity(), transactionPayload, priceInfo, packageTitle, packageEffectiveData, ScreenType.Packages.getValue(), mPackage);
                                        }

                                        @Override
                                        public void onDismiss() {
                                        }
                                    });
                                    break;

                                // Status 1 stops the timer and polling, then shows a success
                                // dialog with the clicked package's title and a validity range.
                                // The range runs from the transaction start time to the package's
                                // order-effective date. Any exception while building the text
                                // leaves the map only partly filled, and the dialog is shown
                                // anyway.
                                case 1:
                                    transactionTimer.cancel();
                                    transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                                    dialogFragment.dismiss();
                                    Map<String, String> messagesSuccess = new HashMap<>();
                                    try {
                                        messagesSuccess.put("dialog_key_payment_heading", packageList.get(clickedPackageIndex).getTitle());
                                        messagesSuccess.put("dialog_key_message", "Validity from " + DateUtils.getFullDate(transactionResponse.getStartTime()) + " to " + DateUtils.getFullDate(packageList.get(clickedPackageIndex).getOrderEffectiveTo()));
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_PACKAGE_ACTIVATION_SUCCESS, messagesSuccess, new DialogListener() {
                                        @Override
                                        public void onButtonClicked(Button button) {
                                            AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.Packages, AnalyticsUtils.EVENT_START_WATCHING, 0, null, null, packageTitle, AnalyticsUtils.SCREEN_SOURCE_PACKAGES);
                                            PreferenceUtils.instance(mContext).setBooleanPreference("pref_key_reload_data", true);
                                            // Ends the activity with RESULT_OK once the user
                                            // presses the success dialog button.
                                            getActivity().setResult(Activity.RESULT_OK);
                                            getActivity().finish();
                                        }

                                        @Override
                                        public void onDismiss() {
                                        }
                                    });

                                    // Null marks this as a success for setCleverTapPaymentEvent.
                                    setCleverTapPaymentEvent(null);

                                    break;

                                case 2:
                                    // Still pending: poll again later
                                    transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                                    // 10000 ms between the end of one pending check and the next
                                    // request. Removing first keeps at most one poll queued.
                                    transactionStatusHandler.postDelayed(transactionStatusRunnable, 10000);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        // A failed status call cancels the timer, closes the processing dialog,
                        // shows the error with refresh enabled and records a failure with the
                        // error message.
                        if (isAdded()) {
                            YuppLog.e("transaction API ", "error failure : " + error.getMessage());
                            transactionTimer.cancel();
                            dialogFragment.dismiss();
                            errorPopUp(error.getMessage(), true);
                            setCleverTapPaymentEvent(error.getMessage());
                        }
                    }
                });
            }
        };

        // The first status check is posted right away; later ones are spaced by the pending
        // branch.
        transactionStatusHandler.post(transactionStatusRunnable);
    }

    /**
     * Hides the progress and shows a failure popup. Any button press reloads the list only when
     * shouldRefresh is true. Payment-status and timeout errors pass true, while errors from the
     * transaction-details step pass false.
     */
    private void errorPopUp(String message, final boolean shouldRefresh) {
        showProgress(false);
        Map<String, String> messages = new HashMap<>();
        messages.put("dialog_key_message", message);
        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, messages, new DialogListener() {
            @Override
            public void onButtonClicked(Button button) {
                if (shouldRefresh) {
                    reloadPage();
                }
            }

            @Override
            public void onDismiss() {

            }
        });
    }
}
