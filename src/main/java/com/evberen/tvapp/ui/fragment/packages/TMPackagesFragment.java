/*
 * Shows a signed-in user the list of packages and lets them buy one; a guest sees a
 * sign-in/sign-up prompt instead. The list is fetched from the SDK media manager into packageList,
 * and PackageAdapter renders it with one extra footer row. The fetch runs again on resume, after
 * sign-in or sign-up results, and on reloads. Clicking a package the user has not subscribed to
 * places an order, and when the reply's ID is "1" the OTP verification screen opens in the hosting
 * FragmentHelperActivity. A card-based path confirms transaction details, charges the stored
 * payload and polls transaction status every ten seconds under a sixty-second timer.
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evberen.firetv.R;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.activity.FragmentHelperActivity;
import com.evberen.tvapp.ui.fragment.BaseFragment;
import com.evberen.tvapp.ui.fragment.common.CustomDialogFragment;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.util.AnalyticsUtils;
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
import com.evberen.yupptvsdk.model.TMPackage;
import com.evberen.yupptvsdk.model.TMPackageOrderResponse;
import com.evberen.yupptvsdk.model.packages.PackageTransactionDetails;
import com.evberen.yupptvsdk.model.payment.PaymentResponse;
import com.evberen.yupptvsdk.model.payment.TransactionResponse;
import com.evberen.yupptvsdk.model.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Packages Fragment
 * To show packages list
 */
public class TMPackagesFragment extends BaseFragment {
	private static final String TAG = "TMPackagesFragment";

	private RecyclerView mPackagesRecyclerView;
	private PackageAdapter mPackageAdapter;
	/**
	 * Backing data for the adapter. It is final and is cleared and refilled in place, so the
	 * adapter always reads the same list. Adapter positions 0 to size-1 map to its entries, and
	 * position size is the footer.
	 */
	private final List<TMPackage> packageList = new ArrayList<>();
	private Context mContext;
	private AppCompatTextView mPackagesHeading;
	private AppCompatTextView mPackagesSubHeading;
	private RelativeLayout mHeaderLayout;
	private AppCompatTextView mScreenTitle;

	/**
	 * Name of the package being bought. It is set when an order succeeds and is sent with
	 * analytics events and to the card-entry screen.
	 */
	private String packageTitle;
	private long packageEffectiveData;
	/**
	 * Payload and price message from the transaction details. They are stored just before
	 * proceedPackagePurchase runs, which reads them for the charge or the card screen.
	 */
	private String transactionPayload;
	private String priceInfo;
	/**
	 * Progress dialog shown while payment status is polled. It is dismissed by the timeout or by a
	 * final status of 1 or 0.
	 */
	private CustomDialogFragment dialogFragment;
	/**
	 * The runnable is kept in a field so every removeCallbacks call can cancel a pending poll. The
	 * no-argument Handler is bound to the looper of the thread that constructs the fragment.
	 */
	private Runnable transactionStatusRunnable;
	private Handler transactionStatusHandler = new Handler();
	/**
	 * Reset to "" on every activity result. It is set to the sign-in or sign-up event only when
	 * the user returns logged in, and is then sent with the buy analytics event.
	 */
	private String signInSignUpEvent = "";
	/**
	 * Row background colours. They are read once in onAttach and used by both view holder types in
	 * their focus listeners.
	 */
	private int itemFocusedColor;
	private int itemDefaultColor;
	private int itemFooterDefaultColor;
	/**
	 * If getArguments() is null, the exception is swallowed and "" stays. If the key is absent,
	 * getString returns null.
	 */
	private String screenSource = "";
	private RelativeLayout packagesLayout;
	private FrameLayout preLogInLayout;
	private AppCompatButton actionSignIn;
	private AppCompatButton actionSignUp;
	/**
	 * Button labels filled in onCreateView and compared with dialog button tags.
	 */
	private String proceedMobileNumber;
	private String updateMobileNumber;
	/**
	 * Adapter position of the last clicked package, read back from the buy button's tag. It is
	 * used later to title the activation dialog.
	 */
	private int clickedPackageIndex;

