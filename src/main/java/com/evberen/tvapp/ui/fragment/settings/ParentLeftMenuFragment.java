/*
 * Drives a settings screen that has a left submenu list and a child container, which swaps in a
 * detail fragment for each menu entry. onAttach reads the screen type from the arguments.
 * onCreateView binds the views and calls updateFragment, which picks the menu arrays through
 * updateItems, refreshes the adapter and loads the matching child through loadFragment. For the
 * devices screen the load waits for an async linked-devices request, whose list or error is cached
 * for children to read through getUserDevices. The sign-out button runs the user manager's logout,
 * resets local preferences and shows dialogs that lead to sign-in and finish the host activity.
 */
package com.evberen.tvapp.ui.fragment.settings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.BrowseFrameLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evberen.firetv.R;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.epg.util.PreferencesHelper;
import com.evberen.tvapp.recommendation.util.RecommendationHelper;
import com.evberen.tvapp.ui.activity.SettingsActivity;
import com.evberen.tvapp.ui.fragment.settings.account.ActivePackagesFragment;
import com.evberen.tvapp.ui.fragment.settings.account.VerticalGridViewFragment;
import com.evberen.tvapp.ui.fragment.settings.app_preference.DockSettingsFragment;
import com.evberen.tvapp.ui.fragment.settings.app_preference.LiveTVCardSettingsFragment;
import com.evberen.tvapp.ui.fragment.settings.app_preference.PlayerInteractionSettingFragment;
import com.evberen.tvapp.ui.fragment.settings.app_preference.PlayerSettingsFragment;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.model.UserLinkedDevices;

import java.util.HashMap;
import java.util.List;

public class ParentLeftMenuFragment extends Fragment{
    private final String TAG = ParentLeftMenuFragment.class.getSimpleName();

    /**
     * Index into subMenuItems of the highlighted row. The adapter colours this row and
     * focusSelectedItem scrolls to it. It starts at 0 and is not reset when updateItems swaps the
     * menu arrays.
     */
    private int selectedMenuItem = 0;
    /**
     * Row that was highlighted before the last click on a different row, so onResume can restore
     * it after returning from the voucher screen.
     */
    private int prevSelectedMenuItem = 0;
    private FragmentManager fragmentManager;
    /**
     * Display labels of the submenu, index-aligned with navSubMenuTypes, so row i maps to
     * ScreenType.getType(navSubMenuTypes[i]). It is null when the account or devices screen is
     * shown with no logged-in user.
     */
    private String[] subMenuItems;
    private String[] navSubMenuTypes;
    private Resources resources;
    private Activity mActivity;
    private ListView subMenuList;
    private SubMenuListAdapter subMenuListAdapter;
    /**
     * Cached linked-devices result. Entry 0 is served for ACTIVE_DEVICES and entry 1 for
     * ACCESSED_DEVICES.
     */
    private List<UserLinkedDevices> userDevices;
    /**
     * Error from the last failed linked-devices request. getUserDevices returns it when no list
     * entry is served, and it is null until such a failure.
     */
    private com.evberen.yupptvsdk.model.Error deviceError;
    /**
     * Screen currently shown. It selects the menu arrays in updateItems and the child fragment in
     * loadFragment.
     */
    private ScreenType mType;
    private BrowseFrameLayout fragmentContainer;
    private AppCompatButton actionSignOut;
    private ProgressBar progressBar;

    /**
     * Captures the activity for later callbacks. It also reads the screen type from the arguments
     * so onCreateView can build the matching menu; if the key is absent, mType keeps its previous
     * value.
     */
    @Override
    public void onAttach(Context context) {
        YuppLog.d(TAG, "onAttach");
        super.onAttach(context);
        mActivity = getActivity();

        Bundle args = getArguments();
        if (args.containsKey(Constants.SCREEN_TYPE)) {
            mType = ScreenType.getType(args.getString(Constants.SCREEN_TYPE));
        }
    }

