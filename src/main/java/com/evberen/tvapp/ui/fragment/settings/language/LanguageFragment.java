/*
 * Shows a grid of languages on a TV screen, lets the user toggle entries, and saves the resulting
 * codes either to local preferences when no user is logged in or through the SDK user-update call.
 * onCreateView inflates the layout and runs initFragment, which seeds selectedLanguages from the
 * stored comma-separated codes. It then runs getLanguagesAPI, which fetches either the retail
 * package languages or the general catalog, trims the seed with verifyLanguage and hands the list
 * to LanguageAdapter. The adapter and the right action button share selectedLanguages: taps change
 * it, and submit joins it with commas. navigationFrom, read in onAttach, picks the labels,
 * dialogs, activity result and navigation, and on the retail-box path packageIds feeds the retail
 * package page.
 */
package com.evberen.tvapp.ui.fragment.settings.language;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evberen.firetv.R;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.activity.FragmentHelperActivity;
import com.evberen.tvapp.ui.fragment.BaseFragment;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.ui.interfaces.ErrorCallback;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.Language;
import com.evberen.yupptvsdk.model.retail.RetailPackageLanguage;
import com.evberen.yupptvsdk.model.retail.RetailPackageLanguageResponse;
import com.evberen.yupptvsdk.model.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosted by FragmentHelperActivity: the retail path casts the activity to that type, and onResume
 * looks this fragment up in its fragment_helper_layout container.
 */
public class LanguageFragment extends BaseFragment {

