/*
 * Shows the details screen for one TV show. It takes a show code from the fragment arguments, asks
 * the SDK media catalog for the show details with the first page of episodes, and draws them in a
 * vertical RecyclerView of exactly three rows: description, season picker and episode grid.
 * Choosing a season empties the episode list and pages episodes in from the server as focus nears
 * its end. Clicking an episode or the play button checks pay type, login and mobile status before
 * handing the episode to navigation. Fields such as selectedSeasonInfo, selectedSeasonIndex,
 * loadMode, apiRequested and needsToBeScrolled are shared by the adapters and the outer scroll
 * logic, so they must be updated together.
 */
package com.evberen.tvapp.ui.fragment.details;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evberen.firetv.R;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.fragment.BaseFragment;
import com.evberen.tvapp.ui.fragment.common.CustomDialogFragment;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.IRecyclerView;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PlayerUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.Utils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.managers.payment.PaymentManager;
import com.evberen.yupptvsdk.model.AppConfig;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.TVShowEpisodes;
import com.evberen.yupptvsdk.model.TVShowSeasonEpResponse;
import com.evberen.yupptvsdk.model.payment.PaymentResponse;
import com.evberen.yupptvsdk.model.payment.TransactionResponse;
import com.evberen.yupptvsdk.model.payment.YuppflixPackageResponse;
import com.evberen.yupptvsdk.model.showdetail.Info;
import com.evberen.yupptvsdk.model.showdetail.PlayButtonInfo;
import com.evberen.yupptvsdk.model.showdetail.SeasonDetails;
import com.evberen.yupptvsdk.model.showdetail.SeasonsInfo;
import com.evberen.yupptvsdk.model.showdetail.SelectedSeasonEpisodes;
import com.evberen.yupptvsdk.model.showdetail.TVShowDetailResponse;
import com.evberen.yupptvsdk.model.user.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class TvShowDetailsFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = TvShowDetailsFragment.class.getSimpleName();
    private FragmentActivity mActivity;
    private View fragmentView;
    /**
     * Read from integer resources in initFragment and used as episode card margins (left and top
     * MARGIN_17, right 0, bottom MARGIN_20), so they must be set before any episode card holder is
     * created.
     */
    private int MARGIN_17, MARGIN_20;

    /**
     * View that onResume refocuses; the description row sets it to its play button and an episode
     * click sets it to the clicked card.
     */
    private View requestFocusView;
    /**
     * Filled in initFragment from either the content_id or the ITEM_CODE argument; becomes "-1"
     * when parsing content_id throws.
     */
    private String requestedTVShowCode;
    private TVShowDetailResponse tvShowDetails;
    private Info requestedTVShow;
    /**
     * The same list instance is handed to SeasonInfoAdapter, so clearing and refilling it here
     * changes what the season row shows.
     */
    private List<SeasonsInfo> tvShowSeasonInfoList = new ArrayList<>();
    private int totalNumberOfSeasonsInTVShow;

    //main recycler view with a row for description, a row for seasons and a row for episodes
    private RecyclerView tvShowDetailsMainRecyclerView;
    private CustomLinearLayoutManager customLinearLayoutManager;
    private TVShowDetailsRecyclerViewAdapter mAdapter;
    /**
     * Holder of the episode-grid row, kept so the outer scroll listener can turn key events back
     * on; it stays null until row 2 has been created.
     */
    private TVShowDetailsRecyclerViewAdapter.TVShowEpisodeViewHolder tvShowEpisodeViewHolder;

    //recycler view to show items of seasons
    private SeasonInfoAdapter seasonInfoAdapter;

    //recycler view to show episodes items
    private EpisodeAdapter episodeAdapter;
    /**
     * Column count of the episode grid; first-row positions 0 to 3 in onItemSelected follow from
     * it.
     */
    private final int COLUMNS = 4;
    private final int ROWS = 5;
    /**
     * Page size sent with both the details request and every season-page request; a page whose
     * count differs from it turns loadMode off.
     */
    private final int EPISODE_COUNT = 20;
    /**
     * A new page is asked for once the selected position is within this many items of the end.
     * Example: with 40 episodes loaded, selecting position 20 gives 20 >= 40 - 20 and fetches,
     * while position 19 does not.
     */
    private final int PAGINATION_THRESHOLD = 20;//(COLUMNS * ROWS)
    private SeasonsInfo selectedSeasonInfo;
    /**
     * Index into tvShowSeasonInfoList of the selected season; the details callback counts it up
     * until the season id matches, so with no match it ends equal to the list size.
     */
    private int selectedSeasonIndex = 0;
    /**
     * Mirrors the favourite flag of the details response and is flipped by the watchlist
     * add/delete callbacks; the watchlist button label is drawn from it.
     */
    private boolean isAddToWatchList = false;

    //back ground image
    private ImageView backgroundImage;

    /**
     * Pixel top of the season row (outer position 1), captured once while it is still 0. It is the
     * distance the outer list scrolls up to bring the episode grid into view, and back down
     * (negated) when a season is selected. Example: a season row top of 540 scrolls by 540 and
     * later by -540.
     */
    private int needsToBeScrolled = 0;
    /**
     * True while the last page came back full. It turns false once a page is shorter than
     * EPISODE_COUNT, and true again on a season change or a new details response.
     */
    private boolean loadMode = true;
    /**
     * True from requestTVShowSeasonEpisodes until its callback, so repeated focus events near the
     * end of the grid do not send a second page request.
     */
    private boolean apiRequested = false;
    /**
     * Set by a season click and kept true from then on; while true, each bind of the selected
     * season item asks for focus.
     */
    private boolean requestFocusSeason = false;
    private boolean callAPI = true;
    /**
     * Created when the fragment is constructed, so it runs its posts on that thread's looper; it
     * drives the transaction-status polling.
     */
    private Handler transactionStatusHandler = new Handler();

    /**
     * Scratch bundle replaced for each analytics event.
     */
    private Bundle mbundle;

    /**
     * Last episode picked for playback; the payment analytics event and the failed-payment retry
     * read it too.
     */
    private TVShowEpisodes episodeNeedsToBePlayed;
    /**
     * Cached button labels; the mobile-verification dialog gets one of them as its button text,
     * and its listener compares the clicked button's tag with updateMobileNumber.
     */
    private String updateMobileNumber, proceedMobileNumber;

    /**
     * Guards episode clicks so a second click is ignored until navigateToPlayer or a refused
     * permission check clears it.
     */
    private boolean episodeRequestedToPlay = false;

    /**
     * Highlight put on the focus_overlay of the selected episode card; onItemPreSelected removes
     * it again.
     */
    private Drawable focusedEpisodeItemDrawable;

    /**
     * Progress dialog created after a successful purchase call; the polling result or the
     * 60-second timer dismisses it.
     */
    private CustomDialogFragment dialogFragment;
    private String sourceScreen, navigationFrom;
    /**
     * Package response stored for the payment analytics event; while null,
     * setCleverTapPaymentEvent does nothing.
     */
    private YuppflixPackageResponse yuppFlixPackageContent;
    /**
     * Poll step posted on transactionStatusHandler; kept in a field so the timer and the step
     * itself can remove pending posts.
     */
    private Runnable transactionStatusRunnable;

    @Override
    public void onAttach(Context context) {
        YuppLog.d(TAG, "onAttach");
        super.onAttach(context);
        // Cached activity used by all the asynchronous callbacks below; they run after attach and
        // read it without a fresh lookup.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YuppLog.d(TAG, "onCreateView");
        fragmentView = inflater.inflate(R.layout.us_fragment_tv_show_details, container, false);
        // initFragment must run before requestTVShowDetails, because it sets requestedTVShowCode
        // and the main RecyclerView that the details callback fills; the details are fetched again
        // each time the view is created.
        initBasicViews(fragmentView);
        initFragment(fragmentView);
        requestTVShowDetails();
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // When MainActivity reports player state 2, focus goes to the docked player; otherwise it
        // returns to the last view stored in requestFocusView.
        if (mActivity instanceof MainActivity && ((MainActivity) mActivity).getPlayerCurrentState() == 2) {
            ((MainActivity) mActivity).requestFocusDockPlayer();
        } else {
            if (requestFocusView != null) requestFocusView.requestFocus();
        }
        // Undoes toggleFragmentVisibility(false), so a view hidden earlier is shown again on
        // resume.
        if (fragmentView != null) {
            if (fragmentView.getVisibility() == View.GONE) {
                toggleFragmentVisibility(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result triggers a user-info refresh; only a successful refresh after a
        // sign-in or sign-up request code sets "pref_key_reload_data" to true, and a failed
        // refresh is ignored.
        YuppTVSDK.getInstance().getUserManager().getUserInfo(new UserManager.UserCallback<User>() {
            @Override
            public void onSuccess(User user) {
                if (requestCode == Constants.REQUEST_CODE_SIGN_IN || requestCode == Constants.REQUEST_CODE_SIGN_UP) {
                    PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_reload_data", true);

                }
            }

            @Override
            public void onFailure(Error error) {

            }
        });

    }

    public void requestFocusFragment() {
        // getView() is null before the view exists or after it is destroyed; the
        // NullPointerException that causes is swallowed.
        try {
            getView().requestFocus();
        } catch (Exception ignored) {
        }
    }

    private void initFragment(View view) {
        YuppLog.d(TAG, "initFragment");
        backgroundImage = (ImageView) view.findViewById(R.id.backgroundImage);
        MARGIN_17 = getResources().getInteger(R.integer.int_margin_17);
        MARGIN_20 = getResources().getInteger(R.integer.int_margin_20);
        updateMobileNumber = getString(R.string.action_update);
        proceedMobileNumber = getString(R.string.action_proceed);
        // Cleared on each new screen, so it holds no episode until navigateToPlayer sets it.
        NavigationUtils.mTvShowEpisodes = null;
        focusedEpisodeItemDrawable =
                getResources().getDrawable(R.drawable.us_item_app_focused_state);

        try {
            // A missing arguments bundle throws here and lands in the catch, which shows the
            // no-content dialog.
            Bundle bundle = getArguments();
            if (bundle.containsKey("content_id")) {
                String contentid = bundle.getString("content_id");
                // Each substring call drops everything up to and including the first '-', and a
                // string without '-' stays as is (indexOf gives -1, plus 1 is 0). Example:
                // "a-b-c-123" becomes "b-c-123", then "c-123", then "123". Only a null content_id
                // throws, giving "-1".
                try {
                    contentid = contentid.substring(contentid.indexOf('-') + 1);
                    contentid = contentid.substring(contentid.indexOf('-') + 1);
                    requestedTVShowCode = contentid.substring(contentid.indexOf('-') + 1);
                } catch (Exception e) {
                    requestedTVShowCode = "-1";
                }
            } else {
                // Only this branch sets sourceScreen; the content_id branch leaves it null for the
                // analytics and navigation calls that pass it on.
                requestedTVShowCode = getArguments().getString(Constants.ITEM_CODE);
                YuppLog.d(TAG, "#initFragment#requestedTVShowCode :: " + requestedTVShowCode);
                if (bundle.containsKey(Constants.SCREEN_SOURCE)) {
                    sourceScreen = bundle.getString(Constants.SCREEN_SOURCE) + " - " + AnalyticsUtils.SCREEN_SOURCE_TV_SHOW_DETAILS;
                }
            }
        } catch (Exception e) {
            /*display a no content error message and navigate back*/
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("dialog_key_message", "NO CONTENT TO DISPLAY");
            NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, hashMap, new DialogListener() {
                // Both a button press and a dismiss go back; the flag stops a dismiss that follows
                // a button press from going back a second time.
                boolean actionClicked = false;

                @Override
                public void onButtonClicked(Button button) {
                    actionClicked = true;
                    mActivity.onBackPressed();
                }

                @Override
                public void onDismiss() {
                    if (!actionClicked) {
                        mActivity.onBackPressed();
                    }
                }
            });
        }

        tvShowDetailsMainRecyclerView = (RecyclerView) view.findViewById(R.id.tvShowDetailsMainRecyclerView);
        tvShowDetailsMainRecyclerView.setHasFixedSize(true);
        customLinearLayoutManager = new CustomLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        // Outer scrolling starts locked: with the flag off, canScrollVertically is false and the
        // list moves only during smooth scrolls that the code unlocks first.
        customLinearLayoutManager.setScrollEnabled(false);
        tvShowDetailsMainRecyclerView.setLayoutManager(customLinearLayoutManager);

        tvShowDetailsMainRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When an unlocked smooth scroll comes to rest, scrolling is locked again and the
                // episode grid's key events, turned off when the scroll began, are turned back on;
                // tvShowEpisodeViewHolder must exist by then.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    customLinearLayoutManager.setScrollEnabled(false);
                    tvShowEpisodeViewHolder.getEpisodeRecyclerView().setKeyEventEnabled(true);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    protected void updateBackground(String backgroundURL) {
        // The target is sized to the display in pixels so Glide decodes the image for the full
        // screen before the center crop.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceScreenHeight = displayMetrics.heightPixels;
        int deviceScreenWidth = displayMetrics.widthPixels;
        Glide.with(mActivity).load(backgroundURL).crossFade().centerCrop().
                into(new SimpleTarget<GlideDrawable>(deviceScreenWidth, deviceScreenHeight) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // Set as the view background rather than its image source, so the
                        // background fills the ImageView bounds.
                        backgroundImage.setBackground(resource);
                    }
                });
    }

    private void requestTVShowDetails() {
        // Progress stays visible until the details callback; both onSuccess and onFailure hide it.
        showProgress(true);
        YuppTVSDK.getInstance().getMediaManager().getTVShowDetails(requestedTVShowCode, EPISODE_COUNT, tvShowDetailsResponseListener);
    }

    private MediaCatalogManager.MediaCatalogCallback<TVShowDetailResponse> tvShowDetailsResponseListener = new MediaCatalogManager.MediaCatalogCallback<TVShowDetailResponse>() {
        @Override
        public void onSuccess(TVShowDetailResponse response) {
            try {
                tvShowDetails = response;
                // Read before the rows are built, because the watchlist button takes its first
                // label from this flag when its holder is created.
                isAddToWatchList = tvShowDetails.getFavourite();
                requestedTVShow = tvShowDetails.getInfo();
                updateBackground(requestedTVShow.getBackgroundImage());
                // A recreated view asks again, so the seasons, index and paging state from the
                // earlier response are reset before refilling.
                tvShowSeasonInfoList.clear();
                selectedSeasonIndex = 0;
                loadMode = true;
                tvShowSeasonInfoList.addAll(tvShowDetails.getSeasonsInfo());
                totalNumberOfSeasonsInTVShow = tvShowSeasonInfoList.size();
                if (totalNumberOfSeasonsInTVShow != 0) {
                    // Finds the season named by getSelectedSeasonId and counts its index. Example:
                    // season ids 11, 12, 13 with selected id 12 stop at index 1; with no match the
                    // index ends at 3 and selectedSeasonInfo keeps its old value.
                    for (SeasonsInfo seasonInfo : tvShowSeasonInfoList) {
                        SeasonDetails seasonDetails = seasonInfo.getSeasonDetails();
                        if (tvShowDetails.getSelectedSeasonId().equals(seasonDetails.getId())) {
                            selectedSeasonInfo = seasonInfo;
                            break;
                        }
                        selectedSeasonIndex++;
                    }
                    // A new adapter is made on each success, so all three rows are bound again
                    // from the fresh response.
                    mAdapter = new TVShowDetailsRecyclerViewAdapter();
                    tvShowDetailsMainRecyclerView.setAdapter(mAdapter);
                    // A first page shorter or longer than EPISODE_COUNT means paging stops.
                    // Example: a season with 7 episodes sets loadMode to false and the grid never
                    // asks for more.
                    if (tvShowDetails.getSelectedSeasonEpisodes().getCount() != EPISODE_COUNT) {
                        loadMode = false;
                    }
                    tvShowDetailsMainRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    HashMap<String, String> popUpMessageData = new HashMap<>();
                    popUpMessageData.put("dialog_key_message", getString(R.string.error_content_not_available));
                    NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, popUpMessageData, new DialogListener() {
                        boolean actionClicked = false;

                        @Override
                        public void onButtonClicked(Button button) {
                            actionClicked = true;
                            mActivity.onBackPressed();
                        }

                        @Override
                        public void onDismiss() {
                            if (!actionClicked) {
                                mActivity.onBackPressed();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showProgress(false);
        }

        @Override
        public void onFailure(Error error) {
            showProgress(false);
            isAddToWatchList = false;
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("dialog_key_message", error.getMessage());
            // A session-expired code shows the session-expired text instead of the back-navigating
            // error dialog.
            if (error.getCode() == Constants.SESSION_EXPIRED) {
                showSessionExpiredText();
            } else {
                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, hashMap, onErrorPopUpClickListener);
            }
        }
    };

    private DialogListener onErrorPopUpClickListener = new DialogListener() {
        // The flag belongs to this single shared listener and is only ever set, so after one
        // button press a later dismiss through this listener does not go back.
        boolean actionClicked = false;

        @Override
        public void onButtonClicked(Button button) {
            actionClicked = true;
            if (mActivity != null) mActivity.onBackPressed();
        }

        @Override
        public void onDismiss() {
            if (!actionClicked) {
                if (mActivity != null) mActivity.onBackPressed();
            }
        }
    };

    private void requestTVShowSeasonEpisodes() {
        YuppLog.d(TAG, "#requestTVShowSeasonEpisodes");
        apiRequested = true;
        // Needs both episodeAdapter and selectedSeasonInfo. The adapter's last index is the paging
        // marker: after a season change updateLastIndex has set it to -1, so the first request for
        // the new season sends -1.
        YuppTVSDK.getInstance().getMediaManager().getTVShowSeasonEpisodes(requestedTVShow.getId().intValue(), selectedSeasonInfo.getSeasonDetails().getId().intValue(), episodeAdapter.getLastIndex(), EPISODE_COUNT, tvShowSeasonEpisodesResponseListener);
    }

    private MediaCatalogManager.MediaCatalogCallback<TVShowSeasonEpResponse> tvShowSeasonEpisodesResponseListener = new MediaCatalogManager.MediaCatalogCallback<TVShowSeasonEpResponse>() {
        @Override
        public void onSuccess(TVShowSeasonEpResponse response) {
            YuppLog.d(TAG, "#tvShowSeasonEpisodesResponseListener#onSuccess");
            // Cleared before the list update so the next selection near the end can ask for
            // another page.
            apiRequested = false;
            episodeAdapter.updateEpisodeList(response);
        }

        @Override
        public void onFailure(Error error) {
            apiRequested = false;
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("dialog_key_message", error.getMessage());
            // A failed page shows the shared error dialog, which closes the screen.
            NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, hashMap, onErrorPopUpClickListener);
        }
    };

    /**
     * Fixed three-row adapter: position 0 is the description row, 1 the season row, 2 the episode
     * grid; position and view type are the same number.
     */
    private class TVShowDetailsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int ITEM_TV_SHOW_DETAILS = 0;
        private final int ITEM_SEASON = 1;
        private final int ITEM_EPISODE = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ITEM_TV_SHOW_DETAILS) {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.us_layout_tv_show_details_description, parent, false);
                return new TVShowDetailsRowViewHolder(view);
            } else if (viewType == ITEM_SEASON) {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.us_layout_tv_show_season_row, parent, false);
                return new SeasonViewHolder(view);
            } else {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.us_layout_tv_show_episode, parent, false);
                // The episode-grid holder is also stored on the fragment for the outer scroll
                // listener.
                tvShowEpisodeViewHolder = new TVShowEpisodeViewHolder(view);
                return tvShowEpisodeViewHolder;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TVShowDetailsRowViewHolder) {
                TVShowDetailsRowViewHolder tvShowDetailsRowViewHolder = ((TVShowDetailsRowViewHolder) holder);
                if (requestedTVShow != null) {
                    tvShowDetailsRowViewHolder.setShowTitle(requestedTVShow.getName());
                    tvShowDetailsRowViewHolder.setTvShowGenre(requestedTVShow.getGenre());
                    tvShowDetailsRowViewHolder.setTvShowLanguage(requestedTVShow.getLanguage());
                    // Example: 1 gives "1 Season", 3 gives "3 Seasons", and 0 gives "0 Season".
                    tvShowDetailsRowViewHolder.setTvShowSeasonCount(totalNumberOfSeasonsInTVShow > 1
                            ? (totalNumberOfSeasonsInTVShow + " Seasons") : totalNumberOfSeasonsInTVShow + " Season");
                    List<AppConfig.ContentPartner> contentPartnerList = YuppTVSDK.getInstance().getPreferenceManager().getContentPartnerList();
                    // Shows a partner name only when the show's partner code contains a configured
                    // partner code; each match overwrites the text, so the last matching entry in
                    // the list wins.
                    if (requestedTVShow.getPartnerDetails() != null && !requestedTVShow.getPartnerDetails().getCode().isEmpty() && contentPartnerList != null && contentPartnerList.size() > 0) {
                        for (int i = 0; i < contentPartnerList.size(); i++) {
                            YuppLog.e("TAG", "ContentPartner code :: " + contentPartnerList.get(i).getCode());
                            if (requestedTVShow.getPartnerDetails().getCode().contains(contentPartnerList.get(i).getCode())) {
                                tvShowDetailsRowViewHolder.tv_show_partner_name.setText(contentPartnerList.get(i).getName());
                                tvShowDetailsRowViewHolder.tv_show_partner_name.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // The partner logo is shown only when the configuration flag string contains
                    // "1"; otherwise it is hidden.
                    if (YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getDisplayPartnerLogoForEpisode().contains("1"))
                        NavigationUtils.setPartnerLogo(getActivity(), tvShowDetailsRowViewHolder.partner_logo, requestedTVShow.getPartnerDetails().getCode(), false);
                    else tvShowDetailsRowViewHolder.partner_logo.setVisibility(View.GONE);
                    if (requestedTVShow.getTelecastDate() != null) {
                        tvShowDetailsRowViewHolder.setTvShowTelecastingYear(requestedTVShow.getTelecastDate());
                    }
                    // Both icons are only ever turned visible for value 1; no other value hides
                    // them.
                    tvShowDetailsRowViewHolder.isHD(requestedTVShow.getHd().intValue());
                    tvShowDetailsRowViewHolder.hsSubtitles(requestedTVShow.getSubtitles().intValue());
                    tvShowDetailsRowViewHolder.setOnClickListener(TvShowDetailsFragment.this);
                    // Season-dependent fields are bound only once a season is selected; a season
                    // click calls notifyItemChanged(0) to rebind them for the new season.
                    if (selectedSeasonInfo != null) {
                        SeasonDetails seasonDetails = selectedSeasonInfo.getSeasonDetails();
                        tvShowDetailsRowViewHolder.setActionButtonText(selectedSeasonInfo.getPlayButtonInfo());
                        tvShowDetailsRowViewHolder.setTvShowDescription(seasonDetails.getDescription());
                        tvShowDetailsRowViewHolder.setTvShowEpisodeCount(seasonDetails.getEpisodesCount().intValue());
                        tvShowDetailsRowViewHolder.setTvShowSeason(seasonDetails.getTitle());
                    }
                }
            } else if (holder instanceof TVShowEpisodeViewHolder) {
                TVShowEpisodeViewHolder tvShowEpisodeViewHolder = ((TVShowEpisodeViewHolder) holder);
                // Each bind of row 2 replaces episodeAdapter with a new one over the response's
                // selected-season data, so paging continues from the lastIndex stored in that data
                // object.
                episodeAdapter = new EpisodeAdapter(tvShowDetails.getSelectedSeasonEpisodes());
                tvShowEpisodeViewHolder.episodeRecyclerView.setAdapter(episodeAdapter);
            } else if (holder instanceof SeasonViewHolder) {
                SeasonViewHolder seasonViewHolder = ((SeasonViewHolder) holder);
                // A new season adapter over the shared season list is made on each bind of row 1.
                seasonInfoAdapter = new SeasonInfoAdapter(tvShowSeasonInfoList);
                seasonViewHolder.seasonRecyclerView.setAdapter(seasonInfoAdapter);
            }
        }

        @Override
        public int getItemCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            switch (position) {
                case ITEM_TV_SHOW_DETAILS:
                    return ITEM_TV_SHOW_DETAILS;
                case ITEM_SEASON:
                    return ITEM_SEASON;
                case ITEM_EPISODE:
                default:
                    return ITEM_EPISODE;
            }
        }

        class TVShowEpisodeViewHolder extends RecyclerView.ViewHolder {
            private IRecyclerView episodeRecyclerView;

            TVShowEpisodeViewHolder(View itemView) {
                super(itemView);
                // The row's layout root is itself the IRecyclerView, laid out as a grid of COLUMNS
                // columns.
                episodeRecyclerView = (IRecyclerView) itemView;
                episodeRecyclerView.setScaleType(2);
                episodeRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, COLUMNS));
                episodeRecyclerView.setHasFixedSize(true);
                episodeRecyclerView.setScrollStrategy(12);
                episodeRecyclerView.setOnItemListener(new IRecyclerView.OnItemListener() {
                    @Override
                    public void onItemPreSelected(IRecyclerView parent, View itemView, int position) {
                        // Removes the highlight from the card passed in here; onItemSelected puts
                        // it on the newly selected card.
                        itemView.findViewById(R.id.focus_overlay).setBackground(null);
                    }

                    @Override
                    public void onItemSelected(IRecyclerView parent, View itemView, int position, int subPosition) {
                        YuppLog.e(TAG, "#episode#onItemSelected#needsToBeScrolled::" + needsToBeScrolled);
                        // Positions 0 to 3 are the grid's first row. Only there is the season
                        // row's top captured if it is still 0, so the outer list has a distance to
                        // scroll.
                        if (position < 4) {
                            try {
                                YuppLog.e(TAG, "#episode#onItemSelected#customLinearLayoutManager.findViewByPosition(1).getTop()::" + customLinearLayoutManager.findViewByPosition(1).getTop());
                                if (needsToBeScrolled == 0) {
                                    needsToBeScrolled = customLinearLayoutManager.findViewByPosition(1).getTop();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // While the season row still sits at its captured top (outer list not
                            // yet scrolled), scrolling is unlocked, the list moves up by that
                            // distance to put the grid at the top, and grid key events stay off
                            // until the scroll listener sees the list idle.
                            if (customLinearLayoutManager.findViewByPosition(1) != null && (customLinearLayoutManager.findViewByPosition(1).getTop() == needsToBeScrolled)) {
                                if (!customLinearLayoutManager.getScrollEnabled())
                                    customLinearLayoutManager.setScrollEnabled(true);
                                tvShowDetailsMainRecyclerView.smoothScrollBy(0, needsToBeScrolled);
                                episodeRecyclerView.setKeyEventEnabled(false);
                            }
                        } else {
                            // Same scroll as for the first row, but without capturing
                            // needsToBeScrolled, so it applies only after a capture has happened
                            // elsewhere.
                            if (customLinearLayoutManager.findViewByPosition(1) != null && customLinearLayoutManager.findViewByPosition(1).getTop() == needsToBeScrolled) {
                                if (!customLinearLayoutManager.getScrollEnabled())
                                    customLinearLayoutManager.setScrollEnabled(true);
                                tvShowDetailsMainRecyclerView.smoothScrollBy(0, needsToBeScrolled);
                                episodeRecyclerView.setKeyEventEnabled(false);
                            }
                        }
                        itemView.findViewById(R.id.focus_overlay).setBackground(focusedEpisodeItemDrawable);
                        // Paging needs all three: the last page was full, no request is pending,
                        // and the selection is within PAGINATION_THRESHOLD of the end.
                        if (loadMode && !apiRequested && position >= episodeAdapter.getItemCount() - PAGINATION_THRESHOLD) {
                            requestTVShowSeasonEpisodes();
                        }
                    }

                    @Override
                    public void onItemClick(IRecyclerView parent, View itemView, int position) {
                        YuppLog.d(TAG, "#episodeRecyclerView##onItemClick :: " + position);
                        if (!episodeRequestedToPlay) {
                            episodeRequestedToPlay = true;
                            // getSelectedSeasonEpisodeData writes the adapter's current list back
                            // into the data object first, so position indexes the same list the
                            // grid shows.
                            SelectedSeasonEpisodes selectedSeasonEpisodeData = episodeAdapter.getSelectedSeasonEpisodeData();
                            episodeNeedsToBePlayed = selectedSeasonEpisodeData.getEpisodes().get(position);

                            // onResume brings focus back to this card after the player or a dialog
                            // returns.
                            requestFocusView = itemView;
                            // A refused check clears the guard so the user can click again; an
                            // allowed one clears it inside navigateToPlayer.
                            if (isUserAllowedToWatch(episodeNeedsToBePlayed)) {
                                AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.TVSHOW_DETAILS, null, 0, episodeNeedsToBePlayed, null, "Season " + episodeNeedsToBePlayed.getSeasonNumber(), sourceScreen);
                                navigateToPlayer(episodeNeedsToBePlayed);
                                showProgress(false);
                            } else {
                                showProgress(false);
                                episodeRequestedToPlay = false;
                            }
                        }
                    }

                    @Override
                    public void onReviseFocusFollow(IRecyclerView parent, View itemView, int position) {

                    }
                });
            }

            IRecyclerView getEpisodeRecyclerView() {
                return episodeRecyclerView;
            }
        }

        class SeasonViewHolder extends RecyclerView.ViewHolder {
            private IRecyclerView seasonRecyclerView;

            SeasonViewHolder(View itemView) {
                super(itemView);
                // Horizontal list of season titles inside the season row.
                seasonRecyclerView = itemView.findViewById(R.id.seasonsRowRecyclerView);
                seasonRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
                seasonRecyclerView.setHasFixedSize(true);
                seasonRecyclerView.setScaleType(0);
                seasonRecyclerView.setScrollStrategy(10);
                seasonRecyclerView.setOnItemListener(new IRecyclerView.OnItemListener() {
                    @Override
                    public void onItemPreSelected(IRecyclerView parent, View itemView, int position) {
                    }

                    @Override
                    public void onItemSelected(IRecyclerView parent, View itemView, int position, int subPosition) {
                        try {
                            // Captures the season row top the first time any season item is
                            // selected while the value is still 0.
                            if (needsToBeScrolled == 0) {
                                needsToBeScrolled = customLinearLayoutManager.findViewByPosition(1).getTop();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        YuppLog.e(TAG, "#season#onItemSelected#needsToBeScrolled::" + needsToBeScrolled);
                        YuppLog.e(TAG, "#season#onItemSelected#customLinearLayoutManager.findViewByPosition(1).getTop()::" + customLinearLayoutManager.findViewByPosition(1).getTop());
                        // A top of 0 means the outer list was scrolled up for the grid, so it is
                        // unlocked and scrolled back down by the captured distance.
                        if (customLinearLayoutManager.findViewByPosition(1).getTop() == 0) {
                            if (!customLinearLayoutManager.getScrollEnabled())
                                customLinearLayoutManager.setScrollEnabled(true);
                            tvShowDetailsMainRecyclerView.smoothScrollBy(0, -needsToBeScrolled);
                        }
                    }

                    @Override
                    public void onItemClick(IRecyclerView parent, View itemView, int position) {
                        // Clicking the season already selected does nothing.
                        if (selectedSeasonIndex != position) {
                            // Order matters: the new season and paging state are set first, rows 0
                            // and 1 are rebound with them, then updateLastIndex clears the grid
                            // and sets the marker to -1 before the request reads it, so the reply
                            // replaces the list rather than appending to it.
                            selectedSeasonIndex = position;
                            loadMode = true;
                            selectedSeasonInfo = tvShowSeasonInfoList.get(position);
                            TVShowDetailsRecyclerViewAdapter.this.notifyItemChanged(0);
                            seasonInfoAdapter.notifyDataSetChanged();
                            episodeAdapter.updateLastIndex();
                            requestTVShowSeasonEpisodes();
                            requestFocusSeason = true;
                        }
                    }

                    @Override
                    public void onReviseFocusFollow(IRecyclerView parent, View itemView, int position) {

                    }
                });
            }
        }

        class TVShowDetailsRowViewHolder extends RecyclerView.ViewHolder {
            /**
             * Actors and directors text views are found and have setters, but onBindViewHolder
             * fills neither.
             */
            private TextView tv_show_title, tv_show_genre, tv_show_language, tv_show_season_count, tv_show_episode_count, tv_show_season, tv_show_telecasting_year, tv_show_description, tv_show_actors, tv_show_directors, tv_show_partner_name;
            private AppCompatImageView icon_hd, icon_cc;
            private ImageView partner_logo;
            private LinearLayout action_button, action_watchlist_btn;
            private TextView action_text, action_watchlist_text;
            private ImageView watchlist_img;
            private FrameLayout frameLayout;
            private View.OnClickListener onClickListener;

            TVShowDetailsRowViewHolder(View view) {
                super(view);
                tv_show_title = view.findViewById(R.id.tv_show_title);
                tv_show_genre = view.findViewById(R.id.tv_show_genre);
                tv_show_language = view.findViewById(R.id.tv_show_language);
                tv_show_season_count = view.findViewById(R.id.tv_show_season_count);
                tv_show_episode_count = view.findViewById(R.id.tv_show_episode_count);
                tv_show_season = view.findViewById(R.id.tv_show_season);
                tv_show_telecasting_year = view.findViewById(R.id.tv_show_telecasting_year);
                tv_show_description = view.findViewById(R.id.tv_show_description);
                tv_show_actors = view.findViewById(R.id.tv_show_actors);
                tv_show_directors = view.findViewById(R.id.tv_show_directors);
                icon_hd = view.findViewById(R.id.icon_hd);
                icon_cc = view.findViewById(R.id.icon_cc);
                tv_show_partner_name = view.findViewById(R.id.tv_show_partner_name);
                partner_logo = view.findViewById(R.id.partner_logo);
                action_button = view.findViewById(R.id.action_button);
                action_text = view.findViewById(R.id.action_text);
                action_watchlist_btn = view.findViewById(R.id.watchlist_button);
                action_watchlist_text = view.findViewById(R.id.watchlist_action_text);
                watchlist_img = (ImageView) view.findViewById(R.id.addtowatchlist_image);
                // Forwards clicks on the play button to the listener given by setOnClickListener,
                // the fragment's onClick; before the first bind the listener is null and the click
                // is dropped.
                action_button.setOnClickListener((v) -> {
                    if (onClickListener != null) {
                        onClickListener.onClick(action_button);
                    }
                });

                // The watchlist button is hidden when NavigationUtils.isIndia() is true; otherwise
                // it is shown, and unless its coach preference is set, a coach screen is posted
                // 500 ms later.
                if (NavigationUtils.isIndia()) {
                    action_watchlist_btn.setVisibility(View.GONE);
                } else {
                    action_watchlist_btn.setVisibility(View.VISIBLE);
                    if (!PreferenceUtils.instance(getActivity()).getBooleanPreference("pref_key_coachscreen_tvshow"))
                        new Handler().postDelayed(() -> Utils.displayCoachScreen(getActivity(), action_watchlist_btn, Gravity.END, R.layout.us_layout_addtowatchlist_coach_screen, "tvshow", null), 500);
                }
                // Holders are created after the details callback has set isAddToWatchList, so the
                // first label matches the response.
                addtoWatchList(isAddToWatchList);
                action_watchlist_btn.setOnClickListener((v) -> {
                    // Without a logged-in user the click leads to sign-in; with one, it adds or
                    // deletes based on the current flag, and the callback flips flag and label
                    // only while the fragment is still attached.
                    if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() == null) {
                        mbundle = new Bundle();
                        mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen);
                        CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, mbundle);
                        NavigationUtils.navigateToSignIn(mActivity, ScreenType.SIGNIN.getValue(), sourceScreen);
                    } else {
                        YuppLog.e(TAG, " tvShowDetails : isfav " + " " + isAddToWatchList);
                        if (!isAddToWatchList) {
                            NavigationUtils.userFavAndWatchListApi(getActivity(), "tvshow", requestedTVShow.getId(), "add", () -> {
                                if (isAdded()) {
                                    isAddToWatchList = true;
                                    addtoWatchList(true);
                                }
                            });
                        } else {
                            NavigationUtils.userFavAndWatchListApi(getActivity(), "tvshow", requestedTVShow.getId(), "delete", () -> {
                                if (isAdded()) {
                                    isAddToWatchList = false;
                                    addtoWatchList(false);
                                }

                            });
                        }
                    }
                });
                action_button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            // When the play button gains focus while the description row is
                            // scrolled away (top not 0), scrolling is unlocked and the list
                            // returns to position 0.
                            if (customLinearLayoutManager.findViewByPosition(0) != null && customLinearLayoutManager.findViewByPosition(0).getTop() != 0) {
                                if (!customLinearLayoutManager.getScrollEnabled())
                                    customLinearLayoutManager.setScrollEnabled(true);
                                tvShowDetailsMainRecyclerView.smoothScrollToPosition(0);
                            }
                        }
                    }
                });
                // Makes the play button the default refocus target as soon as the description row
                // exists.
                requestFocusView = action_button;
            }

            /**
             * Swaps both the icon and the label between the add and remove states.
             */
            private void addtoWatchList(boolean addToWatchList) {
                if (!addToWatchList) {
                    watchlist_img.setImageDrawable(ResourcesCompat.getDrawable(requireActivity().getResources(), R.drawable.us_ic_addtowatchlist, requireActivity().getTheme()));
                    action_watchlist_text.setText(getString(R.string.action_add_watch_list));
                } else {
                    watchlist_img.setImageDrawable(ResourcesCompat.getDrawable(requireActivity().getResources(), R.drawable.us_ic_remove_watchlist, requireActivity().getTheme()));
                    action_watchlist_text.setText(getString(R.string.action_remove_watch_list));
                }
            }

            private void setTvShowActors(CharSequence text) {
                tv_show_actors.setText(text);
            }

            private void setTvShowDirectors(CharSequence text) {
                tv_show_directors.setText(text);
            }

            private void setShowTitle(CharSequence text) {
                tv_show_title.setText(text);
            }

            private void setTvShowGenre(CharSequence text) {
                tv_show_genre.setText(text);
            }

            private void setTvShowLanguage(CharSequence text) {
                tv_show_language.setText(text);
            }

            private void setTvShowSeasonCount(CharSequence text) {
                tv_show_season_count.setText(text);
            }

            private void setTvShowEpisodeCount(int episodesCount) {
                // Example: 5 gives "5 Episodes", while 1 and 0 give "1 Episode" and "0 Episode".
                if (episodesCount > 1) tv_show_episode_count.setText(episodesCount + " Episodes");
                else tv_show_episode_count.setText(episodesCount + " Episode");
            }

            private void setTvShowSeason(CharSequence text) {
                tv_show_season.setText(text);
            }

            private void setTvShowTelecastingYear(long telecastDate) {
                // Calendar.getInstance uses the device's default time zone, so a telecast time
                // near midnight on 31 December can show either year.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(telecastDate);
                tv_show_telecasting_year.setText(String.valueOf(calendar.get(Calendar.YEAR)));
            }

            private void setTvShowDescription(CharSequence text) {
                tv_show_description.setText(text);
                // Truncation runs after layout; the focus listener reapplies the highlight span,
                // and a click shows the full season description in a read-more dialog, with any
                // exception ignored.
                addReadMore(getString(R.string.read_more));
                tv_show_description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        promotionalTermTextFocused(tv_show_description);
                    }
                });
                tv_show_description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("dialog_key_message", selectedSeasonInfo.getSeasonDetails().getDescription());
                            hashMap.put("dialog_key_action_label", getString(R.string.action_close));
                            NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_READ_MORE, hashMap, null);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            private void addReadMore(String readMore) {
                // ViewTreeObserver allows to run some code just before the view is drawn to the screen,
                // this is to get the actual line count of the text
                tv_show_description.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so each call to addReadMore truncates
                        // at most once.
                        tv_show_description.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        int lines = tv_show_description.getLineCount();

                        if (lines <= 3) {
                            tv_show_description.setFocusable(false); // short descriptions need no "read more" focus
                            return;
                        }
                        // Example: if the third line ends at offset 200 and readMore has 9
                        // characters, the cut is at 200 - 16 = 184 and the result is 184 + 1 + 9 +
                        // 3 = 197 characters, three fewer than the three lines held. The
                        // subtraction needs at least readMore.length() + 7 characters in the first
                        // three lines.
                        int endIndex = tv_show_description.getLayout().getLineEnd(2);
                        // cut the third line to leave room for " " + readMore + "..."
                        String text = tv_show_description.getText().subSequence(0, endIndex - (readMore.length() + 1 + 6)) + " " + readMore + "...";

                        tv_show_description.setText(text);
                        // A link movement method lets the text view take the D-pad click that
                        // opens the dialog.
                        tv_show_description.setMovementMethod(LinkMovementMethod.getInstance());
                        promotionalTermTextFocused(tv_show_description);
                    }
                });
            }

            private void promotionalTermTextFocused(View textView) {
                TextView description = (TextView) textView;
                String text = description.getText().toString();
                SpannableString spannableString = new SpannableString(text);

                // Searches for the literal "Read more..." (12 characters, hence the span end
                // below); the span appears only when the read_more string plus "..." builds that
                // exact text, and with no match the text is left alone.
                int spanIndexStart = text.indexOf("Read more...");

                if (spanIndexStart != -1) {
                    ForegroundColorSpan readMoreColor = new ForegroundColorSpan(textView.getContext().getResources().getColor(R.color.us_bloodOrange));
                    int spanIndexEnd = spanIndexStart + 12;

                    spannableString.setSpan(readMoreColor, spanIndexStart, spanIndexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new UnderlineSpan(), spanIndexStart, spanIndexEnd, 0);
                    // Rebuilt from plain text on each call, so any earlier spans are replaced and
                    // only this one remains.
                    description.setText(spannableString, TextView.BufferType.SPANNABLE);
                }
            }

            private void isHD(int hd) {
                if (hd == 1) icon_hd.setVisibility(View.VISIBLE);
            }

            private void hsSubtitles(int cc) {
                if (cc == 1) icon_cc.setVisibility(View.VISIBLE);
            }

            private void setActionButtonText(PlayButtonInfo playButtonInfo) {
                // The episode id is tagged on the label only when the play-button status is 1; the
                // label text is set in every case.
                if (playButtonInfo.getStatus() == 1) {
                    action_text.setTag(playButtonInfo.getEpisodeId());
                }
                action_text.setText(playButtonInfo.getText());
                // Each bind of row 0, including the rebind after a season click, moves focus to
                // the play button.
                action_button.requestFocus();
            }

            private void setOnClickListener(View.OnClickListener onClickListener) {
                this.onClickListener = onClickListener;
            }
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Captures the season row top if nothing has yet, since a press here can come before
            // any grid or season selection.
            if (needsToBeScrolled == 0) {
                needsToBeScrolled = customLinearLayoutManager.findViewByPosition(1).getTop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Blocks repeat presses while the episode lookup is pending. It is set only when a lookup
        // starts, and both callbacks clear it, but only while the fragment is attached.
        if (callAPI) {
            // Only a play-button episode id greater than 0 is looked up; otherwise the press does
            // nothing.
            if (selectedSeasonInfo != null && selectedSeasonInfo.getPlayButtonInfo() != null && selectedSeasonInfo.getPlayButtonInfo().getEpisodeId() != null && selectedSeasonInfo.getPlayButtonInfo().getEpisodeId() > 0) {
                callAPI = false;
                showProgress(true);
                YuppTVSDK.getInstance().getMediaManager().getTvShowEpisodeDetails(selectedSeasonInfo.getPlayButtonInfo().getEpisodeId().toString(), new MediaCatalogManager.MediaCatalogCallback<TVShowEpisodes>() {
                    @Override
                    public void onSuccess(TVShowEpisodes response) {
                        // Replies after the fragment is detached are dropped, and callAPI then
                        // stays false.
                        if (isAdded()) {
                            episodeNeedsToBePlayed = response;
                            if (isUserAllowedToWatch(episodeNeedsToBePlayed)) {
                                AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.TVSHOW_DETAILS,
                                        null, 0, response, null, "Watch Now", sourceScreen);
                                navigateToPlayer(episodeNeedsToBePlayed);
                                showProgress(false);
                            } else {
                                showProgress(false);
                            }
                            callAPI = true;
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (isAdded()) {
                            showProgress(false);
                            callAPI = true;
                        }
                    }
                });
            }
        }
    }

    private boolean isUserAllowedToWatch(TVShowEpisodes episodes) {
        boolean isUserAllowed = true;

        // Pay type "F" (any case) plays at once; other pay types need a logged-in user with a
        // verified mobile. A user without login gets the sign-in dialog, and one with mobile
        // status 0 gets the mobile dialog; both return false. Card status 0 changes nothing here,
        // so such users are allowed.
        if (!episodes.getPayType().equalsIgnoreCase("F")) {
            if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() == null) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("dialog_key_message", getString(R.string.please_login));
                hashMap.put("dialog_key_action_label", getString(R.string.sign_in));
                hashMap.put("dialog_key_set_cancelable", "true");
                // The sign-up button is added only when no linked user exists and the device id is
                // not FIRETV.
                if (YuppTVSDK.getInstance().getPreferenceManager().getLinkedUser() == null && DeviceConfiguration.DEVICE_ID != Device.FIRETV) {
                    hashMap.put("dialog_key_action_label2", getString(R.string.sign_up));
                }
                NavigationUtils.showDialog(mActivity, DialogType.DIALOG_POPUP_MESSAGE, hashMap, signInSignUpDialogListener);
                isUserAllowed = false;
            } else {
                User user = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                if (user.getMobileStatus() == 0) {
                    String dialogMessage, buttonText;

                    // An empty mobile number asks the user to add one (update label); a stored but
                    // unverified number asks them to verify it (proceed label).
                    if (user.getMobile().isEmpty()) {
                        dialogMessage = getString(R.string.before_subscribe_update_mobile_number);
                        buttonText = updateMobileNumber;
                    } else {
                        dialogMessage = getString(R.string.before_subscribe_verify_mobile_number);
                        buttonText = proceedMobileNumber;
                    }

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("dialog_key_message", dialogMessage);
                    hashMap.put("dialog_key_action_label", buttonText);
                    NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_MOBILE_VERIFICATION, hashMap, mobileVerificationDialogListener);
                    isUserAllowed = false;
                } else if (user.getCardStatus() == 0) {

                }
            }
        }
        return isUserAllowed;
    }

    private DialogListener signInSignUpDialogListener = new DialogListener() {
        @Override
        public void onButtonClicked(Button button) {
            // The button tag holds its label text; sign-in and sign-up labels start their screens
            // and any other tag does nothing.
            String buttonText = (String) button.getTag();
            if (buttonText.equalsIgnoreCase(getString(R.string.sign_in))) {
                mbundle = new Bundle();
                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen);
                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, mbundle);
                NavigationUtils.navigateToSignIn(mActivity, ScreenType.SIGNIN.getValue(), sourceScreen);
            } else if (buttonText.equalsIgnoreCase(getString(R.string.sign_up))) {
                mbundle = new Bundle();
                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen);
                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_CLICK, mbundle);
                NavigationUtils.navigateToSignUp(mActivity, sourceScreen);
            }
        }

        @Override
        public void onDismiss() {

        }
    };

    private DialogListener mobileVerificationDialogListener = new DialogListener() {
        @Override
        public void onButtonClicked(Button button) {
            // A tag equal to the update label opens the update-mobile screen, and any other tag
            // opens verification; the analytics event is sent either way.
            if (((String) button.getTag()).equalsIgnoreCase(updateMobileNumber)) {
                NavigationUtils.navigateToUpdateMobile(mActivity, ScreenType.UPDATE_MOBILE, sourceScreen);

            } else {
                //verify otp
                NavigationUtils.navigateToUpdateMobile(mActivity, ScreenType.MOBILE_VERIFY, sourceScreen);
            }
            mbundle = new Bundle();
            mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen);
            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION, mbundle);
        }

        @Override
        public void onDismiss() {

        }
    };

    private void playTVShow(TVShowEpisodes episode) {
        // Resolves a stream for the episode. A successful object, or an error other than 402, goes
        // to the external player with that object; a 402 starts the purchase flow below.
        PlayerUtils.getStreamResponse(episode, new PlayerUtils.StatusListener() {
            @Override
            public void onResponseReceived(Object type, Object successOrErrorObject) {
                if (successOrErrorObject instanceof Error) {
                    Error error = (Error) successOrErrorObject;
                    if (error.getCode() == 402) {
                        showProgress(true);
                        try {
                            // The docked player is closed when its preference is "true"; a missing
                            // preference or an activity of another type throws and is ignored.
                            if (PreferenceUtils.instance(mActivity).getStringPreference("pref_key_is_dock_enabled").equalsIgnoreCase("true")) {
                                ((MainActivity) mActivity).exitPlayer();
                            }
                        } catch (Exception e) {
                        }
                        YuppTVSDK.getInstance().getUserManager().getUserInfo(new UserManager.UserCallback<User>() {
                            @Override
                            public void onSuccess(User countryUser) {
                                // Users outside session country "IN" on devices other than FIRETV
                                // go to purchase; everyone else gets the subscription dialog.
                                if (!YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().equalsIgnoreCase("IN") &&
                                        DeviceConfiguration.DEVICE_ID != Device.FIRETV) {
                                    if (isAdded()) {
                                        // This package request only stores the package for payment
                                        // analytics; it runs alongside the card-status branch and
                                        // does not wait for it.
                                        YuppTVSDK.getInstance().getPaymentManager().getYuppFlixPackageDetails(episode.getTvShowId(), new PaymentManager.PaymentCallback<YuppflixPackageResponse>() {
                                            @Override
                                            public void onSuccess(YuppflixPackageResponse response) {
                                                if (isAdded()) {
                                                    yuppFlixPackageContent = response;
                                                    CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(sourceScreen,
                                                            episode.getTvShowId() + "", response.getName(), response.getCurrency(), response.getProRatedPrice().toString(), Constants.MOVIE_PACK_PURCHASE, null);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Error error) {

                                            }
                                        });
                                        // Without a card on file the user goes to packages when
                                        // getTMValidID is true, else a dialog leads to the
                                        // payment-info screen for this show.
                                        if (countryUser.getCardStatus() == 0) {
                                            if (NavigationUtils.getTMValidID(getActivity())) {
                                                NavigationUtils.navigateToPackages(getActivity(), sourceScreen);
                                            } else {
                                                HashMap<String, String> hashMap = new HashMap<>();
                                                hashMap.put("dialog_key_message", getString(R.string.before_subscribe_add_credit_card));
                                                hashMap.put("dialog_key_action_label", getString(R.string.action_proceed));
                                                hashMap.put("dialog_key_set_cancelable", "true");
                                                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, hashMap, new DialogListener() {
                                                    @Override
                                                    public void onButtonClicked(Button button) {
                                                        showProgress(false);
                                                        try {
                                                            if (PreferenceUtils.instance(mActivity).getStringPreference("pref_key_is_dock_enabled").equalsIgnoreCase("true") && mActivity instanceof MainActivity) {
                                                                ((MainActivity) mActivity).exitPlayer();
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen);
                                                        bundle.putString(Constants.KEY_Name, episode.getTvShowName());
                                                        bundle.putString(Constants.KEY_ID, String.valueOf(episode.getTvShowId()));
                                                        NavigationUtils.navigateToPaymentInfoForYuppFlix(getActivity(), bundle);
                                                    }

                                                    @Override
                                                    public void onDismiss() {

                                                    }
                                                });
                                            }
                                        } else {
                                            // With a card on file the package price is shown and
                                            // Proceed buys the package directly, then polls the
                                            // transaction.
                                            YuppTVSDK.getInstance().getPaymentManager().getYuppFlixPackageDetails(episode.getTvShowId(), new PaymentManager.PaymentCallback<YuppflixPackageResponse>() {
                                                @Override
                                                public void onSuccess(YuppflixPackageResponse response) {
                                                    if (isAdded()) {
                                                        showProgress(false);
                                                        HashMap<String, String> hashMap = new HashMap<>();
                                                        hashMap.put("dialog_key_message", response.getPriceInfo());
                                                        hashMap.put("dialog_key_action_label", getString(R.string.action_proceed));
                                                        hashMap.put("dialog_key_set_cancelable", "true");
                                                        NavigationUtils.showDialog(mActivity, DialogType.DIALOG_ITEM_PAYMENT_MESSAGE, hashMap, new DialogListener() {
                                                            @Override
                                                            public void onButtonClicked(Button button) {
                                                                // Accepts either the okay or the proceed label as
                                                                // confirmation; any other button does nothing.
                                                                if (button.getTag().toString().equalsIgnoreCase(getString(R.string.action_okay)) || button.getTag().toString().equalsIgnoreCase(getString(R.string.action_proceed))) {
                                                                    showProgress(true);
                                                                    CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(sourceScreen,
                                                                            episode.getTvShowId().toString(), response.getName(), response.getCurrency(), String.valueOf(response.getProRatedPrice()), Constants.MOVIE_PACK_PURCHASE, Constants.REFERNCE_TRANSACTION);
                                                                    YuppTVSDK.getInstance().getPaymentManager().buyYuppFlixPackage(episode.getTvShowId(), new PaymentManager.PaymentCallback<PaymentResponse>() {
                                                                        @Override
                                                                        public void onSuccess(PaymentResponse paymentResponse) {
                                                                            YuppLog.d(TAG, "#PaymentResponse#onSuccess :: " + paymentResponse.getTranscationId());
                                                                            HashMap<String, String> hashMap = new HashMap<>();
                                                                            hashMap.put("dialog_key_message", getString(R.string.your_transaction_is_being_processed));
                                                                            // The progress dialog must exist before polling
                                                                            // starts, since the timer and each poll result
                                                                            // dismiss it.
                                                                            dialogFragment = NavigationUtils.createDialog(getActivity(), DialogType.DIALOG_PROGRESS_MESSAGE, hashMap, null);
                                                                            getTransactionStatus(paymentResponse);
                                                                            showProgress(false);
                                                                        }

                                                                        @Override
                                                                        public void onFailure(Error error) {
                                                                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                                                            showProgress(false);
                                                                        }
                                                                    });
                                                                }
                                                            }

                                                            @Override
                                                            public void onDismiss() {
                                                                showProgress(false);
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Error error) {
                                                    if (isAdded()) {
                                                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                                        showProgress(false);
                                                    }
                                                }
                                            });
                                        }
                                        // Cleared as soon as the requests are sent, not when they
                                        // finish, so another episode click can start while this
                                        // one is still pending.
                                        episodeRequestedToPlay = false;
                                    }
                                } else {
                                    subscriptionForIndia();
                                    showProgress(false);
                                }
                            }

                            @Override
                            public void onFailure(Error error) {
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                    showProgress(false);
                                    episodeRequestedToPlay = false;
                                }
                            }
                        });
                    } else {
                        NavigationUtils.navigateToExternalPlayer(getActivity(), null, successOrErrorObject, "tvshowdetailsPage", "0");
                        showProgress(false);
                    }
                } else {
                    NavigationUtils.navigateToExternalPlayer(getActivity(), null, successOrErrorObject, "tvshowdetailsPage", "0");
                    showProgress(false);
                }
            }

            @Override
            public void artUrl(String url, boolean vertical) {

            }
        });
    }

    /**
     * Pages episodes for the selected season. It appends in place to the list returned by
     * getEpisodes() and keeps the server's lastIndex and count on the data object for the next
     * request.
     */
    private class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.TVShowEpisodeViewHolder> {
        private final List<TVShowEpisodes> episodeList;
        private SelectedSeasonEpisodes selectedSeasonEpisodeData;

        EpisodeAdapter(SelectedSeasonEpisodes selectedSeasonEpisodeData) {
            this.selectedSeasonEpisodeData = selectedSeasonEpisodeData;
            episodeList = selectedSeasonEpisodeData.getEpisodes();
        }

        void updateEpisodeList(TVShowSeasonEpResponse tvShowSeasonEpResponse) {
            // An empty page changes nothing, loadMode included.
            if (tvShowSeasonEpResponse.getCount() > 0) {
                // A lastIndex of -1 marks a freshly cleared season, so the page replaces the list;
                // otherwise it is added after the existing items. Example: 20 loaded plus 8 new
                // inserts from index 20, and since 8 differs from EPISODE_COUNT, paging stops.
                if (getLastIndex() != -1) {//new episodes are added to the existing list
                    int oldMovieCount = episodeList.size();
                    episodeList.addAll(oldMovieCount, tvShowSeasonEpResponse.getEpisodes());
                    notifyItemRangeChanged(oldMovieCount, episodeList.size());
                } else {
                    episodeList.addAll(tvShowSeasonEpResponse.getEpisodes());
                    notifyDataSetChanged();
                }
                selectedSeasonEpisodeData.setLastIndex(tvShowSeasonEpResponse.getLastIndex());
                selectedSeasonEpisodeData.setCount(tvShowSeasonEpResponse.getCount());
                if (selectedSeasonEpisodeData.getCount() != EPISODE_COUNT) {
                    loadMode = false;
                }
            }
        }

        int getLastIndex() {
            // Narrows the stored Long to int for the request and the -1 check.
            return selectedSeasonEpisodeData.getLastIndex().intValue();
        }

        void updateLastIndex() {
            // Clears the list and resets the marker to -1 so the next updateEpisodeList replaces
            // rather than appends.
            episodeList.clear();
            notifyDataSetChanged();
            selectedSeasonEpisodeData.setLastIndex(-1l);
        }

        SelectedSeasonEpisodes getSelectedSeasonEpisodeData() {
            // Writes the list this adapter has grown back onto the data object before returning
            // it.
            selectedSeasonEpisodeData.setEpisodes(episodeList);
            return selectedSeasonEpisodeData;
        }

        @Override
        public TVShowEpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.us_card_tvshow_episode, parent, false);
            return new TVShowEpisodeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TVShowEpisodeViewHolder TVShowEpisodeViewHolder, int i) {
            TVShowEpisodes episode = episodeList.get(i);

            // The empty-state drawable shows while loading and when the icon fails or is missing.
            Glide.with(mActivity).load(episode.getIconUrl()).
                            error(R.drawable.us_empty_state_image_content).placeholder(R.drawable.us_empty_state_image_content)
                    .into(TVShowEpisodeViewHolder.tvshow_episode_image);
            TVShowEpisodeViewHolder.tvshow_episode_title.setText(episode.getName());
            TVShowEpisodeViewHolder.tvshow_episode_sub_title.setText(episode.getSubtitle());
            TVShowEpisodeViewHolder.tvshow_episode_sub_title.setVisibility(View.VISIBLE);
            // A null or empty age rating hides its label, so a recycled card does not keep the
            // previous episode's rating.
            if (episode.getAgeRating() != null && episode.getAgeRating().length() != 0) {
                TVShowEpisodeViewHolder.ageratingTxt.setText(episode.getAgeRating());
                TVShowEpisodeViewHolder.ageratingTxt.setVisibility(View.VISIBLE);
            } else {
                TVShowEpisodeViewHolder.ageratingTxt.setVisibility(View.GONE);
            }
            // Same configuration flag as the description row: the logo shows only when its string
            // contains "1".
            if (YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getDisplayPartnerLogoForEpisode().contains("1"))
                NavigationUtils.setPartnerLogo(getActivity(), TVShowEpisodeViewHolder.partner_logo, episode.getPartner(), false);
            else TVShowEpisodeViewHolder.partner_logo.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return episodeList.size();
        }

        class TVShowEpisodeViewHolder extends RecyclerView.ViewHolder {
            private ImageView tvshow_episode_image;
            private TextView tvshow_episode_title, tvshow_episode_sub_title, ageratingTxt;
            private ImageView partner_logo;

            TVShowEpisodeViewHolder(View itemView) {
                super(itemView);
                tvshow_episode_image = (ImageView) itemView.findViewById(R.id.tvshow_episode_image);
                tvshow_episode_title = (TextView) itemView.findViewById(R.id.tvshow_episode_title);
                tvshow_episode_sub_title = (TextView) itemView.findViewById(R.id.tvshow_episode_sub_title);
                partner_logo = itemView.findViewById(R.id.partner_logo);
                ageratingTxt=(TextView) itemView.findViewById(R.id.rating_text);
                // Margins are set once per card; if the params are not
                // GridLayoutManager.LayoutParams the cast throws, is logged, and the card keeps
                // its layout margins.
                try {
                    GridLayoutManager.LayoutParams lp
                            = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
                    lp.setMargins(MARGIN_17, MARGIN_17, 0, MARGIN_20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cards must be focusable for D-pad selection to reach them.
                itemView.setFocusableInTouchMode(true);
                itemView.setFocusable(true);
            }
        }
    }

    private class SeasonInfoAdapter extends RecyclerView.Adapter<SeasonInfoAdapter.SeasonItemViewHolder> {
        private final List<SeasonsInfo> seasonInfoList;

        SeasonInfoAdapter(List<SeasonsInfo> seasonInfoList) {
            this.seasonInfoList = seasonInfoList;
        }

        public SeasonItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.us_item_tv_show_season, parent, false);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return new SeasonItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SeasonItemViewHolder seasonItemViewHolder, int position) {
            SeasonsInfo seasonsInfo = seasonInfoList.get(position);
            SeasonDetails seasonDetails = seasonsInfo.getSeasonDetails();
            seasonItemViewHolder.seasonView.setText(seasonDetails.getTitle());
            // Matched by season id, so the selected season keeps its highlight colour after the
            // list is refilled.
            if (selectedSeasonInfo != null && seasonsInfo.getSeasonDetails().getId().equals(selectedSeasonInfo.getSeasonDetails().getId())) {
                seasonItemViewHolder.seasonView.setTextColor(mActivity.getResources().getColor(R.color.us_safety_orange));
            } else {
                seasonItemViewHolder.seasonView.setTextColor(mActivity.getResources().getColor(R.color.us_manatee));
            }
            if (requestFocusSeason) {
                if (position == selectedSeasonIndex) {
                    seasonItemViewHolder.itemView.requestFocus();
                }
            }
        }

        @Override
        public int getItemCount() {
            return seasonInfoList.size();
        }

        class SeasonItemViewHolder extends RecyclerView.ViewHolder {
            private TextView seasonView;

            SeasonItemViewHolder(final View itemView) {
                super(itemView);
                seasonView = (TextView) itemView;
                seasonView.setFocusableInTouchMode(true);
                itemView.setFocusable(true);
            }
        }
    }


    private void subscriptionForIndia() {
        // The message differs by device; the only button hides progress.
        HashMap<String, String> hashMap = new HashMap<>();
        if (DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
            hashMap.put("dialog_key_message", getString(R.string.subscribe_msg));
        } else
            hashMap.put("dialog_key_message", getString(R.string.subscription_for_india));
        hashMap.put("dialog_key_action_label", getString(R.string.action_okay));
        hashMap.put("dialog_key_set_cancelable", "true");
        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, hashMap, new DialogListener() {
            @Override
            public void onButtonClicked(Button button) {
                showProgress(false);
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    private void setCleverTapPaymentEvent(String failureReason) {
        if (yuppFlixPackageContent != null) {
            // A null or empty reason is logged as a successful payment, any other text as a
            // failure with that reason.
            String status = (failureReason != null && !failureReason.isEmpty()) ? Constants.PAYMENT_FAILED : Constants.PAYMENT_SUCCESS;
            CTAnalyticsUtils.getInstance().trackPaymentEvent(sourceScreen,
                    episodeNeedsToBePlayed.getId() + "", yuppFlixPackageContent.getName(), yuppFlixPackageContent.getCurrency(), yuppFlixPackageContent.getProRatedPrice() + "", Constants.MOVIE_PACK_PURCHASE, Constants.REFERNCE_TRANSACTION, status, failureReason);
        }
    }

    private void getTransactionStatus(PaymentResponse paymentResponse) {
        // Gives polling 60 seconds; the tick does nothing, and on finish it stops polling, closes
        // the progress dialog and shows a time-out dialog if the fragment is still attached.
        CountDownTimer transactionTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (isAdded()) {
                    transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                    dialogFragment.dismiss();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("dialog_key_message", getString(R.string.error_payment_time_out));
                    NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, hashMap, new DialogListener() {
                        @Override
                        public void onButtonClicked(Button button) {
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                }
            }
        };
        transactionTimer.start();
        transactionStatusRunnable = new Runnable() {
            @Override
            public void run() {
                // Polls once right away. Status 2 removes any pending post and polls again 10
                // seconds after each reply, so about six polls fit before the timer fires. Status
                // 1 and status 0 stop both timer and polling; any other status stops polling and
                // leaves the timer running.
                YuppTVSDK.getInstance().getPaymentManager().getTransactionStatus(paymentResponse.getTranscationId(), new PaymentManager.PaymentCallback<TransactionResponse>() {
                    @Override
                    public void onSuccess(TransactionResponse response) {
                        if (isAdded()) {
                            int status = response.getStatus();
                            if (status == 2) {
                                transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                                transactionStatusHandler.postDelayed(transactionStatusRunnable, 10 * 1000);
                            } else if (status == 1) {
                                transactionTimer.cancel();
                                transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                                dialogFragment.dismiss();
                                setCleverTapPaymentEvent(null);
                                HashMap<String, String> successHashMap = new HashMap<>();
                                successHashMap.put("dialog_key_payment_heading", response.getMessage());
                                // On status 1 the success dialog shows the server message as its
                                // heading; its buttons do nothing.
                                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_PAYMENT_SUCCESS, successHashMap, new DialogListener() {
                                    @Override
                                    public void onButtonClicked(Button button) {

                                    }

                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                            } else if (status == 0) {
                                transactionTimer.cancel();
                                transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                                dialogFragment.dismiss();
                                setCleverTapPaymentEvent(response.getMessage());
                                HashMap<String, String> failedHashMap = new HashMap<>();
                                failedHashMap.put("dialog_key_message", getString(R.string.try_with_another_card));
                                failedHashMap.put("dialog_key_action_label", getString(R.string.action_proceed));
                                failedHashMap.put("dialog_key_set_cancelable", "true");
                                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, failedHashMap, new DialogListener() {
                                    @Override
                                    public void onButtonClicked(Button button) {
                                        // After a failed status, Proceed shows progress and opens
                                        // the payment-info screen with the episode id as a string.
                                        showProgress(true);
                                        Bundle bundle = new Bundle();
                                        bundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen);
                                        bundle.putString(Constants.KEY_Name, episodeNeedsToBePlayed.getTvShowName());
                                        bundle.putString(Constants.KEY_ID, String.valueOf(episodeNeedsToBePlayed.getTvShowId()));
                                        NavigationUtils.navigateToPaymentInfoForYuppFlix(getActivity(), String.valueOf(episodeNeedsToBePlayed.getId()));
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
                            YuppLog.e("transaction API ", "error failure : " + error.getMessage());
                            // A failed status call shows the time-out handling at once, then
                            // cancels the timer so it does not fire a second time.
                            transactionTimer.onFinish();
                            transactionTimer.cancel();
                            setCleverTapPaymentEvent(error.getMessage());
                        }
                    }
                });
            }
        };
        transactionStatusHandler.post(transactionStatusRunnable);

    }

    private void navigateToPlayer(TVShowEpisodes mTvShowEpisodes) {
        // Published on NavigationUtils before any navigation call, so the player side can read the
        // chosen episode.
        NavigationUtils.mTvShowEpisodes = mTvShowEpisodes;
        // One partner code takes the external player when the docked player is on and the
        // exo-player preference is "false"; any exception here (missing preference or a
        // non-MainActivity host) falls back to normal item navigation.
        if (mTvShowEpisodes.getPartner() != null && !mTvShowEpisodes.getPartner().isEmpty() && mTvShowEpisodes.getPartner().equalsIgnoreCase("alt-balaji")) {
            try {
                PreferenceUtils preferenceUtils = PreferenceUtils.instance(mActivity);
                String isDockEnable = preferenceUtils.getStringPreference("pref_key_is_dock_enabled");
                String isExoplayerEnable = preferenceUtils.getStringPreference("pref_key_is_exo_player_enabled");
                if (isDockEnable.equalsIgnoreCase("true") && isExoplayerEnable.equalsIgnoreCase("false")) {
                    ((MainActivity) mActivity).exitPlayer();
                    NavigationUtils.navigateToExternalPlayer(mActivity, null, mTvShowEpisodes, sourceScreen, null);
                } else {
                    NavigationUtils.performItemClickNavigation(mActivity, mTvShowEpisodes, sourceScreen, null);
                }
            } catch (Exception e) {
                NavigationUtils.performItemClickNavigation(mActivity, mTvShowEpisodes, sourceScreen, null);
            }

        } else {
            NavigationUtils.performItemClickNavigation(mActivity, mTvShowEpisodes, sourceScreen, null);
        }

        // A "Recommended Episodes" section code is replaced with the suggestion section once
        // playback is requested.
        if (NavigationUtils.getContentSectionCode() != null && NavigationUtils.getContentSectionCode().equalsIgnoreCase("Recommended Episodes")) {
            NavigationUtils.setContentSectionCode(NavigationUtils.getContentSection_Suggestion());
        }
        // Clears the click guard so another episode can be chosen.
        episodeRequestedToPlay = false;
    }

    public void toggleFragmentVisibility(boolean isVisible) {
        YuppLog.d(TAG, "#toggleFragmentVisibility#isShow::" + isVisible);
        if (isVisible) {
            if (fragmentView != null) {
                fragmentView.setVisibility(View.VISIBLE);
            }
        } else {
            if (fragmentView != null) {
                fragmentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * LinearLayoutManager whose vertical scrolling can be switched off. RecyclerView's
     * smoothScrollBy and smooth scrollers also check canScrollVertically, so callers unlock it
     * before each programmatic scroll, and the scroll listener locks it again at idle.
     */
    private class CustomLinearLayoutManager extends LinearLayoutManager {
        private boolean isScrollEnabled = true;

        public CustomLinearLayoutManager(Context context) {
            super(context);
        }

        CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            YuppLog.d(TAG, "CustomLinearLayoutManager");
        }

        boolean getScrollEnabled() {
            return isScrollEnabled;
        }

        void setScrollEnabled(boolean scrollEnabled) {
            isScrollEnabled = scrollEnabled;
        }

        @Override
        public boolean canScrollVertically() {
            //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
            return isScrollEnabled && super.canScrollVertically();
        }
    }
}