    /**
     * Choosing the voucher row leaves this screen, because loadFragment navigates away for
     * VOUCHER. On return the highlight moves back to the previous row. Example: row 2 is the
     * voucher and row 0 was selected; clicking row 2 sets prev=0 and selected=2, and this resume
     * sets selected back to 0. The progress bar is hidden in every case.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs only once an adapter exists; the label is compared case-insensitively with the
        // voucher string.
        if(subMenuListAdapter!=null
                && subMenuItems[selectedMenuItem].equalsIgnoreCase(getString(R.string.voucher))){
            selectedMenuItem = prevSelectedMenuItem;
            subMenuListAdapter.notifyDataSetChanged();
            focusSelectedItem();
        }
        hideProgressBar();
    }

    /**
     * Resources are cached before initFragment and updateFragment run, because updateItems reads
     * the menu arrays from them. updateFragment then builds the menu for the type read in
     * onAttach.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        YuppLog.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_left_pane, container, false);
        resources = getResources();
        initFragment(view);
        updateFragment(mType);
        return view;
    }

    /**
     * Binds views and listeners. fragmentManager is the child fragment manager, so detail
     * fragments live inside this fragment's fragmentContainer.
     */
    private void initFragment(View view) {
        fragmentContainer = (BrowseFrameLayout) view.findViewById(R.id.fragmentContainer);
        subMenuList = (ListView) view.findViewById(R.id.submenu_list_view);
        actionSignOut = (AppCompatButton) view.findViewById(R.id.action_sign_out);
        actionSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.MYACCOUNT, AnalyticsUtils.EVENT_SIGN_OUT, 0,
                        null, null, null, AnalyticsUtils.SCREEN_SOURCE_MY_ACCOUNT);