    private final String TAG = LanguageFragment.class.getSimpleName();
    private Activity mActivity;
    private Button action_left, action_right;
    /**
     * Shared selection state of language codes, read and written by initFragment, verifyLanguage,
     * the adapter's click handler and the submit button. Insertion order decides the order of the
     * joined string and which code counts as first in the retail package lookup.
     */
    private final ArrayList<String> selectedLanguages = new ArrayList<>();
    /**
     * Screen that opened this fragment, parsed from the arguments in onAttach. It stays null when
     * the argument is missing, and every check on it tests for null first.
     */
    private ScreenType navigationFrom;
    private YuppTVSDK yuppTVSDK;
    /**
     * Starts true, so every path except the retail one allows several selections. Only the retail
     * languages response overwrites it.
     */
    private boolean isMultiLanguageSelectionSupported=true;
    private static final int COLUMNS = 4;
    RecyclerView languageRecyclerView;
    TextView heading,sub_heading;
    RelativeLayout headingContainer;
    private ImageView evberenLogo;
    /**
     * Maps a language code to the retail package ids returned with it. It is filled only by the
     * retail fetch and later read with the first selected code.
     */
    private HashMap<String, List<Integer>> packageIds=new HashMap<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept in a field because the SDK callbacks and dialog listeners later use it to finish
        // the activity or set its result.
        mActivity = getActivity();
        // If no arguments bundle was set, getArguments() returns null and the exception is caught,
        // which leaves navigationFrom null.
        try {
            if (getArguments().containsKey(Constants.SCREEN_TYPE))
                navigationFrom = ScreenType.getType(getArguments().getString(Constants.SCREEN_TYPE));
        } catch (Exception e) {}
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity()!=null) {
            // Restores the grid and buttons that the retail path hid before opening the package
            // page. It does so only when this fragment is again the one shown in
            // fragment_helper_layout, and the null checks cover a resume that happens before the
            // views exist.
            if (getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_helper_layout)
                    != null && (getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_helper_layout) instanceof LanguageFragment)) {
                if (languageRecyclerView != null) {
                    languageRecyclerView.setVisibility(View.VISIBLE);
                }
                if (action_left != null) {
                    action_left.setVisibility(View.VISIBLE);
                }
                if (action_right != null) {
                    action_right.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YuppLog.d(TAG,"#onCreateView");
        // Order matters: initFragment finds the buttons that setupListener wires up, and it sets
        // yuppTVSDK and the layout manager that getLanguagesAPI needs.
        View rootView = inflater.inflate(R.layout.us_fragment_language, container, false);
        initFragment(rootView);
        setupListener();
        getLanguagesAPI();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops the selection with the fragment, because the list lives in a field and not in the
        // view.
        selectedLanguages.clear();
        super.onDestroy();
    }

    private void initFragment(View rootView) {
        initBasicViews(rootView);
        // Progress stays visible until one of the language fetch callbacks hides it.
        showProgress(true);

        headingContainer = rootView.findViewById(R.id.headingContainer);
        heading = rootView.findViewById(R.id.fragment_heading);
        sub_heading = rootView.findViewById(R.id.fragment_sub_heading);

        languageRecyclerView = rootView.findViewById(R.id.languageRecyclerView);
        languageRecyclerView.setHasFixedSize(true);
        // With COLUMNS = 4, languages fill rows of four, so eight languages make two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, COLUMNS);
        languageRecyclerView.setLayoutManager(gridLayoutManager);

        action_left = rootView.findViewById(R.id.action_left);
        action_right = rootView.findViewById(R.id.action_right);
        evberenLogo = rootView.findViewById(R.id.yupp_logo);
        // The signup flow shows the left button and the logo and logs a language-selection
        // analytics event.
        if (navigationFrom != null && navigationFrom.equals(ScreenType.SIGNUP)) {
                action_left.setVisibility(View.VISIBLE);

            // On the two retail device types, when the retail-box preference is set, the left
            // button becomes Cancel and its tag is set to the same text. The click handler
            // compares that tag to choose RESULT_CANCELED over RESULT_OK.
            if ((DeviceConfiguration.DEVICE_ID == Device.SCOPE || DeviceConfiguration.DEVICE_ID == Device.LYCATV) &&
                    PreferenceUtils.instance(mActivity).getBooleanPreference("pref_key_is_retail_box")) {
                action_left.setTag(getString(R.string.action_cancel));
                action_left.setText(getString(R.string.action_cancel));
                action_right.setText(getString(R.string.action_continue));
                heading.setText(getString(R.string.select_a_language));
                sub_heading.setText(getString(R.string.selected_language_used_for_package));
                sub_heading.setVisibility(View.VISIBLE);
            }

                AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.LANGUAGES, null, 0,
                    null, null, AnalyticsUtils.EVENT_SELECT_LANGUAGE, null);
            evberenLogo.setVisibility(View.VISIBLE);
        }

        // Must be assigned before getLanguagesAPI and the submit handler run, since both call
        // through it.
        yuppTVSDK=YuppTVSDK.getInstance();


        // Cleared before seeding, because onCreateView can run again on the same instance and
        // would otherwise add the stored codes a second time.
        selectedLanguages.clear();

        // get pre-selected languages
        if(yuppTVSDK.getPreferenceManager().getLoggedUser()!=null) {
            // A logged-in user's stored preferred languages seed the selection. Empty pieces and
            // "all" are skipped, so "te,hi,,all" splits into te, hi, "" and all and seeds [te,
            // hi].
            String preferredLanguages=yuppTVSDK.getPreferenceManager().getPreferredLanguages();
            if(preferredLanguages!=null && !preferredLanguages.isEmpty()) {
                String[]preferredLanguageCodes=preferredLanguages.split(",");

                for (String langCode : preferredLanguageCodes) {
                    if(!langCode.isEmpty()&&!langCode.equalsIgnoreCase("all"))
                        selectedLanguages.add(langCode);
                }
            }
        }else {
            // A guest's codes come from the local store that the submit path writes for users who
            // are not logged in, and they go through the same filtering.
            String preferredLanguages=yuppTVSDK.getPreferenceManager().getLocalLanguages();
            if(preferredLanguages!=null && !preferredLanguages.isEmpty()) {
                String[]preferredLanguageCodes=preferredLanguages.split(",");

                for (String langCode : preferredLanguageCodes) {
                    if(!langCode.isEmpty()&&!langCode.equalsIgnoreCase("all"))
                        selectedLanguages.add(langCode);
                }
            }
        }
    }

    private void setupListener() {
        // Both buttons get the same listeners, and the click handler tells them apart by view id.
        action_left.setOnKeyListener(onKeyListener);
        action_right.setOnKeyListener(onKeyListener);
        action_left.setOnClickListener(onClickListener);
        action_right.setOnClickListener(onClickListener);
    }

    // OnKeyListener to move focus to grid
    private final View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // D-pad up on a button moves focus back to the grid. Returning true consumes the event
            // so the default focus search does not also run; any other key returns false and keeps
            // its normal handling.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_DPAD_UP == keyCode)) {
                languageRecyclerView.requestFocus();
                return true;
            }
            return false;
        }
    };

    // Action button clicks
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action_left:

                    // The cancel tag is set only on the retail signup path, where the left button
                    // finishes with RESULT_CANCELED. Everywhere else it finishes with RESULT_OK.
                    if(action_left.getTag()!=null && ((String)action_left.getTag()).equalsIgnoreCase(getString(R.string.action_cancel))){
                        mActivity.setResult(Activity.RESULT_CANCELED);
                        mActivity.finish();
                    }else{
                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                    }
                    break;

                case R.id.action_right:

                    // An empty selection never reaches the save calls and shows a failure popup
                    // instead.
                    if (selectedLanguages.size() > 0) {

                        YuppLog.d(TAG, "#onClickListener - " + selectedLanguages.toString());
                        // Each code is appended with a comma and the last one is cut off: [te, hi]
                        // gives "te,hi," and then "te,hi". The size check above guarantees at
                        // least one trailing comma to remove.
                        String selectedLanguageCodes = "";
                        for (String langCode : selectedLanguages) {
                            selectedLanguageCodes += (langCode + ",");
                        }
                        // substring to remove last ","
                        selectedLanguageCodes = selectedLanguageCodes.substring(0, selectedLanguageCodes.length() - 1);
                        YuppLog.d(TAG, "#onClickListener:: selectedLanguageCodes - " + selectedLanguageCodes);

                        // Without a logged-in user, the codes are only written to local
                        // preferences, which is where initFragment reads them for guests next
                        // time.
                        if (yuppTVSDK.getPreferenceManager().getLoggedUser() == null) {
                            // save selected language codes in sharedPrefs
                            yuppTVSDK.getPreferenceManager().setLocalLanguages(selectedLanguageCodes);
                            CTAnalyticsUtils.getInstance().nonLoggedUserProfile();

                            HashMap<String, String> dialogData = new HashMap<>();
                            dialogData.put("dialog_key_message", mActivity.getResources().getString(R.string.preference_updated));
                            // After the success popup's button, signup goes to home and finishes.
                            // Settings sets the reload flag and finishes with RESULT_OK. For any
                            // other origin, including null, the listener does nothing.
                            NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_SUCCESS_POPUP, dialogData, new DialogListener() {
                                @Override
                                public void onButtonClicked(Button button) {
                                    if(navigationFrom!=null&&navigationFrom.equals(ScreenType.SIGNUP)){
                                        NavigationUtils.navigateToHome(mActivity);
                                        mActivity.finish();
                                    }

                                    if(navigationFrom!=null&&navigationFrom.equals(ScreenType.SETTINGS)){
                                        PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_reload_data", true);
                                        mActivity.setResult(Activity.RESULT_OK);
                                        mActivity.finish();
                                    }
                                }

                                @Override
                                public void onDismiss() {
                                }
                            });
                        } else {
                            // Progress covers the network update and is hidden again in either
                            // callback.
                            showProgress(true);
                            // call user update API
                            yuppTVSDK.getUserManager().updateUserPreferences(selectedLanguageCodes, new UserManager.UserCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    // The callback can arrive after the fragment has been
                                    // detached; isAdded() skips all UI work then, including the
                                    // popup and navigation.
                                    if (isAdded()) {
                                        showProgress(false);
                                        //response from update user
                                        requestUserInfo();

                                        // Same condition as the retail fetch in getLanguagesAPI,
                                        // so on this path packageIds was filled from the retail
                                        // response.
                                        if ((DeviceConfiguration.DEVICE_ID == Device.LYCATV || DeviceConfiguration.DEVICE_ID == Device.SCOPE) &&
                                                PreferenceUtils.instance(mActivity).getBooleanPreference("pref_key_is_retail_box")
                                                && navigationFrom!=null && !navigationFrom.equals(ScreenType.SETTINGS)) {
                                            // fetch retail package ids for the chosen language
                                            //  and open Retail package payment page
                                            String languageKey;
                                            if(!isMultiLanguageSelectionSupported){
                                                languageKey=selectedLanguages.get(0);
                                            }else{
                                                languageKey=selectedLanguages.get(0);
                                            }

                                            // The package lookup uses the first selected code: a
                                            // selection of [te, hi] looks up te.
                                            String commaSeparatedPackageIds = "";
                                            // If the map has no entry for that code, the loop
                                            // throws and the catch leaves commaSeparatedPackageIds
                                            // empty, which is still passed to the package page.
                                            try {
                                                // only the first package id is used
                                                for (int id : packageIds.get(languageKey)) {
                                                    // Only the first id is kept because of the break:
                                                    // ids [101, 205] give "101".
                                                    commaSeparatedPackageIds = ("" + id);
                                                    break;
                                                }
                                            } catch (Exception e) {
                                                // ignore
                                            }
                                            YuppLog.d(TAG, "#commaSeparatedPackageIds :: " + commaSeparatedPackageIds);
                                            ((FragmentHelperActivity) mActivity).loadRetailPackageDetailsFragment(commaSeparatedPackageIds);
                                            // hide views till user returns from payments
                                            languageRecyclerView.setVisibility(View.INVISIBLE);
                                            // Hidden rather than removed, so onResume can show
                                            // them again when the user comes back from the package
                                            // page.
                                            action_left.setVisibility(View.INVISIBLE);
                                            action_right.setVisibility(View.INVISIBLE);
                                        }else{
                                            HashMap<String, String> dialogData = new HashMap<>();
                                            // On the non-retail path, the update response string
                                            // itself is the popup message.
                                            dialogData.put("dialog_key_message", response);
                                            NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_SUCCESS_POPUP, dialogData, new DialogListener() {
                                                @Override
                                                public void onButtonClicked(Button button) {
                                                    // Signup logs a signup-success analytics event;
                                                    // every other origin sets the reload flag. Both then
                                                    // finish with RESULT_OK.
                                                    if (navigationFrom != null && navigationFrom.equals(ScreenType.SIGNUP)) {
                                                        AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.LANGUAGES, null,
                                                                0, null, null, AnalyticsUtils.EVENT_SIGNUP_SUCCESS, null);
                                                    }
                                                    else{
                                                        PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_reload_data", true);
                                                    }
                                                    mActivity.setResult(Activity.RESULT_OK);
                                                    mActivity.finish();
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
                                    if (isAdded()) {
                                        showProgress(false);
                                        // On the retail-box path the package page still opens when
                                        // the update fails, so the purchase flow goes on.
                                        if ((DeviceConfiguration.DEVICE_ID == Device.LYCATV || DeviceConfiguration.DEVICE_ID == Device.SCOPE) &&
                                                PreferenceUtils.instance(mActivity).getBooleanPreference("pref_key_is_retail_box")
                                                && navigationFrom!=null && !navigationFrom.equals(ScreenType.SETTINGS)) {
                                            // fetch retail package ids for the chosen language
                                            //  and open Retail package payment page

                                            String languageKey;
                                            if(!isMultiLanguageSelectionSupported){
                                                languageKey=selectedLanguages.get(0);
                                            }else{
                                                languageKey=selectedLanguages.get(0);
                                            }

                                            String commaSeparatedPackageIds = "";
                                            // This path joins every id with a trailing comma, so
                                            // ids [101, 205] give "101,205,".
                                            for (int id : packageIds.get(languageKey)) {
                                                commaSeparatedPackageIds += (id + ",");
                                            }
                                            ((FragmentHelperActivity) mActivity).loadRetailPackageDetailsFragment(commaSeparatedPackageIds);
                                            // hide views till user returns from payments
                                            languageRecyclerView.setVisibility(View.INVISIBLE);
                                            action_left.setVisibility(View.INVISIBLE);
                                            action_right.setVisibility(View.INVISIBLE);
                                        }else{
                                            HashMap<String, String> dialogData = new HashMap<>();
                                            // Outside the retail path, the SDK error message is
                                            // shown, and the popup button only logs, leaving the
                                            // user on this screen to retry.
                                            dialogData.put("dialog_key_message", error.getMessage());
                                            NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, dialogData, new DialogListener() {
                                                @Override
                                                public void onButtonClicked(Button button) {
                                                    YuppLog.e(TAG, "#onButtonClicked");
                                                }

                                                @Override
                                                public void onDismiss() {
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        HashMap<String, String> dialogData = new HashMap<>();
                        // The popup has no listener, so closing it just returns to the grid.
                        dialogData.put("dialog_key_message", mActivity.getString(R.string.error_please_select_any_language));
                        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, dialogData, null);
                    }
                    break;
            }
        }
    };

    /**
     * method to fetch user info and push the profile to analytics
     */
    private void requestUserInfo() {
        // Runs without waiting for a result and only pushes the refreshed profile to analytics. A
        // failure is ignored and does not affect the save flow.
        yuppTVSDK.getUserManager().getUserInfo(new UserManager.UserCallback<User>() {
            @Override
            public void onSuccess(User user) {
                CTAnalyticsUtils.getInstance().pushProfile(user);
            }

            @Override
            public void onFailure(Error error) {

            }
        });
    }

    /**
     * method to call getLanguages API
     */
    private void getLanguagesAPI() {

        // The retail languages come from packages only for the two retail device types with the
        // retail-box preference, when the screen was not opened from settings. A null
        // navigationFrom takes the general catalog branch.
        if ((DeviceConfiguration.DEVICE_ID == Device.SCOPE || DeviceConfiguration.DEVICE_ID == Device.LYCATV)
                && PreferenceUtils.instance(mActivity).getBooleanPreference("pref_key_is_retail_box")
                && navigationFrom!=null && !navigationFrom.equals(ScreenType.SETTINGS)) {

            // fetch retail languages from packages
            yuppTVSDK.getMediaManager().getRetailPackageLanguages(new MediaCatalogManager.MediaCatalogCallback<RetailPackageLanguageResponse>() {
                @Override
                public void onSuccess(RetailPackageLanguageResponse response) {
                    List<Language> languageList=new ArrayList<>();

                    // A value of 1 means several languages may be chosen; any other value switches
                    // to single selection.
                    isMultiLanguageSelectionSupported = response.getIsMultiLanguage() == 1;

                    for (RetailPackageLanguage retailPackageLanguage:response.getRetailPackageLanguages()){
                        languageList.add(retailPackageLanguage.getLanguage());
                        // The map is keyed by language code, so if a code appears twice the later
                        // entry's package ids replace the earlier ones.
                        packageIds.put(retailPackageLanguage.getLanguage().getCode(),retailPackageLanguage.getPackageIds());
                    }

                    // An empty list sets no adapter, leaving the grid blank while progress is
                    // still hidden below.
                    if (languageList.size() > 0) {
                        // Trimming runs before the adapter is created, so binding marks only codes
                        // that appear in this response.
                        verifyLanguage(languageList);
                        // In single-select mode the seeded codes are dropped, so nothing starts
                        // marked and the first tap selects exactly one.
                        if(!isMultiLanguageSelectionSupported) {
                            // clear previous selections as it user can select only 1 language
                            selectedLanguages.clear();
                        }

                        LanguageAdapter languageAdapter = new LanguageAdapter(languageList);
                        languageRecyclerView.setAdapter(languageAdapter);
                        // Focus is requested after 300 ms so the grid has items to take focus once
                        // the adapter has laid them out.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                languageRecyclerView.requestFocus();
                            }
                        }, 300);
                    }

                    showProgress(false);
                }

                @Override
                public void onFailure(Error error) {
                    showProgress(false);
                    // The error layout's retry shows progress and calls this method again,
                    // repeating the same branch choice.
                    showBaseErrorLayout(true, error.getMessage(), "", new ErrorCallback() {
                        @Override
                        public void onRetryClicked() {
                            showProgress(true);
                            getLanguagesAPI();
                        }
                    });
                }
            });
        }else {

            // The general catalog path leaves isMultiLanguageSelectionSupported and packageIds
            // untouched.
            yuppTVSDK.getMediaManager().getLanguages(new MediaCatalogManager.MediaCatalogCallback<List<Language>>() {
                @Override
                public void onSuccess(List<Language> languageList) {
                    if (languageList.size() > 0) {
                        verifyLanguage(languageList);
                        LanguageAdapter languageAdapter = new LanguageAdapter(languageList);
                        languageRecyclerView.setAdapter(languageAdapter);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                languageRecyclerView.requestFocus();
                            }
                        }, 300);
                    }
                    showProgress(false);
                }

                @Override
                public void onFailure(Error error) {
                    showProgress(false);
                    // This branch shows only a short toast, with no retry option.
                    Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * mark selected languages from ones got from API
     * @param languageList all languages available from API
     */
    private void verifyLanguage(List<Language> languageList){
        // get pre-selected languages
        if(selectedLanguages.size()>0){

            // Keeps only the seeded codes that the server list contains, in the server's order:
            // seed [hi, xx, te] and list [te, ta, hi] give [te, hi].
            List<String> languages=new ArrayList<>();
            for (Language language:languageList){
                if(selectedLanguages.contains(language.getCode())){
                    languages.add(language.getCode());
                }
            }

            // The list is replaced in place because the adapter and the click listeners read this
            // same final list.
            selectedLanguages.clear();
            selectedLanguages.addAll(languages);
        }
    }

    /**
     * LanguageAdapter class
     */
    private class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Language> languageArrayList;
        /**
         * Icon of the last item bound or tapped as selected. Single-select mode resets it to the
         * normal drawable when a different item is chosen.
         */
        private AppCompatImageView prev_lang_icon_selected;

        LanguageAdapter(List<Language> languageArrayList) {
            this.languageArrayList = languageArrayList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.us_card_language, viewGroup, false);
            // Cards must be focusable so D-pad navigation can move between them and trigger their
            // click listener.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return new LanguageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            LanguageViewHolder itemHolder = (LanguageViewHolder) viewHolder;
            Language language = languageArrayList.get(i);

            itemHolder.language_title.setText(language.getName());

            // The language code is stored as the title's tag so the holder's click listener can
            // read it back without knowing the adapter position.
            itemHolder.language_title.setTag(language.getCode());
            if (selectedLanguages.contains(language.getCode())) {
                itemHolder.icon_selection.setBackgroundResource(R.drawable.ic_item_selected_active);
                // In single-select mode at most one bound item matches, so this records the item
                // that a later tap has to unmark.
                prev_lang_icon_selected = itemHolder.icon_selection;
            } else {
                itemHolder.icon_selection.setBackgroundResource(R.drawable.ic_item_selected_normal);
            }

        }

        @Override
        public int getItemCount() {
            return languageArrayList.size();
        }

        /**
         * ViewHolder for holding Card Layout
         */

        class LanguageViewHolder extends RecyclerView.ViewHolder {

            private TextView language_title;
            private AppCompatImageView icon_selection;

            LanguageViewHolder(View view) {
                super(view);
                this.language_title = view.findViewById(R.id.language_title);
                icon_selection = view.findViewById(R.id.icon_selection);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code comes from the tag set in onBindViewHolder, so it follows
                        // whatever language the recycled holder is bound to at that moment.
                        String language_code = (String) language_title.getTag();

                        YuppLog.d(TAG, "#LanguageViewHolder#onClick - " + language_code + " ::selectedLanguages.toString() " + selectedLanguages.toString());

                        // A tap on a selected code removes it and resets the icon in either mode,
                        // so a selection can be emptied; submit then shows the select-a-language
                        // popup.
                        if (selectedLanguages.contains(language_code)) {
                            // remove language code from selected list
                            selectedLanguages.remove(language_code);
                            icon_selection.setBackgroundResource(R.drawable.ic_item_selected_normal);

                            // Forgotten after deselecting, so a later single-select tap does not
                            // reset an icon that is already normal.
                            prev_lang_icon_selected = null;
                        }else{
                            // Single-select replaces the whole list with the tapped code and moves
                            // the active icon from the previous item to this one.
                            if (!isMultiLanguageSelectionSupported) {
                                // only single language is supported
                                // clear previous selections
                                selectedLanguages.clear();

                                selectedLanguages.add(language_code);
                                icon_selection.setBackgroundResource(R.drawable.ic_item_selected_active);

                                if (prev_lang_icon_selected != null) {
                                    prev_lang_icon_selected.setBackgroundResource(R.drawable.ic_item_selected_normal);
                                }
                                prev_lang_icon_selected = icon_selection;
                            } else {
                                // more than 1 language selection is supported
                                selectedLanguages.add(language_code);
                                // Multi-select appends the code, so the submit order is the tap
                                // order after any seeded codes.
                                icon_selection.setBackgroundResource(R.drawable.ic_item_selected_active);
                            }
                        }
                    }
                });
            }
        }
    }


}