	/**
	 * Routes a mobile dialog button: a tag equal to the update label (ignoring case) goes to the
	 * update-mobile screen, and any other tag goes to mobile verification.
	 */
	private DialogListener mobileVerificationDialogListener = new DialogListener() {
		@Override
		public void onButtonClicked(Button button) {
			if (((String) button.getTag()).equalsIgnoreCase(updateMobileNumber)) {
				NavigationUtils.navigateToUpdateMobile(getActivity(), ScreenType.UPDATE_MOBILE, screenSource);
			} else {
				NavigationUtils.navigateToUpdateMobile(getActivity(), ScreenType.MOBILE_VERIFY, screenSource);
			}
		}

		@Override
		public void onDismiss() {
		}
	};

	@Override
	public void onAttach(Context context) {
		YuppLog.d(TAG, "#onAttach");
		super.onAttach(context);
		mContext = context;
		// Colours are cached here so view holders do not query resources on every focus change.
		itemFocusedColor = getResources().getColor(R.color.us_medium_jungle_green7);
		itemDefaultColor = getResources().getColor(R.color.us_transparent);
		itemFooterDefaultColor = getResources().getColor(R.color.us_dark_jungle_green5);
		// Guards against a fragment created without an arguments bundle.
		try {
			screenSource = getArguments().getString(Constants.KEY_SOURCE);
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		YuppLog.d(TAG, "#onCreateView");
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.us_fragment_packages, container, false);
		initBasicViews(view);
		preLogInLayout = view.findViewById(R.id.pre_login_layout);
		packagesLayout = view.findViewById(R.id.packages_layout);

		mScreenTitle = view.findViewById(R.id.screenTitle);
		mHeaderLayout = view.findViewById(R.id.header_layout);
		// The header starts hidden; updateHeadingVisibility can show it again.
		mHeaderLayout.setVisibility(View.GONE);

		mPackagesHeading = view.findViewById(R.id.packages_heading);
		mPackagesSubHeading = view.findViewById(R.id.packages_sub_heading);
		mPackagesRecyclerView = view.findViewById(R.id.packages_recycler_view);
		mPackagesRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
		// RecyclerView skips re-measuring itself when adapter contents change.
		mPackagesRecyclerView.setHasFixedSize(true);
		/* The list itself does not take focus; its items do */
		mPackagesRecyclerView.setFocusable(false);
		mPackagesRecyclerView.setFocusableInTouchMode(false);

		/* Custom decorator to set divider between items */
		mPackagesRecyclerView.addItemDecoration(new CustomItemDecoration(mContext, R.drawable.us_package_list_divider));

		// The adapter is attached before any data arrives, so at first it reports one item: the
		// footer.
		mPackageAdapter = new PackageAdapter();
		mPackagesRecyclerView.setAdapter(mPackageAdapter);

		/* Prelogin Layout */
		if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
			packagesLayout.setVisibility(View.VISIBLE);
			preLogInLayout.setVisibility(View.GONE);
		} else {
			preLogInLayout.setVisibility(View.VISIBLE);
			packagesLayout.setVisibility(View.GONE);
			actionSignIn = preLogInLayout.findViewById(R.id.action_sign_in);
			actionSignUp = preLogInLayout.findViewById(R.id.action_sign_up);
			// A linked user gets no sign-up option and a different prompt message.
			if (YuppTVSDK.getInstance().getPreferenceManager().getLinkedUser() != null) {
				preLogInLayout.findViewById(R.id.sign_up_container).setVisibility(View.GONE);
				TextView preLoginMessageTV = preLogInLayout.findViewById(R.id.pre_login_message);
				preLoginMessageTV.setText(getString(R.string.pre_log_in_message_linked_user));
			} else {
				TextView preLoginMessageTV = preLogInLayout.findViewById(R.id.pre_login_message);
				preLoginMessageTV.setText(getString(R.string.pre_log_in_message));
			}
			// Gives the sign-in button initial focus for remote navigation. The buttons are looked
			// up and wired only in the guest branch.
			actionSignIn.requestFocus();
			actionSignIn.setOnClickListener(onClickListener);
			actionSignUp.setOnClickListener(onClickListener);
		}
		// Labels are read here, once the fragment has resources, for comparison in
		// mobileVerificationDialogListener.
		updateMobileNumber = getString(R.string.action_update);
		proceedMobileNumber = getString(R.string.action_proceed);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		YuppLog.d(TAG, "#onCreateView");
		super.onActivityCreated(savedInstanceState);
		// A logged-in user gets the list requested here, and onResume, which runs afterwards,
		// requests it again.
		if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
			requestPackageList();
			packagesLayout.setVisibility(View.VISIBLE);
			preLogInLayout.setVisibility(View.GONE);
		} else {
			packagesLayout.setVisibility(View.GONE);
			preLogInLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		YuppLog.e(TAG, "#onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared first so a stale event from an earlier result is never reported.
		signInSignUpEvent = "";
		// For sign-in and sign-up results, the outcome is judged by whether a logged user now
		// exists, not by resultCode.
		if (requestCode == Constants.REQUEST_CODE_SIGN_IN || requestCode == Constants.REQUEST_CODE_SIGN_UP) {
			try {
				if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
					if (requestCode == Constants.REQUEST_CODE_SIGN_IN) {
						signInSignUpEvent = AnalyticsUtils.EVENT_SIGN_IN;
					} else {
						signInSignUpEvent = AnalyticsUtils.EVENT_SIGNUP;
					}
					// Sets the reload flag before refreshing the list and switching to the
					// packages layout.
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
		} else if (requestCode == Constants.REQUEST_CODE_CARD_DETAILS) {
			PreferenceUtils.instance(mContext).setBooleanPreference("pref_key_reload_data", true);
			if (resultCode == Activity.RESULT_OK) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			} else {
				reloadPage();
			}
		}
	}

	@Override
	public void onResume() {
		YuppLog.e(TAG, "#onResume");
		super.onResume();
		try {
			// Runs on every resume, so returning from any other screen rebuilds the list. Failures
			// fall back to the error view.
			if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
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
	}

	/**
	 * Shows the title and header only at position 0 or below, or when the adapter has no items.
	 * For example, position 3 in a three-package list hides both.
	 */
	private void updateHeadingVisibility(int position) {
		YuppLog.e(TAG, "#updateHeadingVisibility#position :: " + position);
		if (mScreenTitle != null) {
			mScreenTitle.setVisibility((position <= 0 || mPackageAdapter.getItemCount() == 0) ? View.VISIBLE : View.GONE);
		}
		if (mHeaderLayout != null) {
			mHeaderLayout.setVisibility((position <= 0 || mPackageAdapter.getItemCount() == 0) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Handles both pre-login buttons. Each logs an analytics event and then navigates; only the
	 * sign-in route receives screenSource.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.action_sign_in) {
				// Localytics Logged event
				AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SIGNIN, AnalyticsUtils.SCREEN_SOURCE_PACKAGES, 0,
						null, null, null,
						AnalyticsUtils.SCREEN_SOURCE_PACKAGES);
				NavigationUtils.navigateToSignIn(getActivity(), ScreenType.SIGNIN_FROM_PACKAGES.getValue(), screenSource);
			} else if (view.getId() == R.id.action_sign_up) {
				// Localytics Logged event
				AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SIGNUP, AnalyticsUtils.SCREEN_SOURCE_PACKAGES, 0,
						null, null, null,
						AnalyticsUtils.SCREEN_SOURCE_PACKAGES);
				NavigationUtils.navigateToSignUp(getActivity(), ScreenType.SIGNUP_FROM_PACKAGES.getValue());
			}
		}
	};

	/**
	 * Reloads the page
	 */
	private void reloadPage() {
		YuppLog.d(TAG, "#reloadPage");
		PreferenceUtils.instance(mContext).setBooleanPreference("pref_key_reload_data", true);
		packageList.clear();
		mPackageAdapter.notifyDataSetChanged();
		requestPackageList();
	}

	/**
	 * Requests packages list
	 */
	private void requestPackageList() {
		// Shows progress and fetches packages. isAdded() guards every callback so a detached
		// fragment is not touched.
		showProgress(true);
		YuppTVSDK.getInstance().getMediaManager().getTMPackages(new MediaCatalogManager.MediaCatalogCallback<List<TMPackage>>() {
			@Override
			public void onSuccess(List<TMPackage> packages) {
				if (isAdded()) {
					// A null or empty list is treated like a failure and shows the error view
					// instead of an empty list.
					if (packages != null && packages.size() > 0) {
						packageList.clear();
						packageList.addAll(packages);

						mPackageAdapter.notifyDataSetChanged();
						// Focus is requested on the next message-loop pass, after the adapter
						// change is processed. The list itself is not focusable, so focus goes to
						// one of its items.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								/* Focus on first element of the list after completing the page load */
								mPackagesRecyclerView.requestFocus();
							}
						});
						showProgress(false);
					} else {
						showProgress(false);
						showErrorView(true);
					}
				}
			}

			@Override
			public void onFailure(Error error) {
				if (isAdded()) {
					showProgress(false);
					showErrorView(true);
				}
			}
		});
	}

	/**
	 * Get package transaction details
	 *
	 * @param packageId package id
	 */
	private void getPackageTransactionDetails(String packageId) {
		showProgress(true);
		YuppTVSDK.getInstance().getPaymentManager().getPackageTransactionDetails(packageId, new PaymentManager.PaymentCallback<PackageTransactionDetails>() {
			@Override
			public void onSuccess(PackageTransactionDetails packageTransactionDetails) {
				if (isAdded()) {
					showProgress(false);
					if (packageTransactionDetails != null) {
						Map<String, String> itemDialogDataMap = new HashMap<>();
						itemDialogDataMap.put("dialog_key_payment_heading", "Purchase confirmation");
						itemDialogDataMap.put("dialog_key_message", packageTransactionDetails.getMessage());
						itemDialogDataMap.put("dialog_key_action_label", getString(R.string.action_confirm));
						itemDialogDataMap.put("dialog_key_set_cancelable", "true");

						NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_ITEM_PAYMENT_MESSAGE, itemDialogDataMap, new DialogListener() {
							@Override
							public void onButtonClicked(Button button) {
								// Matches the tag against the confirm label, ignoring case; any
								// other button does nothing.
								if (button.getTag().toString().equalsIgnoreCase(getString(R.string.action_confirm))) {
									// Localytics Logged event
									AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.Packages, AnalyticsUtils.EVENT_CONFIRM, 0,
											null, null, packageTitle,
											AnalyticsUtils.SCREEN_SOURCE_PACKAGES);
									// These fields must be set before proceedPackagePurchase,
									// because it reads them instead of taking parameters.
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
						// A successful call with a null body is shown as a generic error without
						// reload.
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
	 * proceed Package Purchase
	 */
	private void proceedPackagePurchase() {
		User user = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
		if (user != null) {
			if (user.getCardStatus() == 0) {
				Map<String, String> map = new HashMap<>();
				map.put("dialog_key_message", getString(R.string.before_subscribe_add_credit_card));
				map.put("dialog_key_action_label", getString(R.string.action_proceed));
				map.put("dialog_key_set_cancelable", "true");
				NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, map, new DialogListener() {
					@Override
					public void onButtonClicked(Button button) {
						NavigationUtils.navigateToBuyItemWithCard(getActivity(), transactionPayload, priceInfo, packageTitle,
								packageEffectiveData, ScreenType.Packages.getValue(), null);
					}

					@Override
					public void onDismiss() {
					}
				});
			} else {
				YuppTVSDK.getInstance().getPaymentManager().buyItemWithPayload(transactionPayload, new PaymentManager.PaymentCallback<PaymentResponse>() {
					@Override
					public void onSuccess(PaymentResponse response) {
						YuppLog.d(TAG, "#PaymentResponse#onSuccess :: " + response.getTranscationId());
						// Progress is turned on here but cleared again at the start of
						// getTransactionStatus, and the progress message dialog replaces it.
						showProgress(true);
						Map<String, String> downloadDialogData = new HashMap<>();
						downloadDialogData.put("dialog_key_message", getString(R.string.your_transaction_is_being_processed));
						// Stored so the poll outcome or the timeout can dismiss it. It is created
						// with no listener.
						dialogFragment = NavigationUtils.createDialog(getActivity(), DialogType.DIALOG_PROGRESS_MESSAGE, downloadDialogData, null);
						getTransactionStatus(response);
					}

					@Override
					public void onFailure(Error error) {
						Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
						showProgress(false);
					}
				});
			}
		}
	}

	/**
	 * get Transaction Status
	 *
	 * @param paymentResponse paymentResponse
	 */
	private void getTransactionStatus(final PaymentResponse paymentResponse) {
		showProgress(false);
		final CountDownTimer transactionTimer = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				if (isAdded()) {
					// On timeout, the pending poll is removed before the dialog is dismissed and a
					// timeout error is shown whose button reloads the page.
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
				/** Transaction API **/
				YuppTVSDK.getInstance().getPaymentManager().getTransactionStatus(paymentResponse.getTranscationId(), new PaymentManager.PaymentCallback<TransactionResponse>() {
					@Override
					public void onSuccess(TransactionResponse response) {
						if (isAdded()) {
							int status = response.getStatus();
							if (status == 2) {
								// Removing before posting keeps at most one poll queued.
								transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
								transactionStatusHandler.postDelayed(transactionStatusRunnable, 10 * 1000);
							} else if (status == 1) {
								// Cancelling the timer stops the timeout popup from appearing
								// after this result.
								transactionTimer.cancel();
								transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
								dialogFragment.dismiss();

								Map<String, String> downloadDialogData = new HashMap<>();
								// If the package lookup or the date formatting throws, the dialog
								// still opens with whatever entries were put before the failure.
								try {
									downloadDialogData.put("dialog_key_payment_heading", packageList.get(clickedPackageIndex).getPackageName());
									downloadDialogData.put("dialog_key_message", "Validity from " + DateUtils.getFullDate(response.getStartTime()));
								} catch (Exception e) {
									e.printStackTrace();
								}
								NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_PACKAGE_ACTIVATION_SUCCESS, downloadDialogData, new DialogListener() {
									@Override
									public void onButtonClicked(Button button) {
										AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.Packages, AnalyticsUtils.EVENT_START_WATCHING, 0,
												null, null, packageTitle,
												AnalyticsUtils.SCREEN_SOURCE_PACKAGES);
										// Starting to watch sets the reload flag, returns
										// RESULT_OK to the host and closes it.
										PreferenceUtils.instance(mContext).setBooleanPreference("pref_key_reload_data", true);
										getActivity().setResult(Activity.RESULT_OK);
										getActivity().finish();
									}

									@Override
									public void onDismiss() {
									}
								});
							} else if (status == 0) {
								// Status 0 also ends polling and the timer, then offers the
								// card-entry screen with the same payload and price.
								transactionTimer.cancel();
								transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
								dialogFragment.dismiss();

								Map<String, String> map = new HashMap<>();
								map.put("dialog_key_message", getString(R.string.try_with_another_card));
								map.put("dialog_key_action_label", getString(R.string.action_proceed));
								map.put("dialog_key_set_cancelable", "true");
								NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, map, new DialogListener() {
									@Override
									public void onButtonClicked(Button button) {
										PreferenceUtils.instance(mContext).setBooleanPreference("pref_key_reload_data", true);
										NavigationUtils.navigateToBuyItemWithCard(getActivity(), transactionPayload, priceInfo, packageTitle,
												packageEffectiveData, ScreenType.Packages.getValue(), null);
									}

									@Override
									public void onDismiss() {
									}
								});
							}
						}
					}

					@Override
					public void onFailure(Error error) {
						// A failed status call cancels the timer, and nothing reposts the poll, so
						// polling ends. The error popup's button reloads the page.
						if (isAdded()) {
							YuppLog.e("transaction API ", "error failure : " + error.getMessage());
							transactionTimer.cancel();
							errorPopUp(error.getMessage(), true);
						}
					}

				});
			}
		};
		transactionStatusHandler.post(transactionStatusRunnable);
	}

	/**
	 * common error pop up
	 *
	 * @param errorMessage own message
	 * @param reloadPage   pass true to reload the page
	 */
	private void errorPopUp(String errorMessage, final boolean reloadPage) {
		showProgress(false);
		Map<String, String> map = new HashMap<>();
		map.put("dialog_key_message", errorMessage);
		NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, map, new DialogListener() {
			@Override
			public void onButtonClicked(Button button) {
				if (reloadPage) {
					reloadPage();
				}
			}

			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * Packages list RecyclerView adapter
	 */
	private class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final int ITEM_PACKAGE = 0;
		private final int ITEM_FOOTER = 1;

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			YuppLog.e(TAG, "#onCreateViewHolder#viewType :: " + viewType);
			if (viewType == ITEM_PACKAGE) {
				return new PackageItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.us_item_package_info, parent, false));
			} else {
				return new FooterItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.us_item_package_footer, parent, false));
			}
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			// Package rows show "Subscribed" when getIsSubscribed() is "1" (ignoring case) and
			// "BUY" otherwise. The footer binds no data.
			if (holder instanceof PackageItemViewHolder) {
				PackageItemViewHolder itemHolder = (PackageItemViewHolder) holder;
				TMPackage packages = packageList.get(position);
				YuppLog.e(TAG, "#onBindViewHolder#PackageItemViewHolder"+packages.getIsSubscribed());
				if(packages.getIsSubscribed().equalsIgnoreCase("1")){
					itemHolder.mActionBuy.setText("Subscribed");
				}else{
					itemHolder.mActionBuy.setText("BUY");
				}
				itemHolder.mPackageTitle.setText(packages.getPackageName());
				itemHolder.mPackageSubTitle.setText(packages.getPackageName());
				itemHolder.mPackagePrice.setText(packages.getSubscriptionCost()+" "+packages.getCurrency());
				itemHolder.mPackagePriceSubTitle.setText(packages.getPackageName());
				// The bound position is stored on the buy button, and the row click reads it back
				// as clickedPackageIndex.
				itemHolder.mActionBuy.setTag(position);
			} else {
				YuppLog.e(TAG, "#onBindViewHolder#FooterItemViewHolder");
			}
		}

		@Override
		public int getItemCount() {
			YuppLog.e(TAG, "#getItemCount :: " + packageList.size());
			// One extra for the footer: an empty list yields 1 and three packages yield 4.
			return packageList.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			YuppLog.e(TAG, "#getItemViewType#position :: " + position + " #packageList.size() :: " + packageList.size());
			// With three packages, positions 0 to 2 are packages and position 3 is the footer.
			if (position == packageList.size()) {
				return ITEM_FOOTER;
			}
			return ITEM_PACKAGE;
		}

		class PackageItemViewHolder extends RecyclerView.ViewHolder {
			private Drawable actionFocusedBG;
			private Drawable actionDefaultBG;
			private int actionTextFocus;
			private int actionTextDefault;
			private AppCompatImageView mPackageImage;
			private AppCompatTextView mPackageTitle;
			private AppCompatTextView mPackageSubTitle;
			private AppCompatTextView mPackagePrice;
			private AppCompatTextView mPackagePriceSubTitle;
			private AppCompatButton mActionBuy;

			/**
			 * Loads focus drawables and colours per holder and hides the image, subtitle and price
			 * subtitle views.
			 */
			PackageItemViewHolder(@NonNull final View itemView) {
				super(itemView);
				// initialize views
				actionFocusedBG = mContext.getResources().getDrawable(R.drawable.us_bg_tv_action_button_focused);
				actionDefaultBG = mContext.getResources().getDrawable(R.drawable.us_bg_default_action_package);
				actionTextFocus = mContext.getResources().getColor(R.color.us_white);
				actionTextDefault = mContext.getResources().getColor(R.color.us_safety_orange);
				mPackageImage = itemView.findViewById(R.id.package_image);
				mPackageImage.setVisibility(View.GONE);
				mPackageTitle = itemView.findViewById(R.id.packages_title);
				mPackageSubTitle = itemView.findViewById(R.id.packages_sub_title);
				mPackageSubTitle.setVisibility(View.GONE);
				mPackagePrice = itemView.findViewById(R.id.packages_price);
				mPackagePriceSubTitle = itemView.findViewById(R.id.packages_price_sub_title);
				mPackagePriceSubTitle.setVisibility(View.GONE);
				mActionBuy = itemView.findViewById(R.id.action_buy);

				// Rows take focus themselves because the RecyclerView is set non-focusable.
				itemView.setFocusable(true);
				itemView.setFocusableInTouchMode(true);

				itemView.setBackgroundColor(itemDefaultColor);
				mActionBuy.setTextColor(actionTextDefault);
				// On focus, the row takes the focused colour and the buy button gets the focused
				// background and white text. On losing focus, both return to their defaults.
				itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						YuppLog.e(TAG, "#getLayoutPosition() :: " + getLayoutPosition());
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

				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						YuppLog.e(TAG, "#onClick :: " + mActionBuy.getTag());
						showProgress(true);
						// The tag holds the position set in onBindViewHolder. An index outside
						// packageList, such as the footer, returns at once.
						clickedPackageIndex = (int) mActionBuy.getTag();
						if (clickedPackageIndex < 0 || clickedPackageIndex >= packageList.size()) {
							return;
						}else {
							TMPackage TMPackage = packageList.get(clickedPackageIndex);
							// An already subscribed package only shows a toast and clears
							// progress, and no order is placed.
							if(TMPackage.getIsSubscribed().equalsIgnoreCase("1")){

								Toast.makeText(mContext, "you have already subsribed this package", Toast.LENGTH_SHORT).show();
								showProgress(false);
							}else {
								// Places the order with fixed literal arguments, the stored
								// "tm-id" preference, the package id and the logged user's email.
								YuppTVSDK.getInstance().getMediaManager().getTMPackagesOrder(
										"VerificationCode",
										"",
										PreferenceUtils.instance(getActivity()).getStringPreference("tm-id"),
										TMPackage.getPackageId().toString(),
										"",
										YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getEmail(),
										new MediaCatalogManager.MediaCatalogCallback<TMPackageOrderResponse>() {
											@Override
											public void onSuccess(TMPackageOrderResponse packageorderresponse) {
												YuppLog.e("OtpResponce", "success" + packageorderresponse.getID());
												showProgress(false);
												// Only an ID of "1" (ignoring case) continues. Any
												// other ID shows the reply's description as a toast.
												if (packageorderresponse.getID() != null && packageorderresponse.getID().equalsIgnoreCase("1")) {
													try{
														packageTitle = TMPackage.getPackageName();
														AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.Packages, AnalyticsUtils.EVENT_BUY, 0,
																null, signInSignUpEvent, packageTitle,
																AnalyticsUtils.SCREEN_SOURCE_PACKAGES);
														if (getActivity() != null) {
															// Passes the product, OTT transaction, package id
															// and security code to the OTP screen. The cast
															// requires the host to be a FragmentHelperActivity,
															// and any exception here is only printed.
															Bundle bundle = new Bundle();
															bundle.putString("getProductID", packageorderresponse.getProductID());
															bundle.putString("getOTTTXNID", packageorderresponse.getOTTTXNID());
															bundle.putString("packageId", TMPackage.getPackageId().toString());
															bundle.putString("securitycode", packageorderresponse.getSecurityCode());
															((FragmentHelperActivity) getActivity()).addFragment(
																	ScreenType.TM_OTP_VERIFY, bundle);
														}
													}catch(Exception e){e.printStackTrace();}

												} else {
													Toast.makeText(getActivity(), packageorderresponse.getDescription(), Toast.LENGTH_SHORT).show();
												}
											}

											@Override
											public void onFailure(Error error) {
												YuppLog.e("OtpResponce", "failure" + error.getMessage());
												showProgress(false);
												showErrorPopup(error.getMessage());
											}

										});
							}
						}
					}
				});
			}
		}

		/**
		 * The footer highlights with the focused colour and falls back to its own darker default
		 * rather than the package row colour.
		 */
		class FooterItemViewHolder extends RecyclerView.ViewHolder {

			FooterItemViewHolder(@NonNull final View itemView) {
				super(itemView);

				itemView.setFocusable(true);
				itemView.setFocusableInTouchMode(true);
				itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
							itemView.setBackgroundColor(itemFocusedColor);
						} else {
							itemView.setBackgroundColor(itemFooterDefaultColor);
						}
					}
				});
			}
		}

		/**
		 * Failure dialog with a cancel label and no listener, so the button only closes it.
		 */
		private void showErrorPopup(String errorMessage) {
			Map<String, String> map = new HashMap<>();
			map.put("dialog_key_message", errorMessage);
			map.put("dialog_key_action_label", getString(R.string.action_cancel));
			NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, map, null);
		}
	}
}
