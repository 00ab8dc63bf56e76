/*
 * Builds a leanback rows screen either for one section page of the catalog (home, live, catch-up,
 * movies, TV shows and others) or for a catch-up listing of a channel's programs grouped by day.
 * Arguments read in onAttach set the screen type and target page. These decide which header
 * onCreateView inflates and which SDK requests makeAPIRequest issues. Each response appends list
 * rows to listRows, and loadRows turns every list row not yet shown into an adapter row; on the
 * home page it first waits until the banner, menu and section-metadata replies have all been
 * counted. Section data is paged in eight metadata entries at a time as the selection nears the
 * end, and on resume the rows are partly refreshed or fully reloaded depending on the data's age.
 * Row ids are assigned so that each matches its list row's index in listRows, which is how clicks
 * and updates find the list row behind an adapter row.
 */
package com.evberen.tvapp.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;

import com.evberen.firetv.R;
import com.evberen.scope.launcher.utils.MyMovie;
import com.evberen.tvapp.data.db_helper.DatabaseHandler;
import com.evberen.tvapp.data.factory.RowAdapterFactory;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.ui.interfaces.ErrorCallback;
import com.evberen.tvapp.ui.presenter.leanback.ChannelDetailsListRowPresenter;
import com.evberen.tvapp.ui.widget.helper.YuppHeaderItem;
import com.evberen.tvapp.ui.widget.helper.YuppListRow;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.BannerNavigationHelper;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.Utils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.ContentType;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.enums.TargetPage;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.model.Banner;
import com.evberen.yupptvsdk.model.Movie;
import com.evberen.yupptvsdk.model.SectionData;
import com.evberen.yupptvsdk.model.SectionMetaData;
import com.evberen.yupptvsdk.model.TVShow;
import com.evberen.yupptvsdk.model.channeldetails.ChannelDetailsResponse;
import com.evberen.yupptvsdk.model.channeldetails.Program;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;
import com.evberen.yupptvsdk.model.menu.Menu;
import com.evberen.yupptvsdk.model.menu.MenuResponse;
import com.evberen.yupptvsdk.rest.network.RestAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SectionFragment extends BaseFragment {
    public static final String TAG = SectionFragment.class.getSimpleName();
    /**
     * Number of days of programs requested for a channel's catch-up listing when the arguments
     * carry no programs.
     */
    private final int NO_OF_DAYS_CATCHUP = 15;

    /**
     * Fragment arguments, read once in onAttach; on a catch-up listing reloadData removes the
     * passed item from it so later loads go to the network.
     */
    private Bundle mBundle;
    /**
     * Child rows fragment hosted in section_rows_fragment; initFragment either creates it or
     * reuses the one the child fragment manager already holds.
     */
    private RowsSupportFragment mRowsFragment;
    /**
     * Adapter of the rows fragment. Its positions differ from row ids because banner and menu rows
     * are inserted at the top, so clicks and updates map rows through their ids instead.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private YuppTVSDK mYuppTVSDK;
    private FragmentActivity mActivity;

    /**
     * Number of section metadata entries whose data is requested together in one page by
     * processSectionData.
     */
    private int LOAD_ROWS = 8;
    /**
     * Next row id to assign. It rises in step with listRows, so each id equals its list row's
     * index; reloadData resets both together.
     */
    private int HEADER_ID = 0;
    /**
     * Version value passed to the base menu request.
     */
    private int API_VERSION = 5;
    private String title;
    private String headertittle;
    private String code;
    private String sourceScreen;
    /**
     * Set for the section and catch-up screen types; addHeaderView inflates a top header only when
     * this is true.
     */
    private boolean showTopView = false;
    /**
     * True while unread metadata entries may remain; processSectionData clears it once the index
     * reaches the end of the list.
     */
    private boolean loadMore = false;
    private boolean isSearchIconClicked = false;
    /**
     * Gate for loadRows. Non-home pages set it before requesting, while home waits for the menu
     * response, so no rows are shown before the menu row can be placed.
     */
    private boolean isMenuAPISuccess = false;
    /**
     * These two record whether the menu and banner rows are in the adapter, which fixes their
     * positions (banner at 0, menu at 0 or 1) for focus handling and for row-index mapping.
     */
    private boolean hasMenuRow = false;
    private boolean hasBannerRow = false;
    /**
     * True when no section-data page request is outstanding; the selection listener clears it when
     * it starts one, so a second page is not requested in parallel.
     */
    private boolean processSectionData = false;
    /**
     * Set after a timed full reload from refreshRows; loadRows then skips opening the mini player
     * for the banner row.
     */
    private boolean isDataRefreshed = false;
    /**
     * Set when the arguments carry an app-recommendation item; the fragment stays hidden until
     * onResume performs that navigation.
     */
    private boolean fromAppRecommendation = false;
    /**
     * Limits requestMenus to one request per load cycle; reloadData clears it.
     */
    private boolean isMenuAPICalled = false;
    /**
     * Whether the rows should currently be shown; hideShowFragment writes it, and the focus and
     * visibility steps in loadRows and the selection listener check it.
     */
    private boolean fragmentVisibility = true;
    /**
     * Makes the recommendation navigation run at most once per fragment instance.
     */
    private boolean isPerformedRecommendationNavigation = false;
    /**
     * Prevents a second continue-watching row when later pages or partial updates return that
     * section again.
     */
    private boolean isContinueWatchingRowCreated = false;
    /**
     * Home-page responses that loadHomeRows must count before it calls loadRows: banners, menus
     * and section metadata.
     */
    private final int TOTAL_HOME_API_CALLS = 3;
    private int COUNTER_HOME_API_CALL = 0;
    /**
     * The empty default keeps the equalsIgnoreCase calls on it from failing when the arguments
     * have no target-page key.
     */
    private String targetPage = "";
    private FrameLayout frameLayout;
    private FrameLayout top_view;
    private FrameLayout section_rows_fragment;
    /**
     * Analytics source path built in getBundleData; for example, a source of Home and a title of
     * Movies give Home - Movies. Click handling appends the row to it to form navigationFrom.
     */
    private StringBuilder sourceScreenBuilder = new StringBuilder();
    private ScreenType mScreenType;
    /**
     * Player type taken from the arguments and passed along with analytics events.
     */
    private int playerType = 0;
    /**
     * Created together with the fragment, so it posts to the looper of the thread that constructs
     * it.
     */
    private Handler requestHandler = new Handler();
    /**
     * Posted by requestFocusItems. Gives focus to the rows grid only while the rows container is
     * visible, and restores a saved row index once if it is still within the adapter, then clears
     * it.
     */
    private Runnable requestFocusRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRowsFragment != null && mRowsFragment.getVerticalGridView() != null && section_rows_fragment.getVisibility() == View.VISIBLE) {
                YuppLog.d(TAG, "requestingFocus");
                mRowsFragment.getVerticalGridView().requestFocus();
                if (lastSelectedRowIndex > -1 && lastSelectedRowIndex < mRowsAdapter.size()) {
                    mRowsFragment.setSelectedPosition(lastSelectedRowIndex);
                    lastSelectedRowIndex = -1;
                }
            }
        }
    };
    /**
     * Set once channel programs are loaded; click handling then treats EPG items as catch-up
     * entries and navigates only to playable ones.
     */
    private boolean catchUpDetail = false;
    /**
     * Source text for the last click, made of the source path plus the row; handed to the
     * navigation calls, including those deferred until a dialog button is pressed.
     */
    private String navigationFrom;
    /**
     * List rows in id order. loadRows shows the ones beyond the adapter's current size, and clicks
     * and updates look rows up here by row id.
     */
    private List<YuppListRow> listRows = new ArrayList<>();
    /**
     * Section metadata for the page, consumed in pages of LOAD_ROWS entries starting at
     * SECTION_METADATA_LIST_INDEX.
     */
    private List<SectionMetaData> mSectionsMetaDataList = new ArrayList<>();
    /**
     * Maps a section code to its personalized flag; row adapters are created with true unless the
     * code maps to true here.
     */
    private HashMap<String, Boolean> sectionViewAllMap = new HashMap<>();
    /**
     * Index of the next metadata entry not yet requested.
     */
    private int SECTION_METADATA_LIST_INDEX = 0;
    /**
     * Last banner list received, including streaming banners that are left out of the banner row;
     * this list is handed to the mini player.
     */
    private List<Banner> banners = new ArrayList<>();
    private Button action_sign_in;
    /**
     * Row position for requestFocusRunnable to restore; -1 means there is none.
     */
    private int lastSelectedRowIndex = -1;
    /**
     * Time of the last full load in milliseconds; zero means nothing has loaded yet, and
     * refreshRows then does nothing.
     */
    private long dataLoadTime = 0;
    private final int INTERVAL = 15 * 60 * 1000;// 15 minutes

    /**
     * Maps a section code to its index in mSectionsMetaDataList and is rebuilt after each
     * loadRows; a duplicate code keeps the later index. The partial refresh and getRowIndex read
     * it.
     */
    private final HashMap<String, Integer> mcontentHeaderCode = new HashMap<>();
    private int index = 0;
    /**
     * Blocks further banner clicks until the current deep-link parsing reports completion.
     */
    private boolean bannerDeepLinkIsInProgress = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        mBundle = getArguments();
        // Arguments are read here, before onCreateView, because initFragment and addHeaderView
        // depend on the screen type, target page and showTopView they set. A recommendation
        // argument calls hideShowFragment(false) while no views exist yet, so only
        // fragmentVisibility changes.
        getBundleData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        YuppLog.d(TAG, "#onCreateView");
        View view = inflater.inflate(R.layout.us_fragment_section, container, false);
        initFragment(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        YuppLog.d(TAG, "#onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The first load starts here. The reload flag is then cleared because these requests
        // already bring fresh data, which keeps onResume from reloading again.
        makeAPIRequest();
        PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_reload_data", false);
    }

    @Override
    public void onStart() {
        YuppLog.d(TAG, "#onStart");
        super.onStart();
        // Keeps the selected row at a fixed pixel offset from the top of the grid rather than at a
        // percentage, with no edge alignment; home uses its own offset to leave room for the
        // search header.
        VerticalGridView verticalGridView = mRowsFragment.getVerticalGridView();
        int rowAlignTop = getResources().getDimensionPixelSize(R.dimen.section_rows_fragment_align_top);
        if (mScreenType.equals(ScreenType.SECTION_SCREEN) && targetPage.equalsIgnoreCase(TargetPage.EVBEREN_HOME.getValue())) {
            rowAlignTop = getResources().getDimensionPixelSize(R.dimen.home_section_rows_fragment_align_top);
        }
        verticalGridView.setItemAlignmentOffset(0);
        verticalGridView.setItemAlignmentOffsetPercent(VerticalGridView.ITEM_ALIGN_OFFSET_PERCENT_DISABLED);
        verticalGridView.setWindowAlignmentOffset(rowAlignTop);
        verticalGridView.setWindowAlignmentOffsetPercent(VerticalGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
        verticalGridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_NO_EDGE);
        verticalGridView.setFocusable(false);
        verticalGridView.setFocusableInTouchMode(false);
    }

    @Override
    public void onResume() {
        YuppLog.e(TAG, "#onResume :: " + PreferenceUtils.instance(mActivity).getBooleanPreference("pref_key_reload_data"));
        YuppLog.e(TAG, "#onResume#targetPage :: " + (targetPage == null ? "null" : targetPage));
        YuppLog.e(TAG, "#onResume#mScreenType :: " + (mScreenType != null ? mScreenType.getValue() : "null"));
        super.onResume();
        // Nothing below runs unless this fragment is the activity's top fragment, or unless it is
        // a catch-up listing, which continues either way.
        if (!((mActivity != null && ((MainActivity) mActivity).isThisTopFragment(this)) || (mScreenType != null && mScreenType.equals(ScreenType.SECTION_CATCHUP_DETAIL)))) {
            return;
        }
        fragmentVisibility = true;
        // Focus and visibility are restored only when the main browse container holds a section or
        // view-pager fragment; a failed lookup leaves this null and skips that step.
        Fragment browsefragment = null;
        try {
            browsefragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        } catch (Exception e) {
        }
        if (section_rows_fragment != null && browsefragment != null &&
                (browsefragment instanceof SectionFragment || browsefragment instanceof ViewPagerFragment)) {
            requestFocusItems();
            if (isSearchIconClicked) {
                isSearchIconClicked = false;
            }
            // Shows the rows again after search or another navigation hid them; hideShowFragment
            // hides them instead if this fragment is not on top.
            hideShowFragment(true);
            // A launch from a recommendation navigates once, on the first resume that gets this
            // far.
            if (!isPerformedRecommendationNavigation && fromAppRecommendation) {
                performRecommendationNavigation();
            }
        }
        // This runs before the reload-flag check. refreshRows does nothing while the flag is set,
        // so a partial refresh and a full reload never both start here.
        refreshRows();

        // A pending reload is carried out except on the movies and TV shows pages, where the flag
        // stays set.
        if (PreferenceUtils.instance(mActivity).getBooleanPreference("pref_key_reload_data")) {
            if (!targetPage.equalsIgnoreCase(TargetPage.YUPPFLIX_MOVIES.getValue()) &&
                    !targetPage.equalsIgnoreCase(TargetPage.TVSHOWS.getValue())) {
                reloadData();
                PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_reload_data", false);
            }
        }

        // One-shot flag: the player switch is requested once and the flag is then cleared.
        boolean swichPlayer = PreferenceUtils.instance(mActivity).getBooleanPreference("pref_key_switch_player");
        if (swichPlayer) {
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).switchPlayer();
            }
            PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_switch_player", false);
        }

        if (mScreenType.equals(ScreenType.SECTION_SCREEN)
                && targetPage.equalsIgnoreCase(TargetPage.EVBEREN_HOME.getValue())
                && YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
            getRecentlyWatchedData();
        }
    }

    /**
     * Chooses between a partial refresh and a full reload based on the data's age and the page,
     * but only once something has loaded and no reload is pending. The checks run in order. A
     * catch-up page with a signed-in user after 2 seconds gets a partial update. A catch-up
     * listing, home or live after 15 minutes (900000 ms) gets a full reload. Home or live with a
     * signed-in user after 2 seconds gets a partial update. For example, home resumed 20 minutes
     * after loading reloads fully, while home resumed after 5 minutes gets a partial update.
     */
    private void refreshRows() {
        if (mRowsFragment != null && mRowsAdapter != null && mRowsAdapter.size() > 0 && dataLoadTime > 0 &&
                !PreferenceUtils.instance(mActivity).getBooleanPreference("pref_key_reload_data")) {
            if (System.currentTimeMillis() - dataLoadTime >= 2 * 1000 && YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null
                    && mScreenType.equals(ScreenType.SECTION_SCREEN) && targetPage.equalsIgnoreCase(TargetPage.EVBEREN_CATCHUP.getValue())) {
                processSectionCode();
            } else if ((System.currentTimeMillis() - dataLoadTime >= 15 * 60 * 1000) && (mScreenType.equals(ScreenType.SECTION_CATCHUP_DETAIL) ||
                    (mScreenType.equals(ScreenType.SECTION_SCREEN) && (targetPage.equalsIgnoreCase(TargetPage.EVBEREN_HOME.getValue()) || targetPage.equalsIgnoreCase(TargetPage.EVBEREN_LIVE.getValue()))))) {
                reloadData();
                // Set after reloadData returns but before its responses arrive, so the reloaded
                // banner row does not reopen the mini player.
                isDataRefreshed = true;
            } else if ((System.currentTimeMillis() - dataLoadTime >= 2 * 1000) && YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null
                    && mScreenType.equals(ScreenType.SECTION_SCREEN) && (targetPage.equalsIgnoreCase(TargetPage.EVBEREN_HOME.getValue()) || targetPage.equalsIgnoreCase(TargetPage.EVBEREN_LIVE.getValue()))) {
                processSectionCode();
            }
        }
    }

    /**
     * Selects the menu row, which loadRows places at position 1 below a banner row and at 0
     * otherwise; does nothing when there is no menu row.
     */
    public void requestFocusMenuRow() {
        if (hasMenuRow) {
            if (banners == null || !hasBannerRow)
                mRowsFragment.setSelectedPosition(0, false);
            else
                mRowsFragment.setSelectedPosition(1, false);
        }
    }

    private void getRecentlyWatchedData() {
        try {
            DatabaseHandler dbHandler = new DatabaseHandler(mActivity);
            dbHandler.close();
        } catch (Exception e) {
        }
    }

    /**
     * Removing first collapses repeated requests into one pending run; posting defers the focus
     * change until the calls that triggered it have returned.
     */
    public void requestFocusItems() {
        requestHandler.removeCallbacks(requestFocusRunnable);
        requestHandler.post(requestFocusRunnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YuppLog.d(TAG, "#onActivityResult :: requestCode " + requestCode + "   resultCode - " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in, sign-up and sign-out results reload everything only on RESULT_OK, since the
        // content depends on the signed-in user; the sign-in button is updated either way.
        if (requestCode == Constants.REQUEST_CODE_SIGN_IN ||
                requestCode == Constants.REQUEST_CODE_SIGN_UP ||
                requestCode == Constants.REQUEST_CODE_SIGN_OUT) {
            if (resultCode == Activity.RESULT_OK) {
                reloadData();
            }
            signInBtnVisibility();
        }
    }

    /**
     * Resets every per-load field so the next cycle starts from empty before makeAPIRequest issues
     * new requests. This covers the home response counter, the menu gate, the banner and menu row
     * markers, the metadata paging index, the row ids and both row lists.
     */
    private void reloadData() {
        YuppLog.d(TAG, "#reloadData");
        // On a catch-up listing the passed programs are dropped, so requestChannelDetailsData
        // fetches fresh ones from the network.
        if (mScreenType != null && mScreenType.equals(ScreenType.SECTION_CATCHUP_DETAIL)) {
            mBundle.putSerializable(Constants.ITEM, null);
        }
        showProgress(true);
        fromAppRecommendation = false;
        isContinueWatchingRowCreated = false;
        isMenuAPICalled = false;
        isMenuAPISuccess = false;
        hasBannerRow = false;
        hasMenuRow = false;
        processSectionData = false;
        banners.clear();
        // Reset together with listRows so that new row ids again match list indexes.
        HEADER_ID = 0;
        listRows.clear();
        mSectionsMetaDataList.clear();
        loadMore = false;
        SECTION_METADATA_LIST_INDEX = 0;
        COUNTER_HOME_API_CALL = 0;
        mRowsAdapter.clear();
        makeAPIRequest();
        dataLoadTime = System.currentTimeMillis();
        signInBtnVisibility();
    }

    private void signInBtnVisibility() {
        if (action_sign_in != null) {
            if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                // INVISIBLE rather than GONE keeps the button's space in the header layout.
                action_sign_in.setVisibility(View.INVISIBLE);
            } else {
                action_sign_in.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        YuppLog.d(TAG, "#onDestroyView");
        // A focus request still in the queue would otherwise run against views that are being torn
        // down.
        requestHandler.removeCallbacks(requestFocusRunnable);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        YuppLog.d(TAG, "#onDestroy");
        super.onDestroy();
    }

    private void getBundleData() {
        YuppLog.e(TAG, "#getBundleData");
        if (mBundle != null) {
            if (mBundle.containsKey(Constants.ITEM_APP_RECOMMENDATION)) {
                // The fragment stays hidden until onResume performs the recommendation navigation.
                fromAppRecommendation = true;
                hideShowFragment(false);
            }
            if (mBundle.containsKey(Constants.ITEM)) {
                // A launcher item under ITEM triggers deep-link navigation from its tags; any
                // exception, including a wrong type in the bundle, is ignored.
                try {
                    MyMovie scopemovie = (MyMovie) mBundle.getSerializable(Constants.ITEM);
                    YuppLog.e(TAG, "#getBundleData#tag :: " + scopemovie.getTags());
                    if (scopemovie != null)
                        BannerNavigationHelper.getInstance().scopeLauncherDeepLinkNavigation(mActivity, scopemovie.getTags());
                } catch (Exception e) {
                }
            }
            if (mBundle.containsKey(Constants.SCREEN_TYPE)) {
                mScreenType = ScreenType.getType(mBundle.getString(Constants.SCREEN_TYPE));
            }
            if (mBundle.containsKey(Constants.SCREEN_SOURCE)) {
                sourceScreen = mBundle.getString(Constants.SCREEN_SOURCE);
                YuppLog.analyticsLog(TAG, "#getBundleData#sourceScreen::" + sourceScreen);
            }
            title = mBundle.getString(Constants.TITLE);
            headertittle = mBundle.getString(Constants.HEADER_TITLE);
            // Only the section screen type reads a target page; for other types targetPage keeps
            // its empty default.
            if (mScreenType == ScreenType.SECTION_SCREEN) {
                showTopView = true;
                if (mBundle.containsKey(Constants.TARGET_PAGE)) {
                    targetPage = mBundle.getString(Constants.TARGET_PAGE);
                    YuppLog.e("TAG", "Section frag" + targetPage);
                    if (targetPage != null && targetPage.equalsIgnoreCase(TargetPage.EVBEREN_HOME.getValue())) {
                        CTAnalyticsUtils.getInstance().trackBrowseEvents(getActivity(), title);
                    }
                    NavigationUtils.setSectionPage(title);
                    // With no source passed, the path is just the title.
                    if (sourceScreen != null && !sourceScreen.isEmpty()) {
                        sourceScreenBuilder.append(sourceScreen).append(" - ").append(title);
                    } else {
                        sourceScreenBuilder.append(title);
                    }
                }
            } else if (mScreenType == ScreenType.SECTION_CATCHUP_DETAIL || mScreenType == ScreenType.SUGGESTED_CATCHUP || mScreenType == ScreenType.BESTOFCATCHUP) {
                showTopView = true;
                // The catch-up screen types read the code that requestChannelDetailsData passes to
                // the channel-details request.
                code = mBundle.getString(Constants.ITEM_CODE);
                switch (mScreenType) {
                    case SECTION_CATCHUP_DETAIL:
                        // Left ending in a separator; click handling appends the day header name
                        // directly.
                        sourceScreenBuilder.append(sourceScreen).append(" - ");
                        break;
                    case SUGGESTED_CATCHUP:
                        sourceScreenBuilder.append(sourceScreen).append(" - ").append(title);
                        break;
                    case BESTOFCATCHUP:
                        // When coming from a player, the best-of-catch-up label is appended;
                        // otherwise only the separator is.
                        if (sourceScreen != null && (sourceScreen.equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_CATCH_UP_PLAYER) || sourceScreen.equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_LIVE_TV_PLAYER))) {
                            sourceScreenBuilder.append(sourceScreen).append(" - ").append(AnalyticsUtils.SCREEN_SOURCE_BEST_OF_CATCH_UP);
                        } else {
                            sourceScreenBuilder.append(sourceScreen).append(" - ");
                        }
                        break;
                }
            }
            if (mBundle.containsKey(Constants.KEY_PLAYER_TYPE)) {
                playerType = mBundle.getInt(Constants.KEY_PLAYER_TYPE);
            }
        }
    }

    private void performRecommendationNavigation() {
        YuppLog.e(TAG, "#performRecommendationNavigation");
        // Marked before navigating so a failure is not retried on later resumes; on failure the
        // rows are shown instead.
        isPerformedRecommendationNavigation = true;
        try {
            NavigationUtils.performItemClickNavigation(mActivity, mBundle.getParcelable(Constants.ITEM_APP_RECOMMENDATION), AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION, "0");
        } catch (Exception e) {
            e.printStackTrace();
            fragmentVisibility = false;
            hideShowFragment(true);
        }
    }

    private void initFragment(View view) {
        initBasicViews(view);
        // The freshly inflated layout has no parent yet, so this is the layout root itself; header
        // layouts are added to it.
        frameLayout = (FrameLayout) view.getRootView();
        section_rows_fragment = (FrameLayout) view.findViewById(R.id.section_rows_fragment);
        addHeaderView(view);
        // After recreation the child manager may already hold a rows fragment; reusing it avoids
        // placing a second one in the same container.
        if (getChildFragmentManager().findFragmentById(R.id.section_rows_fragment) == null) {
            mRowsFragment = new RowsSupportFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.section_rows_fragment, mRowsFragment).commit();
        } else {
            mRowsFragment = (RowsSupportFragment) getChildFragmentManager().findFragmentById(R.id.section_rows_fragment);
        }

        mRowsFragment.setOnItemViewSelectedListener(mOnItemViewSelectedListener);
        mRowsFragment.setOnItemViewClickedListener(mOnItemViewClickedListener);
        mRowsFragment.setExpand(true);
        // The catch-up listing uses its own row presenter. Both presenters are given 1 as the
        // focus zoom factor and have shadows turned off.
        if (mScreenType.equals(ScreenType.SECTION_CATCHUP_DETAIL)) {
            ChannelDetailsListRowPresenter listRowPresenter = new ChannelDetailsListRowPresenter(1);
            listRowPresenter.setShadowEnabled(false);
            mRowsAdapter = new ArrayObjectAdapter(listRowPresenter);
        } else {
            ListRowPresenter listRowPresenter = new ListRowPresenter(1);
            listRowPresenter.setShadowEnabled(false);
            mRowsAdapter = new ArrayObjectAdapter(listRowPresenter);
        }
        mRowsFragment.setAdapter(mRowsAdapter);
        // Progress stays on until loadRows or an error path turns it off.
        showProgress(true);
    }

    private void addHeaderView(View view) {
        if (mActivity != null) {
            // Headers are added only for screen types that set showTopView. The home page gets
            // search plus sign-in, a catch-up listing gets its title prefixed with the catch-up
            // label, and other pages show headertittle. Every branch sets top_view, which
            // updateTopHeaderVisibility later shows or hides.
            if (showTopView) {
                YuppLog.d(TAG, "#addHeaderView#showTopView :: " + showTopView);
                YuppLog.d(TAG, "#addHeaderView#targetPage :: " + targetPage);
                LayoutInflater header_inflater = LayoutInflater.from(mActivity);
                if (targetPage != null && targetPage.equalsIgnoreCase(TargetPage.EVBEREN_HOME.getValue())) {
                    frameLayout.addView(header_inflater.inflate(R.layout.us_header_layout_home_search, frameLayout, false));
                    top_view = (FrameLayout) view.findViewById(R.id.top_search_view);
                    final TextView search_hint = (TextView) view.findViewById(R.id.search_hint);
                    final ImageView search_icon = (ImageView) view.findViewById(R.id.search_icon);
                    search_icon.setBackgroundResource(R.drawable.us_ic_search_static);
                    // Swaps the search drawable and the hint colour so focus on the icon is
                    // visible.
                    search_icon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                search_icon.setBackgroundResource(R.drawable.us_ic_search_hover);
                                search_hint.setTextColor(getResources().getColor(R.color.us_isabelline));
                            } else {
                                search_icon.setBackgroundResource(R.drawable.us_ic_search_static);
                                search_hint.setTextColor(getResources().getColor(R.color.us_manatee));

                            }
                        }
                    });
                    search_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The rows are hidden before search opens; onResume clears
                            // isSearchIconClicked and shows them again.
                            hideShowFragment(false);
                            isSearchIconClicked = true;
                            AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SEARCH, targetPage, 0, null, null, title, sourceScreen != null ? sourceScreen : AnalyticsUtils.SOURCE_HOME_PAGE);
                            NavigationUtils.navigateToSearch(getActivity());
                        }
                    });

                    action_sign_in = (Button) view.findViewById(R.id.action_sign_in);
                    // The initial state follows the signed-in user; signInBtnVisibility refreshes
                    // it after reloads and sign-in results.
                    if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                        action_sign_in.setVisibility(View.INVISIBLE);
                    } else {
                        action_sign_in.setVisibility(View.VISIBLE);
                    }
                    action_sign_in.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle signinFromSection = new Bundle();
                            signinFromSection.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, Constants.SOURCE_SECTION_SIGNIN);
                            signinFromSection.putSerializable(ScreenType.SIGNIN.getValue(), ScreenType.SIGNIN_FROM_INTRO);
                            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, signinFromSection);
                            AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SIGNIN, AnalyticsUtils.SOURCE_HOME_PAGE, 0, null, null, null, sourceScreenBuilder.toString());
                            NavigationUtils.navigateToSignIn(getActivity(), ScreenType.SIGNIN.getValue(), Constants.SOURCE_SECTION_SIGNIN);
                        }
                    });

                    YuppLog.d(TAG, "#initFragment#top_search_view");
                } else if (mScreenType.equals(ScreenType.SECTION_CATCHUP_DETAIL)) {
                    frameLayout.addView(header_inflater.inflate(R.layout.us_header_catchup_details_layout, frameLayout, false));
                    TextView screen_title = (TextView) view.findViewById(R.id.screenTitle);
                    screen_title.setText(getString(R.string.catchup_of) + title);
                    top_view = (FrameLayout) view.findViewById(R.id.screen_title_view);
                    YuppLog.d(TAG, "#initFragment#screen_title_view :: " + title);
                    setSearchIcon(view);
                } else {
                    frameLayout.addView(header_inflater.inflate(R.layout.us_header_layout_screen_title, frameLayout, false));
                    TextView screen_title = (TextView) view.findViewById(R.id.screenTitle);
                    screen_title.setText(headertittle);
                    top_view = (FrameLayout) view.findViewById(R.id.screen_title_view);
                    YuppLog.d(TAG, "#initFragment#screen_title_view :: headertittle " + headertittle);
                    setSearchIcon(view);
                }
                top_view.setVisibility(View.VISIBLE);
            }
        }
    }

    // resets the REST client and re-attaches the SDK preference manager
    private void resettingRestAdapter() {
        RestAdapter.getInstance(getActivity()).resetClient();
        RestAdapter.getInstance(getActivity());
        RestAdapter.getInstance(getActivity()).setPreferenceManager(mYuppTVSDK.getPreferenceManager());

    }

    /**
     * Issues the requests for the screen type, initialising the SDK first when no instance exists.
     * A catch-up listing or suggested catch-up loads channel details. The section screen loads
     * banners and menus on home, banners on movies and TV shows, and section metadata for the
     * page. Other screen types issue no request. Pages without a menu request set isMenuAPISuccess
     * up front so loadRows is not held back.
     */
    private void makeAPIRequest() {
        YuppLog.e(TAG, "#makeAPIRequest");
        // Without an SDK instance, the same dispatch runs in the init callback, and only if the
        // fragment is still added by then.
        if (YuppTVSDK.sInstance == null) {
            YuppTVSDK.init(mActivity, DeviceConfiguration.DEVICE_ID, Constants.APISERVER, new YuppTVSDK.YuppTVSDKCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    if (isAdded()) {
                        mYuppTVSDK = YuppTVSDK.getInstance();
                        resettingRestAdapter();
                        switch (mScreenType) {
                            case SECTION_CATCHUP_DETAIL:
                            case SUGGESTED_CATCHUP:
                                isMenuAPISuccess = true;
                                requestChannelDetailsData(code);
                                break;
                            case SECTION_SCREEN:
                                if (targetPage != null) {
                                    if (targetPage.equalsIgnoreCase(TargetPage.EVBEREN_HOME.getValue())) {
                                        requestBanners();
                                        requestMenus();
                                    } else if (targetPage.equalsIgnoreCase(TargetPage.YUPPFLIX_MOVIES.getValue()) || targetPage.equalsIgnoreCase(TargetPage.TVSHOWS.getValue())) {
                                        isMenuAPISuccess = true;
                                        requestBanners();
                                    } else {
                                        isMenuAPISuccess = true;
                                    }
                                    requestSectionMetaData();
                                }
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                    if (isAdded()) {
                        showProgress(false);
                        // A failed init shows a retry layout that starts the whole load again.
                        showBaseErrorLayout(true, error.getMessage(), "", new ErrorCallback() {
                            @Override
                            public void onRetryClicked() {
                                // reload
                                showErrorView(false);
                                reloadData();
                            }
                        });
                    }
                }
            });
            YuppTVSDK.setLogEnabled(true);
        } else {
            mYuppTVSDK = YuppTVSDK.getInstance();
            resettingRestAdapter();
            switch (mScreenType) {
                case SECTION_CATCHUP_DETAIL:
                case SUGGESTED_CATCHUP:
                    isMenuAPISuccess = true;
                    requestChannelDetailsData(code);
                    break;
                case SECTION_SCREEN:
                    if (targetPage.equalsIgnoreCase(TargetPage.EVBEREN_HOME.getValue())) {
                        requestBanners();
                        requestMenus();
                    } else if (targetPage.equalsIgnoreCase(TargetPage.YUPPFLIX_MOVIES.getValue()) || targetPage.equalsIgnoreCase(TargetPage.TVSHOWS.getValue())) {
                        isMenuAPISuccess = true;
                        requestBanners();
                    } else {
                        isMenuAPISuccess = true;
                    }
                    requestSectionMetaData();
                    break;
            }
        }

        // Marks the start of this load for refreshRows, although the responses arrive later.
        dataLoadTime = System.currentTimeMillis();
    }

    /**
     * Uses the programs passed in the bundle when present. Otherwise it fetches NO_OF_DAYS_CATCHUP
     * (15) days for the code. Each program with at least one EPG becomes a row, and the selected
     * index comes from getEPGIndex with day 0 flagged. headerId advances only for programs that
     * get a row, so ids match listRows positions.
     */
    private void requestChannelDetailsData(String code) {
        // Cleared first so that row ids, which start at 0 in both branches, match list indexes.
        listRows.clear();
        ChannelDetailsResponse channelResponse = null;
        try {
            // A missing or wrong-typed parcel falls back to the network request.
            channelResponse = mBundle.getParcelable(Constants.ITEM);
        } catch (Exception e) {
        }
        if (channelResponse == null || channelResponse.getPrograms() == null) {
            mYuppTVSDK.getMediaManager().getChannelDetails(code, NO_OF_DAYS_CATCHUP, new MediaCatalogManager.MediaCatalogCallback<ChannelDetailsResponse>() {
                @Override
                public void onSuccess(ChannelDetailsResponse data) {
                    if (isAdded()) {
                        catchUpDetail = true;
                        listRows.clear();
                        int headerId = 0;
                        List<Program> programList = data.getPrograms();
                        for (int i = 0; i < programList.size(); i++) {
                            Program program = programList.get(i);
                            // For these rows the header code holds the program day as text; click
                            // handling passes it on for playable EPG items.
                            YuppHeaderItem headerItem = new YuppHeaderItem(headerId, program.getTitle(), program.getDay().toString(), ContentType.EPG.getValue());
                            List<ProgramEPG> epgList = program.getEpgs();
                            if (epgList != null && epgList.size() > 0) {
                                int selectdEPGIndex = 0;
                                selectdEPGIndex = Utils.getEPGIndex(epgList, data.getChannel().getProgramId(), program.getDay().intValue() == 0 ? true : false);

                                YuppListRow listRow;
                                // Only the program at position 0 of the response has its EPGs
                                // passed through getUpdatedEPGList with the channel. Later days
                                // are shown as received, unlike the bundled path below, which
                                // updates every day.
                                if (i == 0)
                                    listRow = new YuppListRow(headerItem, Utils.getUpdatedEPGList(epgList, data.getChannel()));
                                else
                                    listRow = new YuppListRow(headerItem, epgList);
                                listRow.setSelectedIndex(selectdEPGIndex);
                                listRows.add(listRow);
                                headerId++;
                            }
                        }
                        loadRows();
                    }
                }

                @Override
                public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                    if (isAdded()) {
                        showProgress(false);
                        // A session-expired error shows its own message instead of the retry
                        // layout.
                        if (error.getCode() == Constants.SESSION_EXPIRED) {
                            showSessionExpiredText();
                        } else {
                            showBaseErrorLayout(true, error.getMessage(), "", new ErrorCallback() {
                                @Override
                                public void onRetryClicked() {
                                    // reload
                                    showErrorView(false);
                                    reloadData();
                                }
                            });
                        }
                    }
                }
            });
        } else {
            catchUpDetail = true;
            List<Program> programList = channelResponse.getPrograms();
            int headerId = 0;
            for (int i = 0; i < programList.size(); i++) {
                Program program = programList.get(i);
                YuppHeaderItem headerItem = new YuppHeaderItem(headerId, program.getTitle(), program.getDay().toString(), ContentType.EPG.getValue());
                List<ProgramEPG> epgList = program.getEpgs();
                if (epgList != null && epgList.size() > 0) {
                    int selectdEPGIndex = 0;
                    selectdEPGIndex = Utils.getEPGIndex(epgList, channelResponse.getChannel().getProgramId(), program.getDay().intValue() == 0 ? true : false);

                    YuppListRow listRow;
                    listRow = new YuppListRow(headerItem, Utils.getUpdatedEPGList(epgList, channelResponse.getChannel()));
                    listRow.setSelectedIndex(selectdEPGIndex);
                    listRows.add(listRow);
                    headerId++;
                }
            }
            loadRows();
        }
    }

    private void requestBanners() {
        mYuppTVSDK.getMediaManager().getBanners(targetPage, "", "", 10, new MediaCatalogManager.MediaCatalogCallback<List<Banner>>() {
            @Override
            public void onSuccess(List<Banner> banners) {
                if (isAdded()) {
                    YuppLog.d(TAG, "#requestBanners#onSuccess");
                    // Nothing is added for a null or empty list, but the response still counts
                    // toward the home total below.
                    if (banners != null && banners.size() > 0) {
                        YuppLog.d(TAG, "#requestBanners#BannerAdded");
                        SectionFragment.this.banners = banners;
                        // A single banner whose hasStream is "true" produces no banner row. The
                        // response is still counted through loadHomeRows before the method returns.
                        // The field still keeps the list.
                        if (banners.size() == 1 && banners.get(0).getTargetParams().getHasStream() != null && banners.get(0).getTargetParams().getHasStream().equalsIgnoreCase("true")) {
                            loadHomeRows();
                            return;
                        } else {
                            List<Banner> tempBanners = new ArrayList<>();
                            // Filters on hasStream: a banner whose value is absent or false stays
                            // in the row and any other value is left out. For example, three
                            // banners with one marked true give a two-banner row.
                            for (Banner banner : banners) {
                                if (banner.getTargetParams().getHasStream() == null || banner.getTargetParams().getHasStream().equalsIgnoreCase("false"))
                                    tempBanners.add(banner);
                            }
                            // The banner row is recognised in loadRows by its banner content type.
                            YuppHeaderItem headerItem = new YuppHeaderItem(HEADER_ID++, "banner", Constants.BANNER_HEADER_CODE, ContentType.BANNER.getValue());
                            YuppListRow listRow = new YuppListRow(headerItem, tempBanners);
                            listRows.add(listRow);
                        }
                    }
                    loadHomeRows();
                }
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                if (isAdded()) {
                    // A failed banner request still counts, so home rows can load without banners.
                    loadHomeRows();
                }
            }

        });
    }

    private void requestMenus() {
        if (!isMenuAPICalled) {
            isMenuAPICalled = true;
            mYuppTVSDK.getMediaManager().getBaseMenuVersion(API_VERSION, new MediaCatalogManager.MediaCatalogCallback<MenuResponse>() {
                @Override
                public void onSuccess(MenuResponse data) {
                    // Set before the isAdded check; it is the loadHomeRows call below that lets
                    // rows show.
                    isMenuAPISuccess = true;
                    YuppLog.d(TAG, "#requestMenu#onSuccess");

                    if (!isAdded()) {
                        return;
                    }
                    if (mActivity != null) {
                        try {
                            // The menu row is built from the home and apps menus held by the
                            // preference manager, not from the response object.
                            List<Menu> mAppsMenu = new ArrayList<>();
                            mAppsMenu.addAll(mYuppTVSDK.getPreferenceManager().getHomeMenu());
                            mAppsMenu.addAll(mYuppTVSDK.getPreferenceManager().getAppsMenu());

                            // For four device types a guide entry is added. It goes in as the
                            // third item when there are more than three entries (five entries
                            // become six with the guide at index 2) and otherwise at the end.
                            if (DeviceConfiguration.DEVICE_ID == Device.LEBARA ||
                                    DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP ||
                                    DeviceConfiguration.DEVICE_ID == Device.SCOPE ||
                                    DeviceConfiguration.DEVICE_ID == Device.LYCATV) {
                                Menu menu = new Menu();
                                menu.setTitle("TV Guide");
                                menu.setCode("TV Guide");
                                if (mAppsMenu.size() > 3) {
                                    mAppsMenu.add(2, menu);
                                } else {
                                    mAppsMenu.add(menu);
                                }
                            }

                            // A settings entry is then appended after all the others.
                            Menu menu = new Menu();
                            menu.setTitle("Settings");
                            menu.setCode("Settings");
                            mAppsMenu.add(menu);

                            if (mAppsMenu.size() > 0) {
                                YuppLog.d(TAG, "#requestMenu#MenuAdded");
                                YuppHeaderItem headerItem = new YuppHeaderItem(HEADER_ID++, Constants.APP_ITEM_HEADER_CODE, Constants.APP_ITEM_HEADER_CODE, ContentType.APP_ITEM.getValue());
                                YuppListRow listRow = new YuppListRow(headerItem, mAppsMenu);
                                listRows.add(listRow);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Called even when building the menu throws, so the home counter still
                        // advances.
                        loadHomeRows();
                    }
                }

                @Override
                public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                    if (isAdded()) {
                        YuppLog.d(TAG, "#requestMenus#onFailure::" + error.getMessage());
                        // A menu failure clears every row and list and does not call loadHomeRows,
                        // so this load cycle shows no rows; retry reloads from scratch.
                        isMenuAPISuccess = false;
                        listRows.clear();
                        mSectionsMetaDataList.clear();
                        mRowsAdapter.clear();
                        if (error.getCode() == Constants.SESSION_EXPIRED) {
                            showSessionExpiredText();
                        } else {
                            showBaseErrorLayout(true, error.getMessage(), "", new ErrorCallback() {
                                @Override
                                public void onRetryClicked() {
                                    // reload
                                    showErrorView(false);
                                    reloadData();
                                }
                            });
                        }
                    }
                }

            });
        }
    }

    private void requestSectionMetaData() {
        YuppLog.e(TAG, "#requestSectionMetaData");
        // Needs the SDK instance that makeAPIRequest sets; without it, no request is made.
        if (mYuppTVSDK != null) {
            mYuppTVSDK.getMediaManager().getSectionsMetadata(targetPage, new MediaCatalogManager.MediaCatalogCallback<List<SectionMetaData>>() {
                @Override
                public void onSuccess(List<SectionMetaData> data) {
                    if (isAdded()) {
                        if (data != null && data.size() > 0) {
                            // Replaces the metadata, starts the first page of section data, then
                            // counts this response for home. The section data arrives later and
                            // calls loadRows itself.
                            mSectionsMetaDataList.clear();
                            mSectionsMetaDataList.addAll(data);
                            processSectionData();
                            loadHomeRows();
                        } else {
                            // An empty metadata list ends the load with an error and a retry, and
                            // does not count toward the home total.
                            listRows.clear();
                            showProgress(false);
                            YuppLog.d(TAG, "#requestSectionMetaData#EMPTY SECTION META DATA");
                            showBaseErrorLayout(true, getString(R.string.error_fragment_message), "", new ErrorCallback() {
                                @Override
                                public void onRetryClicked() {
                                    // reload
                                    showErrorView(false);
                                    reloadData();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                    if (isAdded()) {
                        listRows.clear();
                        showProgress(false);
                        YuppLog.d(TAG, "#requestSectionMetaData#onFailure::" + error.getMessage());
                        if (error.getCode() == Constants.SESSION_EXPIRED) {
                            showSessionExpiredText();
                        } else {
                            showBaseErrorLayout(true, error.getMessage(), "", new ErrorCallback() {
                                @Override
                                public void onRetryClicked() {
                                    // reload
                                    showErrorView(false);
                                    reloadData();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Takes the next LOAD_ROWS metadata entries and requests their data in one call with a
     * comma-joined code list such as a,b,c, (with a trailing comma). With 20 entries, the calls
     * cover indexes 0-7, 8-15 and then 16-19, and the last call clears loadMore. With exactly 16
     * entries, the third call finds nothing left, clears loadMore and only stops the progress.
     */
    private void processSectionData() {
        YuppLog.d(TAG, "#processSectionData#mSectionsMetaDataList.size()::" + mSectionsMetaDataList.size());
        loadMore = true;
        String sectionCodes = "";
        for (int i = 0; i < LOAD_ROWS; i++) {
            if (SECTION_METADATA_LIST_INDEX >= mSectionsMetaDataList.size()) {
                loadMore = false;
                break;
            }
            SectionMetaData data = mSectionsMetaDataList.get(SECTION_METADATA_LIST_INDEX++);
            // Continue-watching is skipped once its row exists, though it still uses up one of the
            // page's slots.
            if (!isContinueWatchingRowCreated || !data.getCode().equalsIgnoreCase("continue-watching")) {
                sectionCodes += (data.getCode() + ",");
                // Records the personalized flag that decides the argument for each row adapter.
                sectionViewAllMap.put(data.getCode(), data.getPersonalized());
            }
        }
        if (!sectionCodes.isEmpty())
            requestSectionData(sectionCodes);
        else if (!loadMore) {
            showProgress(false);
            // The not-available error appears only when no row has been shown at all.
            if (mRowsAdapter.size() < 1) {
                showBaseErrorLayout(true, getString(R.string.error_content_not_available), "", new ErrorCallback() {
                    @Override
                    public void onRetryClicked() {
                        // reload
                        SECTION_METADATA_LIST_INDEX = 0;
                        listRows.clear();
                        mSectionsMetaDataList.clear();
                        showErrorView(false);
                        reloadData();
                    }
                });
            }
        }
    }

    /**
     * Builds the code list for a partial refresh from sections that the page's metadata knows. The
     * list holds recently-watched live, recently-watched catch-up (catch-up page only) and
     * continue-watching, then the configured favourites string as it is. For example, metadata
     * holding the live and continue-watching codes plus favourites fav-a gives
     * recently-watched-live,continue-watching,fav-a, and no request is sent when the list is
     * empty.
     */
    private void processSectionCode() {
        YuppLog.e(TAG, "#processSectionCode");
        String sectionCodes = "";
        if (mcontentHeaderCode.containsKey("recently-watched-live")) {
            sectionCodes += "recently-watched-live" + ",";
        }
        if (mcontentHeaderCode.containsKey("recently-watched-catchup") && targetPage.equalsIgnoreCase(TargetPage.EVBEREN_CATCHUP.getValue())) {
            sectionCodes += "recently-watched-catchup" + ",";
        }
        if (mcontentHeaderCode.containsKey("continue-watching")) {
            sectionCodes += "continue-watching" + ",";
        }
        if (YuppTVSDK.getInstance() != null && YuppTVSDK.getInstance().getPreferenceManager() != null && YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData() != null &&
                YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getUserFavouritesSections() != null) {
            sectionCodes += YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getUserFavouritesSections() + ",";
        }
        if (!sectionCodes.isEmpty()) {
            YuppLog.e(TAG, "#processSectionCode :: " + sectionCodes);
            requestSectionDataToUpdate(sectionCodes);
        }
    }

    /**
     * Turns one page of section data into list rows, skipping sections with no items so that no id
     * is spent on them. It then lets paging continue and shows the new rows.
     */
    private void requestSectionData(String sectionCodes) {
        mYuppTVSDK.getMediaManager().getSectionsData(sectionCodes, "latest", 10, -1, new MediaCatalogManager.MediaCatalogCallback<List<SectionData>>() {
            @Override
            public void onSuccess(List<SectionData> data) {
                if (isAdded()) {
                    YuppLog.d(TAG, "#requestSectionData");
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getData() != null && data.get(i).getData().size() > 0) {
                            if (data.get(i).getData() != null && data.get(i).getData().size() > 0) {
                                SectionData sectionData = data.get(i);
                                YuppHeaderItem headerItem = new YuppHeaderItem(HEADER_ID++, sectionData.getName(), sectionData.getCode(), sectionData.getDataType());
                                YuppListRow listRow = new YuppListRow(headerItem, sectionData.getData());
                                listRows.add(listRow);
                            }
                        }
                    }
                    // Lets the selection listener request the next page.
                    processSectionData = true;
                    loadRows();
                }
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                if (isAdded()) {
                    // to handle LOAD_MORE functionality
                    processSectionData = true;
                    YuppLog.d(TAG, "#requestSectionData#onFailure::" + error.getMessage());
                    showProgress(false);
                    // An error is shown only when nothing is on screen and the session has not
                    // expired; otherwise the failed page is simply dropped.
                    if (error.getCode() != Constants.SESSION_EXPIRED && mRowsAdapter.size() < 1) {
                        showBaseErrorLayout(true, error.getMessage(), "", new ErrorCallback() {
                            @Override
                            public void onRetryClicked() {
                                // reload
                                showErrorView(false);
                                reloadData();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Counts home responses and calls loadRows on exactly the third one, in whatever order the
     * banner, metadata and menu replies arrive. Later calls push the count past three and do
     * nothing. On non-home pages the count never reaches three because at most two of these
     * requests are made, so loadRows runs from the section-data callback instead.
     */
    private synchronized void loadHomeRows() {
        COUNTER_HOME_API_CALL += 1;
        if (COUNTER_HOME_API_CALL == TOTAL_HOME_API_CALLS) {
            loadRows();
        }
    }

    /**
     * Appends adapter rows for every list row beyond the adapter's current size, which assumes
     * each earlier list row produced exactly one adapter row. Does nothing until isMenuAPISuccess
     * is set. Banner and menu rows go to the top without a header title, and content rows are
     * appended with titles. It then stops the progress, requests focus and shows the rows when
     * this fragment is on top, and finally rebuilds the code-to-index map.
     */
    private void loadRows() {
        if (isAdded() && isMenuAPISuccess) {
            for (int i = mRowsAdapter.size(); i < listRows.size(); i++) {
                // A row that fails to build is skipped and the loop continues with the next one.
                try {
                    YuppListRow listRow = listRows.get(i);
                    YuppHeaderItem header = listRow.getHeaderItem();
                    HeaderItem headerItem = new HeaderItem(header.getName());
                    switch (ContentType.getContentType(header.getType())) {
                        case BANNER:
                            // Only the first banner row is placed, at position 0.
                            if (!hasBannerRow) {
                                mRowsAdapter.add(0, new ListRow(listRow.getHeaderItem().getId(), null, new RowAdapterFactory(mActivity).getRowAdapter(listRow).createListRowAdapter(false)));
                                hasBannerRow = true;
                                // open the mini player for the banners
                                if (!isDataRefreshed && !fromAppRecommendation) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((MainActivity) mActivity).openMiniPlayerForBanner(banners);
                                        }
                                    }, 300);
                                }
                            }
                            break;
                        case CHANNEL:
                        case EPG:
                        case TVSHOW:
                        case MOVIE:
                        case TVSHOW_EPISODE:
                        case USER_FAV_WATCHLIST:
                            // The flag argument is true unless the section's metadata marked it as
                            // personalized.
                            mRowsAdapter.add(new ListRow(listRow.getHeaderItem().getId(), headerItem, new RowAdapterFactory(mActivity).getRowAdapter(listRow).createListRowAdapter(!sectionViewAllMap.containsKey(header.getCode()) || !sectionViewAllMap.get(header.getCode()))));
                            break;
                        case CONTINUE_WATCHING:

                            // Recorded so that later pages and partial refreshes do not add a
                            // second continue-watching row.
                            isContinueWatchingRowCreated = true;
                            mRowsAdapter.add(new ListRow(listRow.getHeaderItem().getId(), headerItem, new RowAdapterFactory(mActivity).getRowAdapter(listRow).createListRowAdapter(!sectionViewAllMap.containsKey(header.getCode()) || !sectionViewAllMap.get(header.getCode()))));
                            break;
                        case APP_ITEM:
                            if (!hasMenuRow) {
                                // Goes below the banner row when one is shown and on top
                                // otherwise, which is the position requestFocusMenuRow expects.
                                if (hasBannerRow) {
                                    mRowsAdapter.add(1, new ListRow(listRow.getHeaderItem().getId(), null, new RowAdapterFactory(mActivity).getRowAdapter(listRow).createListRowAdapter(false)));
                                } else {
                                    mRowsAdapter.add(0, new ListRow(listRow.getHeaderItem().getId(), null, new RowAdapterFactory(mActivity).getRowAdapter(listRow).createListRowAdapter(false)));
                                }
                                hasMenuRow = true;
                            }
                            break;
                    }
                } catch (Exception e) {

                }
            }
            showProgress(false);
            if ((mActivity != null && ((MainActivity) mActivity).isThisTopFragment(this))) {
                YuppLog.e(TAG, "#loadRows#isThisTopFragment :: true");
            } else {
                YuppLog.e(TAG, "#loadRows#isThisTopFragment :: false");
            }
            // Focus is taken only while the rows are meant to be visible and the fragment is on
            // top, or on a catch-up listing.
            if (fragmentVisibility && ((mActivity != null && ((MainActivity) mActivity).isThisTopFragment(this)) || mScreenType.equals(ScreenType.SECTION_CATCHUP_DETAIL))) {
                requestFocusItems();
            }

            try {
                YuppLog.d(TAG, "#loadRows#fragmentVisibility :: " + fragmentVisibility);
                if (fragmentVisibility && mActivity != null && ((MainActivity) mActivity).isThisTopFragment(this) && section_rows_fragment.getVisibility() != View.VISIBLE) {
                    section_rows_fragment.setVisibility(View.VISIBLE);
                    YuppLog.d(TAG, "#loadRows#fragmentVisibility#section_rows_fragment.setVisibility(View.VISIBLE)");
                }
                YuppLog.d(TAG, "#loadRows#section_rows_fragment.getVisibility() :: " + section_rows_fragment.getVisibility());
                YuppLog.d(TAG, "#loadRows#top_view.getVisibility() :: " + top_view.getVisibility());
            } catch (Exception e) {
            }
        }
        // Runs even when the gate above skipped everything, keeping the map in step with the
        // current metadata.
        setSectionMetaDataCode();
    }

    /**
     * Hides the header once the selection moves below the first row. For example, position 2 of
     * five rows hides it and position 0 shows it; with no rows fragment or an empty adapter it
     * stays visible.
     */
    private void updateTopHeaderVisibility() {
        YuppLog.d(TAG, "#updateTopHeaderVisibility");
        int selectdIndex = -1;
        if (mRowsFragment != null) {
            selectdIndex = mRowsFragment.getSelectedPosition();
        }
        if (top_view != null) {
            top_view.setVisibility((selectdIndex > 0 && mRowsAdapter != null && mRowsAdapter.size() != 0) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Search click for the title and catch-up headers: it logs the analytics event, hides the rows
     * and opens search, as the home header does.
     */
    public void setSearchIcon(View v) {
        final ImageView search_icon = (ImageView) v.findViewById(R.id.search_icon);
        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YuppLog.e(TAG, "#sourceScreen : " + sourceScreen + "#targetPage : " + targetPage + "#title : " + title);
                AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SEARCH, targetPage, 0, null, null, title, sourceScreen != null ? sourceScreen : AnalyticsUtils.SOURCE_HOME_PAGE);
                hideShowFragment(false);
                isSearchIconClicked = true;
                NavigationUtils.navigateToSearch(getActivity());
            }
        });
    }

    /**
     * Shows the rows only when asked to and when the fragment is on top or is a catch-up listing;
     * in every other case it hides the rows and the header, even for a show request.
     * fragmentVisibility always takes the requested value.
     */
    public void hideShowFragment(boolean isShow) {
        fragmentVisibility = isShow;
        YuppLog.e(TAG, "#hideShowFragment#isShow :: " + isShow);
        if (isShow && ((mActivity != null && ((MainActivity) mActivity).isThisTopFragment(this)) || (mScreenType != null && mScreenType.equals(ScreenType.SECTION_CATCHUP_DETAIL)))) {
            if (section_rows_fragment != null) {
                section_rows_fragment.setVisibility(View.VISIBLE);
            }
            // Header visibility then follows the current selection rather than being forced on.
            updateTopHeaderVisibility();
        } else {
            if (section_rows_fragment != null) {
                section_rows_fragment.setVisibility(View.GONE);
                YuppLog.e(TAG, "#hideShowFragment# section_rows_fragment.setVisibility(View.INVISIBLE)");
            }
            if (top_view != null) {
                top_view.setVisibility(View.GONE);
            }
        }
    }

    private OnItemViewClickedListener mOnItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Row ids equal listRows indexes, so the adapter position, which banner and menu rows
            // shift, is not used here.
            final int rowIndex = (int) row.getId();
            if (targetPage != null && !targetPage.isEmpty()) {
                NavigationUtils.setSectionPage(title);
            }
            YuppLog.e(TAG, "SctionPage" + NavigationUtils.getSectionPage());
            // A view-all tile opens the full listing for its row.
            if (item instanceof String && ((String) item).equalsIgnoreCase("viewAll")) {
                if (listRows.size() > 0 && rowIndex < listRows.size()) {
                    YuppListRow listRow = listRows.get(rowIndex);
                    AnalyticsUtils.getInstance().trackLocalyticsEvent(mScreenType, targetPage, playerType, null, listRow.getHeaderItem(), title, sourceScreenBuilder.toString());
                    NavigationUtils.performViewAllNavigation(mActivity, "", listRow.getHeaderItem(), mScreenType, sourceScreenBuilder.toString());
                }
            } else {
                if (listRows.size() > 0 && rowIndex < listRows.size()) {

                    YuppListRow listRow = listRows.get(rowIndex);
                    // Sets the content-section code: the menu row uses a fixed section constant,
                    // EPG items use the day header name, and all other items use the row's section
                    // code.
                    if (listRow.getHeaderItem().getName().contains(Constants.APP_ITEM_HEADER_CODE))
                        NavigationUtils.setContentSectionCode(Constants.CONTENT_SECTION);
                    else if (item instanceof ProgramEPG) {
                        NavigationUtils.setContentSectionCode(listRow.getHeaderItem().getName());
                        NavigationUtils.setContentSection_Suggestion(listRow.getHeaderItem().getName());
                    } else {
                        NavigationUtils.setContentSectionCode(listRow.getHeaderItem().getCode());
                        NavigationUtils.setContentSection_Suggestion(listRow.getHeaderItem().getCode());
                    }

                    // The catch-up source already ends with a separator, so the day name is
                    // appended directly. Elsewhere a source of Home - Live and a code of
                    // top-channels give Home - Live - top-channels.
                    if (mScreenType == ScreenType.SECTION_CATCHUP_DETAIL) {
                        navigationFrom = sourceScreenBuilder.toString() + listRow.getHeaderItem().getName();
                    } else
                        navigationFrom = sourceScreenBuilder.toString() + " - " + listRow.getHeaderItem().getCode();

                    // partner content needs the terms to be accepted first
                    if (item instanceof Menu && ((Menu) item).getCode().contains("balaji") && !PreferenceUtils.instance(mActivity).getBooleanPreference("pref_key_alt_balaji_term_accepted")) {
                        // Playback is stopped before the terms dialog opens; accepting stores the
                        // preference and then navigates to the item.
                        try {
                            ((MainActivity) mActivity).exitPlayer();
                        } catch (Exception e) {
                        }
                        NavigationUtils.showDialog(mActivity, DialogType.DIALOG_ALT_BALAJI_RESTRICTION, null, new DialogListener() {
                            @Override
                            public void onButtonClicked(Button button) {
                                PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_alt_balaji_term_accepted", true);
                                NavigationUtils.performItemClickNavigation(mActivity, item, navigationFrom.toString(), null);
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                    } else {


                        // Menu items are not tracked here.
                        if (!(item instanceof Menu))
                            AnalyticsUtils.getInstance().trackLocalyticsEvent(mScreenType, targetPage, playerType, item, listRow.getHeaderItem(), title, sourceScreenBuilder.toString());
                        // On a catch-up listing only playable EPG items navigate, and they carry
                        // the day code; other items navigate without one.
                        if (catchUpDetail) {
                            if (item instanceof ProgramEPG) {
                                ProgramEPG epg = (ProgramEPG) item;
                                if (epg.isPlayable()) {
                                    NavigationUtils.performItemClickNavigation(mActivity, item, navigationFrom, listRow.getHeaderItem().getCode());
                                }
                            } else {
                                NavigationUtils.performItemClickNavigation(mActivity, item, navigationFrom, null);
                            }
                        } else {
                            // A movie whose partner, or a TV show whose partner-details code,
                            // contains the same substring also needs the terms preference before
                            // navigating.
                            if ((item instanceof Movie && ((Movie) item).getPartner() != null && ((Movie) item).getPartner().contains("balaji")) || (item instanceof TVShow && ((TVShow) item).getPartnerDetails() != null &&
                                    ((TVShow) item).getPartnerDetails().getCode().contains("balaji"))) {
                                if (!PreferenceUtils.instance(mActivity).getBooleanPreference("pref_key_alt_balaji_term_accepted")) {
                                    try {
                                        ((MainActivity) mActivity).exitPlayer();
                                    } catch (Exception e) {
                                    }
                                    NavigationUtils.showDialog(mActivity, DialogType.DIALOG_ALT_BALAJI_RESTRICTION, null, new DialogListener() {
                                        @Override
                                        public void onButtonClicked(Button button) {
                                            PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_alt_balaji_term_accepted", true);
                                            NavigationUtils.performItemClickNavigation(mActivity, item, navigationFrom.toString(), null);
                                        }

                                        @Override
                                        public void onDismiss() {

                                        }
                                    });
                                } else {
                                    if (item instanceof Banner) {
                                        // Starts deep-link parsing only when none is running. The
                                        // flag is cleared and the click is tracked when parsing
                                        // completes, so clicks in between are ignored.
                                        if (!bannerDeepLinkIsInProgress) {
                                            bannerDeepLinkIsInProgress = true;
                                            NavigationUtils.performBannerClick(mActivity, (Banner) item, new BannerNavigationHelper.BannerNavigationListener() {
                                                @Override
                                                public void onBannerParsingCompleted() {
                                                    bannerDeepLinkIsInProgress = false;
                                                    Bundle bannerBundle = new Bundle();
                                                    bannerBundle.putInt(CTAnalyticsUtils.ATTRIBUTE_BANNER_ID, ((Banner) item).getId());
                                                    bannerBundle.putString(CTAnalyticsUtils.ATTRIBUTE_BANNER_NAME, ((Banner) item).getTitle());
                                                    CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_BANNER_CLICK, bannerBundle);
                                                }
                                            });
                                        }
                                    } else
                                        NavigationUtils.performItemClickNavigation(mActivity, item, navigationFrom.toString(), null);
                                }
                            } else if (item instanceof Banner) {
                                // Same single-flight guard for banners outside the partner check:
                                // no new parsing starts until the listener reports completion.
                                if (!bannerDeepLinkIsInProgress) {
                                    bannerDeepLinkIsInProgress = true;
                                    NavigationUtils.performBannerClick(mActivity, (Banner) item, new BannerNavigationHelper.BannerNavigationListener() {
                                        @Override
                                        public void onBannerParsingCompleted() {
                                            bannerDeepLinkIsInProgress = false;
                                            Bundle bannerBundle = new Bundle();
                                            bannerBundle.putInt(CTAnalyticsUtils.ATTRIBUTE_BANNER_ID, ((Banner) item).getId());
                                            bannerBundle.putString(CTAnalyticsUtils.ATTRIBUTE_BANNER_NAME, ((Banner) item).getTitle());
                                            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_BANNER_CLICK, bannerBundle);
                                        }
                                    });
                                }
                            } else
                                NavigationUtils.performItemClickNavigation(mActivity, item, navigationFrom.toString(), null);
                        }
                    }
                }
            }
        }
    };

    private OnItemViewSelectedListener mOnItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            YuppLog.d(TAG, "#onItemSelected");
            // Acts only while the rows are visible on the top fragment, or on a catch-up listing.
            if ((fragmentVisibility && mActivity != null && ((MainActivity) mActivity).isThisTopFragment(SectionFragment.this)) || (mScreenType.equals(ScreenType.SECTION_CATCHUP_DETAIL))) {
                updateTopHeaderVisibility();
                YuppLog.d(TAG, "#onItemSelected#processSectionData :: " + processSectionData);
                // Requests the next page when the selected row's id is among the last ones; with
                // ten adapter rows, ids 7 and above qualify. This happens only while more metadata
                // remains and no page is pending.
                if (processSectionData && loadMore && row.getId() > (mRowsAdapter.size() - 4)) {
                    processSectionData();
                    // Cleared after the request starts; the response sets it again.
                    processSectionData = false;
                }
            }
        }
    };

    /**
     * Fetches current data for the given codes and merges it into the shown rows through
     * updateRowAdapter; an error is shown only when no row is on screen.
     */
    private synchronized void requestSectionDataToUpdate(final String sectionCodes) {
        YuppLog.e(TAG, "#requestSectionDataToUpdate#sectionCodes :: " + sectionCodes);
        mYuppTVSDK.getMediaManager().getSectionsData(sectionCodes, "latest", 10, -1, new MediaCatalogManager.MediaCatalogCallback<List<SectionData>>() {
            @Override
            public void onSuccess(List<SectionData> sectionDataList) {
                if (isAdded()) {
                    YuppLog.d(TAG, "#requestSectionDataToUpdate#onSuccess#sectionDataList.size() :: " + sectionDataList.size());
                    updateRowAdapter(sectionDataList);
                }
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                if (isAdded()) {
                    YuppLog.d(TAG, "#requestSectionDataToUpdate#onFailure::" + error.getMessage());
                    showProgress(false);
                    if (mRowsAdapter.size() < 1) {
                        showBaseErrorLayout(true, error.getMessage(), "", new ErrorCallback() {
                            @Override
                            public void onRetryClicked() {
                                // reload
                                showErrorView(false);
                                reloadData();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the code-to-index map from the whole metadata list, including sections whose data
     * has not been paged in yet, so that processSectionCode and getRowIndex can find them.
     */
    private void setSectionMetaDataCode() {
        mcontentHeaderCode.clear();
        String userFavouriteWatchListSections = null;
        SectionMetaData sectionMetaData;
        if (YuppTVSDK.getInstance() != null && YuppTVSDK.getInstance().getPreferenceManager() != null && YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData() != null && YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getUserFavouritesSections() != null &&
                !YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getUserFavouritesSections().isEmpty()) {
            userFavouriteWatchListSections = YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getUserFavouritesSections();
        }
        YuppLog.e(TAG, "userFavouriteWatchListSections :: " + userFavouriteWatchListSections);
        for (int i = 0; i < mSectionsMetaDataList.size(); i++) {
            try {
                sectionMetaData = mSectionsMetaDataList.get(i);
                if (!sectionMetaData.getCode().equalsIgnoreCase("recently-watched-live") && !sectionMetaData.getCode().equalsIgnoreCase("recently-watched-catchup")
                        && !sectionMetaData.getCode().equalsIgnoreCase("continue-watching") && userFavouriteWatchListSections != null) {
                    sectionMetaData.getCode().contains(userFavouriteWatchListSections);
                }
                mcontentHeaderCode.put(sectionMetaData.getCode(), i);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps a section code to its adapter position through its metadata index. A code that is not
     * a key of mcontentHeaderCode gives -1. On home, a menu row alone
     * adds 1 and banner plus menu add 2, e.g. metadata index 3 becomes adapter position 5. Without
     * a menu row the result is -1 and the section is not updated. Live and catch-up pages use the
     * metadata index as is; other pages get -1.
     */
    private int getRowIndex(String code) {
        int position = mcontentHeaderCode.containsKey(code) ? mcontentHeaderCode.get(code) : -1;
        YuppLog.e(TAG, "#getRowIndex#position :: " + position);
        YuppLog.e(TAG, "#getRowIndex#hasBannerRow :: " + hasBannerRow);
        YuppLog.e(TAG, "#getRowIndex#hasMenuRow :: " + hasMenuRow);
        int index = -1;
        if (position > -1) {
            if (targetPage.equalsIgnoreCase(TargetPage.EVBEREN_HOME.getValue())) {
                if (!hasBannerRow && hasMenuRow) {
                    index = position + 1;
                } else if (hasBannerRow && hasMenuRow) {
                    index = position + 2;
                } else {
                    return index;
                }
            } else if (targetPage.equalsIgnoreCase(TargetPage.EVBEREN_LIVE.getValue()) || targetPage.equalsIgnoreCase(TargetPage.EVBEREN_CATCHUP.getValue())) {
                index = position;
            } else {
                return index;
            }
            YuppLog.e(TAG, "#updateRowAdapter#mSectionsMetaDataList.get(position).getCode() :: " + mSectionsMetaDataList.get(position).getCode());
            YuppLog.e(TAG, "#updateRowAdapter#mSectionsMetaDataList.get(position).getTitle() :: " + mSectionsMetaDataList.get(position).getTitle());
            // The log lookup is bounded by the adapter size because a section not yet shown can
            // map beyond it.
            if (index < mRowsAdapter.size())
                YuppLog.e(TAG, "#updateRowAdapter#mListRow.getHeaderItem().getName() :: " + ((ListRow) mRowsAdapter.get(index)).getHeaderItem().getName());
        }
        return index;
    }

    /**
     * For each returned section that has items and a known row index, replaces the shown row with
     * the same code, or inserts a new row at the mapped position and appends it when that position
     * is past the end. Sections without items, or with index -1, are left as they are.
     */
    private void updateRowAdapter(List<SectionData> sectionDataList) {
        YuppLog.e(TAG, "#updateRowAdapter#sectionDataList :: " + sectionDataList.size());
        YuppLog.e(TAG, "#updateRowAdapter#mRowsAdapter :: " + mRowsAdapter.size());
        YuppLog.e(TAG, "#updateRowAdapter#listRows :: " + listRows.size());
        // Any exception stops the remaining updates and is only printed.
        try {
            for (int i = 0; i < sectionDataList.size(); i++) {
                SectionData sectionData = sectionDataList.get(i);
                int index = getRowIndex(sectionData.getCode());
                YuppLog.e(TAG, "#updateRowAdapter#index :: " + index);
                if (sectionData.getData() != null && sectionData.getData().size() > 0 && index != -1) {
                    boolean needToCreateRow = true;
                    for (int j = 0; j < mRowsAdapter.size(); j++) {
                        ListRow listRow = (ListRow) mRowsAdapter.get(j);
                        int rowId = (int) listRow.getId();
                        YuppLog.e(TAG, "#updateRowAdapter#rowId :: " + rowId);
                        try {
                            listRow.getHeaderItem();
                        } catch (Exception e) {
                        }
                        // Finds the list row through the row id, which is its index in listRows.
                        YuppListRow temp = (YuppListRow) listRows.get(rowId);
                        YuppLog.e(TAG, "#updateRowAdapter#temp.getHeaderItem().getName() :: " + temp.getHeaderItem().getName());
                        if (sectionData.getCode().equalsIgnoreCase(temp.getHeaderItem().getCode())) {
                            // The replacement keeps the old header item, so the row id stays
                            // valid; the entry in listRows still holds the earlier items.
                            YuppListRow updatedListRow = new YuppListRow(temp.getHeaderItem(), sectionData.getData());
                            YuppHeaderItem header = updatedListRow.getHeaderItem();
                            HeaderItem headerItem = new HeaderItem(header.getName());
                            mRowsAdapter.replace(j, new ListRow(updatedListRow.getHeaderItem().getId(), headerItem, new RowAdapterFactory(mActivity).getRowAdapter(updatedListRow).createListRowAdapter(!sectionViewAllMap.containsKey(header.getCode()) || !sectionViewAllMap.get(header.getCode()))));
                            YuppLog.e(TAG, "#updateRowAdapter#ROW INDEX :: " + j + " #ITEM :: " + temp.getHeaderItem().getName());
                            needToCreateRow = false;
                            break;
                        }
                    }
                    if (needToCreateRow) {
                        YuppLog.e(TAG, "#updateRowAdapter#needToCreateRow :: " + needToCreateRow);
                        YuppLog.e(TAG, "#updateRowAdapter#isContinueWatchingRowCreated :: " + isContinueWatchingRowCreated);
                        // A continue-watching section that arrives when that row already exists
                        // ends the whole update, so sections after it in this response are not
                        // processed.
                        if (sectionData.getCode().equalsIgnoreCase("continue-watching") && isContinueWatchingRowCreated)
                            return;
                        // A new row takes the next id and is appended to listRows, keeping ids
                        // equal to list indexes even when its adapter position comes earlier.
                        YuppHeaderItem headerItem = new YuppHeaderItem(HEADER_ID++, sectionData.getName(), sectionData.getCode(), sectionData.getDataType());
                        HeaderItem header = new HeaderItem(headerItem.getName());
                        YuppListRow listRow = new YuppListRow(headerItem, sectionData.getData());
                        // For example, a mapped index of 5 with eight rows shown inserts at
                        // position 5, while with four rows shown the row is appended at position
                        // 4.
                        if (index < mRowsAdapter.size()) {
                            listRows.add(listRow);
                            mRowsAdapter.add(index, new ListRow(listRow.getHeaderItem().getId(), header, new RowAdapterFactory(mActivity).getRowAdapter(listRow).createListRowAdapter(!sectionViewAllMap.containsKey(headerItem.getCode()) || !sectionViewAllMap.get(headerItem.getCode()))));
                            YuppLog.e(TAG, "#updateRowAdapter#needToCreateRow#ROW INDEX :: " + index + " #ITEM :: " + headerItem.getName());
                        } else {
                            listRows.add(listRow);
                            mRowsAdapter.add(mRowsAdapter.size(), new ListRow(listRow.getHeaderItem().getId(), header, new RowAdapterFactory(mActivity).getRowAdapter(listRow).createListRowAdapter(!sectionViewAllMap.containsKey(headerItem.getCode()) || !sectionViewAllMap.get(headerItem.getCode()))));
                        }
                        if (sectionData.getCode().equalsIgnoreCase("continue-watching"))
                            isContinueWatchingRowCreated = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
