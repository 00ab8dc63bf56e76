/*
 * Shows a paged vertical grid of catalogue items (movies, channels, shows, episodes, programme
 * guide entries, continue-watching and favourites), picked by the screen type in the fragment
 * arguments. onCreate turns the arguments into a screen type, a content type and request keys.
 * onCreateView inflates the layout and embeds a leanback VerticalGridSupportFragment whose column
 * count depends on the content type, and onActivityCreated sends the first request. Each
 * successful response stores its items and the server's last index, and loadContent builds the
 * presenter and adapter once before appending items. Selecting an item near the end requests the
 * next page; clicking one logs analytics and navigates.
 */
package com.evberen.tvapp.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

import com.evberen.firetv.R;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.ui.interfaces.ErrorCallback;
import com.evberen.tvapp.ui.presenter.ChannelPresenter;
import com.evberen.tvapp.ui.presenter.ContinueWatchingPresenter;
import com.evberen.tvapp.ui.presenter.EPGPresenter;
import com.evberen.tvapp.ui.presenter.FavouritesPresenter;
import com.evberen.tvapp.ui.presenter.MoviePresenter;
import com.evberen.tvapp.ui.presenter.TVShowEpisodePresenter;
import com.evberen.tvapp.ui.presenter.TVShowPresenter;
import com.evberen.tvapp.ui.widget.YuppTextView;
import com.evberen.tvapp.ui.widget.helper.YuppHeaderItem;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.ContentType;
import com.evberen.yupptvsdk.enums.TargetPage;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.model.CatchupResponse;
import com.evberen.yupptvsdk.model.Channel;
import com.evberen.yupptvsdk.model.Movie;
import com.evberen.yupptvsdk.model.MoviesResponse;
import com.evberen.yupptvsdk.model.SectionData;
import com.evberen.yupptvsdk.model.TVShow;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;
import com.evberen.yupptvsdk.model.user.UserFavAndWatchList;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical Grid fragment to populate Movie, Channel, TVShow, TVShowEpisode etc
 */
public class GridFragment extends BaseFragment {
    private final String TAG = GridFragment.class.getSimpleName();
    private ScreenType mScreenType;
    private YuppHeaderItem mHeaderItem;
    private ContentType mContentType;
    private Presenter mPresenter;
    private ArrayObjectAdapter mAdapter;
    /**
     * title starts empty and is only set for some content types in loadContent; it feeds the
     * header text, analytics and the search event. subTitle comes from the arguments and may be
     * null.
     */
    private String title = "", subTitle = "", mCode, mGenre, sort, navigationFrom;
    private FrameLayout top_view, grid_fragment;
    private YuppTextView screenTitle;
    private TextView screenSubTitle;
    private VerticalGridSupportFragment mVerticalGridSupportFragment;
    private VerticalGridView mVerticalGridView;
    /**
     * The page size COUNT is COLUMNS * ROWS, fixed at 5 rows: 4 columns give 20 items per request,
     * and the 6 columns used for movies give 30.
     */
    private final int ROWS = 5;
    private int COLUMNS = 4, COUNT;
    /**
     * selectedItemIndex is an adapter position, written both by the selection listener and by the
     * left/right focus handler in onResume.
     */
    private int selectedItemIndex, tvShowSeasonId;
    /**
     * -1 is sent as the start index of the first request; each response replaces it with the
     * server's last index, so the next request continues after it.
     */
    private int lastIndex = -1;
    /**
     * True only while the last page came back full, which means more data may exist; it gates the
     * paging in ItemViewSelectedListener.
     */
    private boolean loadMoreData = false;
    /**
     * Holds the latest page from the server. Most requests replace it with the response list,
     * while suggested channels append to it.
     */
    private List contentItems = new ArrayList<>();
    private int playerType = 0;
    private String sourceScreen, targetPage = null;
    /**
     * apiCallInProgress is set by requestContent and cleared in every callback, so selection
     * changes cannot start a second page request while one is pending.
     */
    private boolean isFav = false, apiCallInProgress = false, isSearchIconClicked = false;
    private Handler requestHandler = new Handler();
    /**
     * Focuses the grid through a handler post rather than inline, so the call runs after the
     * current message; it skips the call when the grid view has not been bound yet.
     */
    private Runnable requestFocusRunnable = new Runnable() {
        public void run() {
            if (mVerticalGridView != null) {
                mVerticalGridView.requestFocus();
            }
        }
    };
    /**
     * Set in loadContent when the first channel's stream type is live; only then does
     * resetRefreshPageHandler schedule anything.
     */
    private boolean isLiveContext = false;
    private final int interval = 900000;
    private Handler refreshPage = new Handler();
    /**
     * Runnable scheduled by resetRefreshPageHandler; its body only writes a log line.
     */
    private Runnable refreshPageRunnable = new Runnable() {
        @Override
        public void run() {
            YuppLog.d(TAG, "#refreshPageRunnable");
        }
    };