                // The progress bar stays visible until the logout callback reports success or
                // failure.
                showProgressBar();
                YuppTVSDK.getInstance().getUserManager().logout(new UserManager.UserCallback<String>() {
                    @Override
                    public void onSuccess(String object) {
                        // The callback can arrive after the fragment is detached; returning early
                        // avoids getView() and getContext() on a detached fragment.
                        if(!isAdded()){
                            return;
                        }

                        // Marks an app-wide logout and hides this pane, plus the tab strip when
                        // the host is SettingsActivity, so the signed-in settings UI is no longer
                        // visible.
                        Constants.isAppLicationLogout = true;
                        getView().setVisibility(View.INVISIBLE);
                        FirebaseCrashlytics.getInstance().setUserId("Non LoggedIn User");

                        if(mActivity!=null && mActivity instanceof SettingsActivity){
                            ((SettingsActivity)mActivity).findViewById(R.id.setting_tabs).setVisibility(View.INVISIBLE);
                        }

                        // Resets local state tied to the user: the first-run flag goes back to
                        // true, recommendations are requested again and the consent preference is
                        // cleared.
                        PreferencesHelper.getInstance().setFirstRun(getContext().getString(R.string.pref_fist_run_key), true);
                        RecommendationHelper.getInstance().getRecommendedData(mActivity);
                        PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_is_user_consented", false);

                        hideProgressBar();
                        // Dialog buttons are told apart by their tag, which is compared with
                        // resource strings. The okay-got-it button goes straight to sign-in, and
                        // the delink button opens a second dialog. Each path that reaches sign-in
                        // sets RESULT_OK and finishes the host activity.
                        DialogListener dialogListener = new DialogListener() {
                            @Override
                            public void onButtonClicked(Button button) {
                                if(button.getTag().equals(
                                        mActivity.getResources().getString(R.string.action_okay_got_it))){
                                    Bundle eventProperties = new Bundle();
                                    eventProperties.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, AnalyticsUtils.SCREEN_SOURCE_MY_ACCOUNT);
                                    CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, eventProperties);
                                    NavigationUtils.navigateToSignIn(getActivity(), ScreenType.SIGNIN.getValue(), AnalyticsUtils.SCREEN_SOURCE_MY_ACCOUNT);
                                    mActivity.setResult(Activity.RESULT_OK);
                                    mActivity.finish();
                                } else if (button.getTag().equals(
                                        mActivity.getResources().getString(
                                                R.string.action_delink_your_account_from_this_device))){
                                    // Any button of this second dialog leads to sign-in, because
                                    // its tag is not checked here.
                                    DialogListener dialogListener = new DialogListener() {
                                        @Override
                                        public void onButtonClicked(Button button) {
                                            Bundle eventProperties = new Bundle();
                                            eventProperties.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, AnalyticsUtils.SCREEN_SOURCE_MY_ACCOUNT);
                                            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, eventProperties);

                                            AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.MYACCOUNT, AnalyticsUtils.EVENT_DELINK_DEVICE, 0,
                                                    null, null, null, AnalyticsUtils.SCREEN_SOURCE_MY_ACCOUNT);

                                            NavigationUtils.navigateToSignIn(getActivity(), ScreenType.SIGNIN.getValue(), AnalyticsUtils.SCREEN_SOURCE_MY_ACCOUNT);
                                            mActivity.setResult(Activity.RESULT_OK);
                                            mActivity.finish();
                                        }

                                        @Override
                                        public void onDismiss() {

                                        }
                                    };
                                    NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FORGET_DEVICE_MESSAGE, null, dialogListener);
                                }
                            }

                            @Override
                            public void onDismiss() {

                            }
                        };


                        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FORGET_DEVICE_SIGNOUT, null, dialogListener);
                    }

                    // On failure the error's message is shown as a toast and none of the local
                    // resets above happen.
                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        if(!isAdded()){
                            return;
                        }
                        hideProgressBar();
                        Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

        // D-pad up on the sign-out button moves focus back to the submenu list. Only that key-down
        // event is consumed; everything else returns false and falls through to default handling.
        actionSignOut.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    if( i == KeyEvent.KEYCODE_DPAD_UP){
                        subMenuList.requestFocus();
                            return true;
                    }
                }

                return false;
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        fragmentManager = getChildFragmentManager();
        // A click on the already-selected row does nothing. For a new row, the old index is saved
        // first. The highlight then moves unless the row is billing information and the logged
        // user's card status is 0. updateFragment still runs in that case, so loadFragment shows
        // the not-available dialog instead of a child.
        subMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (selectedMenuItem != i) {
                    prevSelectedMenuItem = selectedMenuItem;
                    ScreenType mMenuType =  ScreenType.getType(navSubMenuTypes[i]);
                    if(!mMenuType.equals(ScreenType.BILLING_INFORMATION) ||
                            (mMenuType.equals(ScreenType.BILLING_INFORMATION) && YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getCardStatus()!=0)){
                        selectedMenuItem = i;
                        subMenuListAdapter.notifyDataSetChanged();
                    }
                    updateFragment(ScreenType.getType(navSubMenuTypes[i]));
                }
            }
        });
    }

    /**
     * Both progress helpers check for null before touching the bar, since they are reached from
     * several callbacks as well as from onResume.
     */
    public void hideProgressBar(){
        if(progressBar !=null){
            progressBar.setVisibility(View.GONE);

        }
    }
    public void showProgressBar(){
        if(progressBar !=null){
            progressBar.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Scrolls the list to the highlighted row and gives it focus; onResume calls it after
     * restoring the highlight.
     */
    public void focusSelectedItem(){
        subMenuList.setSelection(selectedMenuItem);
        subMenuList.requestFocus();
    }

    /**
     * Replaces the cached list that getUserDevices serves from on later calls.
     */
    public void updateUserDevices(List<UserLinkedDevices> devices) {
        userDevices = devices;
    }

    /**
     * Returns either a UserLinkedDevices entry or the cached error, so callers must check the
     * runtime type. With a non-empty list, ACTIVE_DEVICES gets entry 0 and ACCESSED_DEVICES gets
     * entry 1. With a one-element list, the index-1 lookup throws, the exception is swallowed and
     * deviceError is returned. Other types, a null type or an empty list also end at deviceError,
     * which may be null.
     */
    public Object getUserDevices(ScreenType type) {
        try {
            switch (type) {
                case ACTIVE_DEVICES:
                    if(userDevices!=null && userDevices.size()>0)
                        return userDevices.get(0);
                    break;
                case ACCESSED_DEVICES:
                    if(userDevices!=null && userDevices.size()>0)
                        return userDevices.get(1);
                    break;
            }
        } catch (Exception e) {

        }
        return deviceError;
    }

    /**
     * Sets mType, rebuilds the menu arrays and adapter, and focuses the highlighted row unless the
     * target is billing with card status 0. Any exception here is printed and mType falls back to
     * MYACCOUNT, but the type argument is still used below. The progress bar is then shown. The
     * child is loaded now for every type except DEVICES, whose child loads from the linked-devices
     * callback started in updateItems.
     */
    public void updateFragment(@NonNull ScreenType type) {
        try {
            mType = type;
            updateItems();
            // subMenuItems is null when updateItems hid the menu for a missing logged user, and
            // the adapter is then neither created nor refreshed.
            if(subMenuItems!=null) {
                // The adapter is created once and afterwards only refreshed, since it reads
                // subMenuItems and selectedMenuItem directly.
                if (subMenuListAdapter == null) {
                    subMenuListAdapter = new SubMenuListAdapter();
                    subMenuList.setAdapter(subMenuListAdapter);
                } else {
                    subMenuListAdapter.notifyDataSetChanged();
                }

                if(!type.equals(ScreenType.BILLING_INFORMATION) ||
                        (type.equals(ScreenType.BILLING_INFORMATION) && YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getCardStatus()!=0)){
                    subMenuList.setSelection(selectedMenuItem);
                    subMenuList.requestFocus();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            mType = ScreenType.MYACCOUNT;
        }

        showProgressBar();
        if(!type.equals(ScreenType.DEVICES)){
            loadFragment();
        }
    }

    /**
     * Chooses the label and type arrays for mType. The choice depends on
     * DeviceConfiguration.DEVICE_ID and, for app preferences, on NavigationUtils.isIndia() and on
     * Android P or later. Any other type leaves both arrays unchanged, so a sub-screen such as
     * PROFILE keeps its parent's menu.
     */
    private void updateItems() {
        switch (mType) {
            case MYACCOUNT:
                // Without a logged user both panes are hidden and the menu is cleared; the
                // sign-out button's visibility is not touched on this path.
                if(YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser()==null){
                    subMenuList.setVisibility(View.GONE);
                    fragmentContainer.setVisibility(View.GONE);
                    subMenuItems = null;
                }else {
                    subMenuList.setVisibility(View.VISIBLE);
                    fragmentContainer.setVisibility(View.VISIBLE);
                    // The three listed device ids, the FIRETV id and all others each get their own
                    // account arrays. Labels and types are always swapped together to keep them
                    // index-aligned.
                    if (DeviceConfiguration.DEVICE_ID == Device.LEBARA
                            || DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP
                            || DeviceConfiguration.DEVICE_ID == Device.LYCATV) {

                        subMenuItems = resources.getStringArray(R.array.lebara_account_menu);
                        navSubMenuTypes = resources.getStringArray(R.array.lebara_nav_account_menu);
                    }else if(DeviceConfiguration.DEVICE_ID == Device.FIRETV){
                        subMenuItems = resources.getStringArray(R.array.firetv_account_menu);
                        navSubMenuTypes = resources.getStringArray(R.array.firetv_nav_account_menu);
                    } else {
                        subMenuItems = resources.getStringArray(R.array.account_menu);
                        navSubMenuTypes = resources.getStringArray(R.array.nav_account_menu);
                    }

                    actionSignOut.setVisibility(View.VISIBLE);
                }
                break;
            case DEVICES:
                if(YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser()==null){
                    subMenuList.setVisibility(View.GONE);
                    fragmentContainer.setVisibility(View.GONE);
                    subMenuItems = null;
                }else {
                    showProgressBar();
                    subMenuList.setVisibility(View.VISIBLE);
                    fragmentContainer.setVisibility(View.VISIBLE);
                    subMenuItems = resources.getStringArray(R.array.devices_menu);
                    navSubMenuTypes = resources.getStringArray(R.array.nav_devices_menu);
                    // The callback acts only if the screen is still DEVICES when the response
                    // arrives, so a late reply after switching menus does not replace the shown
                    // child. Success caches the list, failure caches the error, and both then load
                    // the child.
                    YuppTVSDK.getInstance().getUserManager().getUserLinkedDevices(new UserManager.UserCallback<List<UserLinkedDevices>>() {
                        @Override
                        public void onSuccess(List<UserLinkedDevices> object) {
                            hideProgressBar();
                            if (mType.equals(ScreenType.DEVICES)) {
                                userDevices = object;
                                loadFragment();
                            }
                        }

                        @Override
                        public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                            hideProgressBar();
                            if (mType.equals(ScreenType.DEVICES)) {
                                deviceError = error;
                                loadFragment();
                            }
                        }
                    });
                }
                break;
            // App preferences is shown whether or not a user is logged in.
            case APP_PREFERENCES:
                subMenuList.setVisibility(View.VISIBLE);
                fragmentContainer.setVisibility(View.VISIBLE);
                if (DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
                    if(NavigationUtils.isIndia()){
                        subMenuItems = resources.getStringArray(R.array.app_preference_menu_without_dock);
                        navSubMenuTypes = resources.getStringArray(R.array.nav_app_preferences_menu_without_dock);
                    }else {
                        subMenuItems = resources.getStringArray(R.array.app_preference_menu_without_player_settings);
                        navSubMenuTypes = resources.getStringArray(R.array.nav_app_preferences_menu_without_player_settings);
                    }
                }else if (DeviceConfiguration.DEVICE_ID == Device.ANDROIDTV &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    subMenuItems = resources.getStringArray(R.array.app_preference_menu_without_player_settings);
                    navSubMenuTypes = resources.getStringArray(R.array.nav_app_preferences_menu_without_player_settings);
                }else{
                    subMenuItems = resources.getStringArray(R.array.app_preference_menu);
                    navSubMenuTypes = resources.getStringArray(R.array.nav_app_preferences_menu);
                }
                break;
        }
    }

    /**
     * Returns without doing anything once the fragment is detached, because it is also reached
     * from async callbacks. Otherwise each type replaces the child in fragmentContainer with a
     * fade, mostly tagged with a ScreenType value. Several types share one child class and differ
     * only by that tag; for example, DEVICES and ACTIVE_DEVICES both load the grid tagged
     * ACTIVE_DEVICES.
     */
    private void loadFragment() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        switch (mType) {
            case DEVICES:
            case ACTIVE_DEVICES:
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                        new VerticalGridViewFragment(), ScreenType.ACTIVE_DEVICES.getValue())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case ACCESSED_DEVICES:
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                        new VerticalGridViewFragment(), ScreenType.ACCESSED_DEVICES.getValue())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case MYACCOUNT:
            case PROFILE:
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                        new VerticalGridViewFragment(), ScreenType.PROFILE.getValue())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            // The app-preferences entry opens the live TV card settings when isIndia() is true and
            // the dock settings otherwise.
            case APP_PREFERENCES:
            case DOCK_SETTINGS:
                if(NavigationUtils.isIndia()){
                    fragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                            new LiveTVCardSettingsFragment(), ScreenType.LIVE_TV_CARD_SETTINGS.getValue())
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                }else {
                    fragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                            new DockSettingsFragment(), ScreenType.DOCK_SETTINGS.getValue())
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                }
                break;
            // With card status 0 no child is loaded and the previous one stays in place. The
            // progress bar shown by updateFragment is hidden, and a cancelable message dialog is
            // shown instead.
            case BILLING_INFORMATION:
                if(YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getCardStatus()==0){
                    hideProgressBar();
                    HashMap dialogInputs = new HashMap<>();
                    dialogInputs.put("dialog_key_message", getString(R.string.billing_information_is_not_available));
                    dialogInputs.put("dialog_key_action_label", getString(R.string.action_cancel));
                    dialogInputs.put("dialog_key_set_cancelable", "true");

                    NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, dialogInputs, null);

                }else{
                    fragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                            new VerticalGridViewFragment(), ScreenType.BILLING_INFORMATION.getValue())
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                }
                break;
            case BALANCE_REFUND:
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                        new VerticalGridViewFragment(), ScreenType.BALANCE_REFUND.getValue())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            // Voucher opens a separate screen rather than a child; onResume later restores the
            // previous highlight.
            case VOUCHER:
                NavigationUtils.navigateToVoucherCode(getActivity());
                break;
            // Active packages is added without a tag, unlike the other children.
            case ACTIVE_PACKAGES:
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                        new ActivePackagesFragment())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case LIVE_TV_CARD_SETTINGS:
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                        new LiveTVCardSettingsFragment(), ScreenType.LIVE_TV_CARD_SETTINGS.getValue())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case PLAYER_SETTINGS:
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                        new PlayerSettingsFragment(), ScreenType.PLAYER_SETTINGS.getValue())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case PLAYER_INTERACTION_SETTINGS:
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                        new PlayerInteractionSettingFragment(), ScreenType.PLAYER_INTERACTION_SETTINGS.getValue())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;

        }
    }



    /**
     * Reads the outer fields live, so calling notifyDataSetChanged after changing subMenuItems or
     * selectedMenuItem is enough to redraw. getItem and getItemId both return the position itself
     * rather than a label.
     */
    private class SubMenuListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return subMenuItems.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SubMenuListAdapter.ViewHolder viewHolder;

            if (view == null) {
                view = LayoutInflater.from(mActivity).inflate(R.layout.us_subitem_left_menu, viewGroup, false);
                // Each new row gets a full-width fixed height from a dimension resource, which
                // replaces the inflated layout's params.
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.margin_default_37)));
                viewHolder = new SubMenuListAdapter.ViewHolder();
                viewHolder.subMenuText = (TextView) view.findViewById(R.id.submenu_text);
                view.setTag(viewHolder);
            } else {
                viewHolder = (SubMenuListAdapter.ViewHolder) view.getTag();
            }

            viewHolder.subMenuText.setText(subMenuItems[i]);

            // Recycled rows are recoloured on every bind, so the orange highlight follows
            // selectedMenuItem and never sticks to a reused view.
            if (i == selectedMenuItem) {
                viewHolder.subMenuText.setTextColor(resources.getColor(R.color.us_safety_orange));
            } else {
                viewHolder.subMenuText.setTextColor(resources.getColor(R.color.us_dim_gray4));
            }
            return view;
        }

        /**
         * Caches the text view lookup for a row view and is stored as that view's tag.
         */
        class ViewHolder {
            private TextView subMenuText;
        }
    }
}