    public GridFragment() {
    }

    /**
     * reschedule the page refresh, only for live content
     */
    private void resetRefreshPageHandler() {
        // Removing the pending callback before posting means repeated calls leave at most one
        // scheduled run, 900000 ms (15 minutes) after the latest call.
        if (isLiveContext) {
            YuppLog.d(TAG, "#resetRefreshPageHandler");
            refreshPage.removeCallbacks(refreshPageRunnable);
            refreshPage.postDelayed(refreshPageRunnable, 900000L);
        }
    }

    public void requestFocusItems() {
        // Removing then posting collapses several quick calls into a single pending focus request.
        requestHandler.removeCallbacks(requestFocusRunnable);
        requestHandler.post(requestFocusRunnable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be parsed here, before onCreateView, because initFragment reads
        // mScreenType and mContentType to set the subtitle and the column count.
        requestArguments(getArguments());
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment f = null;
        try {
            // requireActivity throws when the fragment is not attached; the exception is swallowed
            // and f stays null, so the block below is skipped.
            f = requireActivity().getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        } catch (Exception e) {
        }

        // Only when this grid is the fragment currently held in the main browse container is the
        // content hidden by a search click shown again and refocused.
        if (grid_fragment != null && f instanceof GridFragment) {
            hideShowFragment(true);
            requestHandler.post(requestFocusRunnable);
        }

        if (isSearchIconClicked) {
            isSearchIconClicked = false;
        }

        // The listener is installed again on every resume, replacing the previous one on the same
        // frame.
        BrowseFrameLayout frameLayout = requireView().findViewById(R.id.grid_frame);
        frameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View focused, int direction) {
                View view = null;
                // Left and right move the selection one adapter position at a time instead of
                // searching spatially, so they wrap across rows: with 4 columns, left from index 4
                // selects index 3, the last item of the first row. At either end the focused view
                // is returned, so focus stays put; other directions return null and fall back to
                // normal focus search.
                if (direction == View.FOCUS_LEFT) {
                    view = focused;
                    if (selectedItemIndex > 0) {
                        selectedItemIndex--;
                        mVerticalGridView.setSelectedPositionSmooth(selectedItemIndex);
                        view = mVerticalGridView;
                    }
                } else if (direction == View.FOCUS_RIGHT) {
                    view = focused;
                    if (selectedItemIndex < mAdapter.size() - 1) {
                        selectedItemIndex++;
                        mVerticalGridView.setSelectedPositionSmooth(selectedItemIndex);
                        view = mVerticalGridView;
                    }
                }
                return view;
            }
        });

    }

    @Override
    public void onDestroy() {
        YuppLog.d(TAG, "#onDestroy");
        // Drops any pending focus request so it does not run against a destroyed view.
        requestHandler.removeCallbacks(requestFocusRunnable);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request goes out only after onCreateView has created the grid fragment and set
        // COUNT, both of which the requests and loadContent need.
        requestContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YuppLog.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.us_fragment_grid, container, false);

        initBasicViews(view);
        showProgress(true);

        // initFragment must run before setupEventListener, because it assigns
        // mVerticalGridSupportFragment, which the listeners are attached to.
        initFragment(view);
        setupEventListener();
        return view;
    }

    /**
     * initialize title views and GridSupportFragment
     *
     * @param view
     */
    private void initFragment(final View view) {
        top_view = view.findViewById(R.id.screen_title_view);
        grid_fragment = view.findViewById(R.id.grid_fragment_container);
        screenTitle = view.findViewById(R.id.screenTitle);
        screenSubTitle = view.findViewById(R.id.screen_subtitle);
        setSearchIcon(view);
        // The section screen leaves the subtitle view blank, because loadContent uses its subtitle
        // as the screen title instead.
        if (!mScreenType.equals(ScreenType.SECTION_SCREEN)) {
            screenSubTitle.setText(subTitle);
        }
        // When the child fragment manager has already restored a grid fragment (for example after
        // re-creation), that instance is reused so a second grid is not stacked in the container.
        if (getChildFragmentManager().findFragmentById(R.id.grid_fragment_container) == null) {
            mVerticalGridSupportFragment = new VerticalGridSupportFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.grid_fragment_container, mVerticalGridSupportFragment)
                    .commit();
        } else {
            mVerticalGridSupportFragment = (VerticalGridSupportFragment) getChildFragmentManager().findFragmentById(R.id.grid_fragment_container);
        }
        // Movies use 6 columns and every other content type keeps 4, so COUNT becomes 30 or 20.
        // With no content type the error view is shown and COUNT stays 0.
        if (mContentType != null) {
            switch (mContentType) {
                case MOVIE:
                    COLUMNS = 6;
                    break;
                default:
                    break;
            }
            COUNT = COLUMNS * ROWS;
        } else {
            showErrorView(true);
        }
        // A focus zoom factor of 1 is passed; the constructor below also turns on the focus
        // dimmer.
        CustomVerticalGridPresenter gridPresenter = new CustomVerticalGridPresenter(1);
        gridPresenter.setNumberOfColumns(COLUMNS);
        gridPresenter.setShadowEnabled(false);
        mVerticalGridSupportFragment.setGridPresenter(gridPresenter);
        // The leanback title is hidden because this layout draws its own title and subtitle in
        // top_view.
        mVerticalGridSupportFragment.showTitle(false);
    }

    /**
     * process arguments
     *
     * @param bundle - arguments, passed from previous screens
     */
    private void requestArguments(Bundle bundle) {
        // With a null bundle nothing is set, so mScreenType stays null.
        if (bundle != null) {
            if (bundle.containsKey(Constants.SCREEN_TYPE)) {
                // Reads through getArguments(), which is the same bundle when this is called from
                // onCreate.
                mScreenType = ScreenType.getType(getArguments().getString(Constants.SCREEN_TYPE));
            }
            subTitle = bundle.getString(Constants.SUBTITLE);
            if (bundle.containsKey(Constants.SCREEN_SOURCE)) {
                // Builds an analytics source label from the source and code, e.g. source "Home"
                // and code "movies" give "Home - movies - view more".
                sourceScreen = bundle.getString(Constants.SCREEN_SOURCE) + " - " + bundle.getString(Constants.CODE) + " - view more";
            }
            if (bundle.containsKey(Constants.KEY_PLAYER_TYPE)) {
                playerType = bundle.getInt(Constants.KEY_PLAYER_TYPE);
            }
            // Screen types without a case here, and a section screen whose target page is not
            // mini-theatre, leave mContentType null, which initFragment turns into the error view.
            switch (mScreenType) {
                case SECTION_SCREEN:
                    if (bundle.containsKey(Constants.TARGET_PAGE) && bundle.getString(Constants.TARGET_PAGE).equals(TargetPage.MINI_THEATRE.getValue())) {
                        mContentType = ContentType.MOVIE;
                        targetPage = TargetPage.MINI_THEATRE.getValue();
                        NavigationUtils.setSectionPage(mContentType.getValue());
                    }
                    break;
                case YuppFLIX:
                    sort = bundle.getString(Constants.KEY_SORT);
                    mCode = bundle.getString(Constants.ITEM_CODE);
                    mGenre = bundle.getString(Constants.KEY_GENRE);
                    mContentType = ContentType.MOVIE;
                    // The assignment inside the condition stores the raw target page first. If
                    // that value contains the canonical movies value, it is replaced by that exact
                    // value; otherwise the raw value stays.
                    if (bundle.containsKey(Constants.TARGET_PAGE) && (targetPage = bundle.getString(Constants.TARGET_PAGE)).contains(TargetPage.YUPPFLIX_MOVIES.getValue())) {
                        targetPage = TargetPage.YUPPFLIX_MOVIES.getValue();
                    }
                    break;
                case SECTION_VIEWALL:
                    // The parcelable header item supplies both the section code used in the
                    // request and the type that decides the content type and presenter.
                    mHeaderItem = bundle.getParcelable(Constants.SECTIONDATA);
                    mContentType = ContentType.getContentType(mHeaderItem.getType());
                    break;
                case SUGGESTED_LIVE:
                    mCode = bundle.getString(Constants.ITEM_CODE);
                    mContentType = ContentType.CHANNEL;
                    break;
            }
        }
    }

    /**
     * api call for content depending on screen type
     */
    private void requestContent() {
        // Picks the request for the screen type. The same method is used for the first page, for
        // paging and for retry buttons, since every request carries the current lastIndex.
        switch (mScreenType) {
            case SECTION_SCREEN:
                if (mContentType.equals(ContentType.MOVIE))
                    requestPremiumMovies();
                break;
            case YuppFLIX:
                requestYuppFlixMovies();
                break;
            case SECTION_VIEWALL:
                requestSectionViewAll();
                break;
            case SUGGESTED_LIVE:
                // For suggested channels the request only goes out while loadMoreData is false,
                // and this return also skips setting apiCallInProgress.
                if (loadMoreData)
                    return;
                getSuggestedChannels(mCode, loadMoreData);
                break;
        }
        // Marked after dispatch; every success and failure callback clears it.
        apiCallInProgress = true;
    }

    /**
     * api call to get movie list
     */
    private void requestPremiumMovies() {
        // Requests one page of COUNT items starting after lastIndex.
        YuppTVSDK.getInstance().getMediaManager().getPremiumMoviesList(COUNT, lastIndex, new MediaCatalogManager.MediaCatalogCallback<MoviesResponse>() {
            @Override
            public void onSuccess(MoviesResponse moviesResponse) {
                YuppLog.d(TAG, "#requestPremiumMovies#onSuccess");
                // The callback can arrive after the fragment is detached; returning early avoids
                // getString and view calls that would fail then.
                if (!isAdded()) return;
                // An empty page shows a not-found message whose retry repeats the same call with
                // the unchanged lastIndex.
                if (moviesResponse.getMovies().size() > 0) {
                    lastIndex = moviesResponse.getLastIndex();
                    contentItems = moviesResponse.getMovies();
                    loadContent();
                } else {
                    showProgress(false);
                    showBaseErrorLayout(true, getString(R.string.content_not_found), "", new ErrorCallback() {
                        @Override
                        public void onRetryClicked() {
                            requestPremiumMovies();
                        }
                    });
                }
                apiCallInProgress = false;
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                if (!isAdded()) return;
                apiCallInProgress = false;
                showProgress(false);
                // An expired session gets its own message and no retry button; other errors show
                // the server message with a retry.
                if (error.getCode() == Constants.SESSION_EXPIRED) {
                    showSessionExpiredText();
                } else {
                    showBaseErrorLayout(true, error.getMessage(), "", new ErrorCallback() {
                        @Override
                        public void onRetryClicked() {
                            requestPremiumMovies();
                        }
                    });

                }
            }
        });

    }

    /**
     * api call to get Yuppflix movie list
     */
    private void requestYuppFlixMovies() {
        // Sends the sort, code and genre from the arguments plus the user's preferred languages,
        // paged by COUNT and lastIndex.
        YuppTVSDK.getInstance().getMediaManager().
                getYuppflixMovies(sort, mCode,
                        mGenre,
                        YuppTVSDK.getInstance().getPreferenceManager().getPreferredLanguages(),
                        COUNT, lastIndex, new MediaCatalogManager.MediaCatalogCallback<MoviesResponse>() {
                            @Override
                            public void onSuccess(MoviesResponse moviesResponse) {
                                if (!isAdded()) return;
                                YuppLog.d(TAG, "#requestYuppFlixMovies#onSuccess");
                                // There is no empty check here; an empty page still reaches
                                // loadContent, which then sets loadMoreData to false because the
                                // size is below COUNT.
                                lastIndex = moviesResponse.getLastIndex();
                                contentItems = moviesResponse.getMovies();
                                loadContent();
                                apiCallInProgress = false;
                            }

                            @Override
                            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                                if (!isAdded()) return;
                                // The error layout only appears when nothing is shown yet, so a
                                // failed later page keeps the items already in the grid.
                                if (mAdapter == null || mAdapter.size() == 0) {
                                    showBaseErrorLayout(true, error.getMessage(), "", new ErrorCallback() {
                                        @Override
                                        public void onRetryClicked() {
                                            requestContent();
                                        }
                                    });
                                }
                                apiCallInProgress = false;
                                showProgress(false);
                            }
                        });

    }

    /**
     * api call to get Section data based on content type
     */
    private void requestSectionViewAll() {
        // Fetches the section named by the header item's code in the fixed "latest" order, one
        // page at a time.
        YuppTVSDK.getInstance().getMediaManager().
                getSectionsData(mHeaderItem.getCode(), "latest", COUNT, lastIndex,
                        new MediaCatalogManager.MediaCatalogCallback<List<SectionData>>() {
                            @Override
                            public void onSuccess(List<SectionData> sectionData) {
                                if (!isAdded()) return;
                                YuppLog.d(TAG, "#requestSectionViewAll#onSuccess");
                                // Only the first section of the response is used, both for the
                                // next lastIndex and for the items.
                                lastIndex = sectionData.get(0).getLastIndex();
                                SectionData data = sectionData.get(0);
                                contentItems = data.getData();

                                if (contentItems.size() > 0) {
                                    // The first item decides isFav: it is true when that item's
                                    // target map exists and carries a non-null premium flag. For
                                    // the user favourites type, loadContent then picks a
                                    // favourites presenter instead of a continue-watching one.
                                    if (contentItems.get(0) instanceof UserFavAndWatchList) {
                                        UserFavAndWatchList test = (UserFavAndWatchList) contentItems.get(0);
                                        if (test != null) {
                                            isFav = ((UserFavAndWatchList) contentItems.get(0)).getTargetMap() != null && ((UserFavAndWatchList) contentItems.get(0)).getTargetMap().isPremium() != null;
                                            YuppLog.e(TAG, "isfav : " + isFav);
                                            YuppLog.e(TAG, "mContentType : " + mContentType);

                                        }

                                    }
                                }
                                loadContent();
                                apiCallInProgress = false;
                            }

                            @Override
                            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                                if (!isAdded()) return;
                                if (error.getCode() == Constants.SESSION_EXPIRED) {
                                    showSessionExpiredText();
                                } else {
                                    // As with the other requests, a failure only replaces the
                                    // screen with an error when the grid is still empty.
                                    if (mAdapter == null || mAdapter.size() == 0) {
                                        showBaseErrorLayout(true, error.getMessage(), "", new ErrorCallback() {
                                            @Override
                                            public void onRetryClicked() {
                                                requestContent();
                                            }
                                        });
                                    }
                                }
                                apiCallInProgress = false;
                            }
                        });


    }

    /**
     * Get suggested channel from the server
     *
     * @param code       code of the channel based on which suggested channels are fetched.
     * @param isLoadMore load-more flag, not used by the request.
     */
    private void getSuggestedChannels(String code, boolean isLoadMore) {
        // This local string shadows the isFav field. It holds the favourites string only when the
        // configuration lists this code among the user favourites sections, and is empty
        // otherwise.
        String isFav = "";
        if (YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getUserFavouritesSections() != null && YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getUserFavouritesSections().contains(code)) {
            isFav = requireActivity().getResources().getString(R.string.fav_string);
        }
        YuppLog.e(TAG, "isFav ::: " + isFav);
        YuppTVSDK.getInstance().getMediaManager()
                .getSuggestedChannels(Integer.parseInt(code), COUNT, isFav, new MediaCatalogManager.MediaCatalogCallback<CatchupResponse>() {
                    @Override
                    public void onSuccess(CatchupResponse catchupResponse) {
                        if (!isAdded()) return;
                        // A null last index in the response keeps the previous lastIndex.
                        if (catchupResponse != null && catchupResponse.getLastIndex() != null) {
                            lastIndex = catchupResponse.getLastIndex();
                        }
                        if (catchupResponse != null && catchupResponse.getData() != null && catchupResponse.getData().size() > 0) {
                            // Unlike the other requests, new channels are appended to contentItems
                            // instead of replacing it; an empty response skips loadContent.
                            contentItems.addAll(catchupResponse.getData());
                            loadContent();
                        }
                        apiCallInProgress = false;
                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        if (!isAdded()) return;
                        showProgress(false);
                        apiCallInProgress = false;
                    }
                });
    }

    /**
     * setup click and item selection listeners
     */
    private void setupEventListener() {
        mVerticalGridSupportFragment.setOnItemViewClickedListener(new ItemViewClickedListener());
        mVerticalGridSupportFragment.setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    /**
     * Item selected event listener
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // indexOf returns -1 for an item not in the adapter, which keeps the header visible
            // and does not reach the paging threshold.
            selectedItemIndex = mAdapter.indexOf(item);
            updateTopHeaderVisibility(selectedItemIndex);
            // Prefetches when the selection is within three rows of the end. With 30 items and 6
            // columns the threshold is 30 - 18 = 12, so selecting index 12 or later asks for the
            // next page, if the last page was full and no request is pending.
            if (loadMoreData && !apiCallInProgress && selectedItemIndex >= (mAdapter.size() - (COLUMNS * 3))) {
                requestContent();
            }
        }
    }

    /**
     * Item click event listener
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

            YuppLog.analyticsLog(TAG, "#onItemClicked");
            YuppLog.analyticsLog(TAG, "#Localytics##mScreenType ::" + mScreenType.toString());
            YuppLog.analyticsLog(TAG, "#Localytics##item ::" + item);
            YuppLog.analyticsLog(TAG, "#Localytics##mHeaderItem ::" + mHeaderItem);
            YuppLog.analyticsLog(TAG, "#Localytics##title ::" + title.toString());
            YuppLog.analyticsLog(TAG, "#Localytics##playerType ::" + playerType);
            // The content section code is set before navigation: the mini-theatre constant when
            // there is no named header, the header's name for programme guide items, and its code
            // for everything else.
            if ((mHeaderItem == null) || (mHeaderItem.getName() == null)) {
                NavigationUtils.setContentSectionCode(Constants.SCREEN_SOURCE_MINI_THEATER);
            } else {
                if (item instanceof ProgramEPG) {
                    NavigationUtils.setContentSectionCode(mHeaderItem.getName());
                } else {
                    NavigationUtils.setContentSectionCode(mHeaderItem.getCode());
                }
            }
            // Movies whose partner, or shows whose partner details code, contain this substring
            // need a one-time acceptance stored in preferences before navigation. Other items
            // navigate at once.
            if (((item instanceof Movie) && ((Movie) item).getPartner()!=null && ((Movie) item).getPartner().contains("balaji")) || (item instanceof TVShow && ((TVShow) item).getPartnerDetails()!=null && ((TVShow) item).getPartnerDetails().getCode().contains("balaji"))) {
                if (!PreferenceUtils.instance(getActivity()).getBooleanPreference("pref_key_alt_balaji_term_accepted")) {
                    // exitPlayer is only reachable when the activity is a MainActivity; any
                    // exception, including the cast failing, is swallowed so the dialog still
                    // appears.
                    try {
                        ((MainActivity) getActivity()).exitPlayer();
                    } catch (Exception e) {
                    }
                    NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_ALT_BALAJI_RESTRICTION, null, new DialogListener() {
                        @Override
                        public void onButtonClicked(Button button) {
                            // Acceptance is stored only when the dialog button is clicked.
                            // Dismissing does nothing, so the item is not opened and the dialog
                            // appears again on the next click.
                            PreferenceUtils.instance(getActivity()).setBooleanPreference("pref_key_alt_balaji_term_accepted", true);
                            AnalyticsUtils.getInstance().trackLocalyticsEvent(mScreenType, targetPage, playerType, item, mHeaderItem, title, sourceScreen);
                            NavigationUtils.performItemClickNavigation(getActivity(), item, sourceScreen, null);
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                } else {

                    AnalyticsUtils.getInstance().trackLocalyticsEvent(mScreenType, targetPage, playerType, item, mHeaderItem, title, sourceScreen);
                    NavigationUtils.performItemClickNavigation(getActivity(), item, sourceScreen, null);
                }
            } else {

                AnalyticsUtils.getInstance().trackLocalyticsEvent(mScreenType, targetPage, playerType, item, mHeaderItem, title, sourceScreen);
                NavigationUtils.performItemClickNavigation(getActivity(), item, sourceScreen, null);
            }
        }
    }

    /**
     * Change the top title view(Screen title and subtitle) visibility depending upon the item position
     *
     * @param selectedItemIndex item position
     */
    void updateTopHeaderVisibility(int selectedItemIndex) {
        // The header is hidden once the selection is past the first row: with 4 columns, index 4
        // hides it and index 3 shows it. An empty or missing adapter keeps it visible.
        if (top_view != null) {
            if (selectedItemIndex >= COLUMNS && mAdapter != null && mAdapter.size() != 0) {
                top_view.setVisibility(View.GONE);
            } else {
                top_view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Load Content to the Vertical Grid Fragment
     */
    private void loadContent() {
        // Called from response callbacks; returning when detached avoids getString and view access
        // on a fragment without a host.
        if (!isAdded()) return;
        if (contentItems != null) {
            // The presenter, title and adapter are created only for the first page, while mAdapter
            // is still null; later pages only append items to the same adapter.
            if (mAdapter == null) {
                if (mContentType != null) {
                    switch (mContentType) {
                        case MOVIE:
                            // Movies are titled generically, except on the section screen, where
                            // the subtitle becomes both the title and the analytics source.
                            if (!(mScreenType.equals(ScreenType.SECTION_SCREEN))) {
                                title = getString(R.string.movies);
                            } else {
                                title = subTitle;
                                sourceScreen = title;
                            }
                            mPresenter = new MoviePresenter();
                            break;
                        case CHANNEL:
                            try {
                                // The live card presenter is used only when the preference string
                                // is "true" and the first channel streams live. Any exception
                                // here, such as an empty list, a non-Channel item or a null
                                // preference or stream type, falls back to the catch-up presenter
                                // and title.
                                if (PreferenceUtils.instance(getContext()).getStringPreference("pref_key_is_live_tv_card_with_program_being_used").equalsIgnoreCase("true") && ((Channel) contentItems.get(0)).getStreamType().equalsIgnoreCase("live")) {
                                    mPresenter = new ChannelPresenter("live");
                                    title = getString(R.string.livetv);
                                    isLiveContext = true;
                                } else {
                                    if (((Channel) contentItems.get(0)).getStreamType().equalsIgnoreCase("live")) {
                                        title = getString(R.string.livetv);
                                        isLiveContext = true;
                                    } else
                                        title = getString(R.string.catchuptv);
                                    mPresenter = new ChannelPresenter();
                                }
                            } catch (Exception e) {
                                mPresenter = new ChannelPresenter();
                                title = getString(R.string.catchuptv);
                            }
                            ((ChannelPresenter) mPresenter).isViewAll(true);
                            break;
                        case TVSHOW:
                            title = getString(R.string.tvshow);
                            mPresenter = new TVShowPresenter();
                            ((TVShowPresenter) mPresenter).isViewAll(true);
                            break;
                        case TVSHOW_EPISODE:
                            mPresenter = new TVShowEpisodePresenter();
                            ((TVShowEpisodePresenter) mPresenter).isViewAll(true);
                            break;
                        case EPG:
                            mPresenter = new EPGPresenter();
                            ((EPGPresenter) mPresenter).isViewAll(true);
                            break;
                        case CONTINUE_WATCHING:
                            mPresenter = new ContinueWatchingPresenter();
                            ((ContinueWatchingPresenter) mPresenter).isViewAll(true);
                            break;
                        // Relies on isFav as set in requestSectionViewAll from the first item of
                        // the page.
                        case USER_FAV_WATCHLIST:
                            if (isFav) {
                                if (PreferenceUtils.instance(getActivity()).getStringPreference("pref_key_is_live_tv_card_with_program_being_used").equalsIgnoreCase("true")) {
                                    mPresenter = new FavouritesPresenter("live");
                                } else {
                                    mPresenter = new FavouritesPresenter();
                                }
                                ((FavouritesPresenter) mPresenter).isViewAll(true);
                            } else {
                                mPresenter = new ContinueWatchingPresenter();
                                ((ContinueWatchingPresenter) mPresenter).isViewAll(true);
                            }
                    }
                    // For content types that do not set a title, such as episodes or programme
                    // guide entries, the header shows the initial empty title.
                    screenTitle.setText(title);
                }

                if (getActivity() != null) {
                    // runOnUiThread runs the block at once when already on the UI thread, so in
                    // that case the adapter exists before the items are added below.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter = new ArrayObjectAdapter(mPresenter);
                            mVerticalGridSupportFragment.setAdapter(mAdapter);
                        }
                    });
                }
            }

            //passed items count less than defined default count value means, no more data available to load
            loadMoreData = !(contentItems.size() < COUNT);
            for (Object item : contentItems) {
                mAdapter.add(item);
            }
        }
        // The grid view starts invisible because the presenter hides it on bind. On first load it
        // is revealed and focused after 300 ms; on later pages it is already visible and is only
        // refocused.
        if (mVerticalGridView.getVisibility() != View.VISIBLE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVerticalGridView.setVisibility(View.VISIBLE);
                    mVerticalGridView.requestFocus();
                }
            }, 300);
        } else {
            mVerticalGridView.requestFocus();
        }
        showProgress(false);
    }

    /**
     * Lets loadContent reach the inner VerticalGridView: each bind stores the grid view in
     * mVerticalGridView and hides it until loadContent shows it.
     */
    private class CustomVerticalGridPresenter extends VerticalGridPresenter {
        CustomVerticalGridPresenter(int focusZoomFactor) {
            super(focusZoomFactor, true);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            super.onBindViewHolder(viewHolder, item);
            mVerticalGridView = ((ViewHolder) viewHolder).getGridView();
            mVerticalGridView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * set and handle click on the search icon
     *
     * @param view
     */
    public void setSearchIcon(View view) {
        // Clicking logs a search event, using sourceScreen or the title when sourceScreen is null,
        // opens search and hides the grid. The flag and onResume bring the grid back when this
        // fragment is in the main container again.
        view.findViewById(R.id.search_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YuppLog.e(TAG, "#sourceScreen : " + sourceScreen + "#targetPage : " + targetPage + "#title : " + title + "#screenTitle : " + String.valueOf(screenTitle));

                AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SEARCH, AnalyticsUtils.SCREEN_SOURCE_SEARCH, 0, null, null, title, sourceScreen != null ? sourceScreen : title);
                NavigationUtils.navigateToSearch(getActivity());
                hideShowFragment(false);
                isSearchIconClicked = true;
            }
        });
    }

    /**
     * Show or hide content
     *
     * @param show - if true, show content otherwise hide content
     */
    public void hideShowFragment(boolean show) {
        // Showing content restores the header according to the current selection rather than
        // forcing it visible; hiding sets both the grid and the header to invisible, which keeps
        // their layout space.
        if (show) {
            grid_fragment.setVisibility(View.VISIBLE);
            updateTopHeaderVisibility(selectedItemIndex);
        } else {
            grid_fragment.setVisibility(View.INVISIBLE);
            top_view.setVisibility(View.INVISIBLE);
        }
    }
}
