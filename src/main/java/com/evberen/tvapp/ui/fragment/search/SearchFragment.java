/*
 * Runs a TV search screen where an on-screen keyboard builds the query in a text view, and each
 * key press posts a suggestion request and a result request through one Handler. Results come from
 * the SDK page by page into an ArrayObjectAdapter, which is shown in a child
 * VerticalGridSupportFragment. Each result tab (content-type code) keeps its own adapter, page
 * number and more-results flag in gridAdapterMap, so switching tabs restores earlier results
 * without a new request. The keyboard and suggestion row collapse and expand with height
 * animations as focus moves between the grid and the controls above it. onActivityCreated must run
 * initFragment before setupEventListener, because the grid fragment and the first adapter are
 * created there.
 */
package com.evberen.tvapp.ui.fragment.search;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.evberen.firetv.R;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.fragment.BaseFragment;
import com.evberen.tvapp.ui.presenter.SearchPresenter;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.IRecyclerView;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.enums.Product;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.model.SearchResponse;
import com.evberen.yupptvsdk.model.menu.Menu;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Search Fragment implementation
 */
public class SearchFragment extends BaseFragment implements KeyboardHelper.OnKeyClickListener {

    private String TAG = SearchFragment.class.getSimpleName();

    private Activity mActivity;

    private View view;

    /**
     * Set in initFragment to 1 for the LEBARA, LEBARA_COSHIP and LYCATV devices and to 3 for all
     * others.
     */
    private int API_VERSION = 3;

    private ArrayObjectAdapter mAdapter;
    /**
     * Per-tab cache keyed by menu code. After the first updateAdapterMap call, mAdapter is always
     * the adapter stored under the current contentType, so clearing the map's adapters also clears
     * the visible one.
     */
    private HashMap<String, CurrentAdapter> gridAdapterMap = new HashMap<>();

    /**
     * COLUMNS sets the grid's column count, the first-row test in toggleKeyboardVisibility and the
     * prefetch threshold; COUNT becomes 4 * 5 = 20 in initFragment.
     */
    private final int ROWS = 5;
    private int COLUMNS = 4;
    private int COUNT;

    /**
     * Index in mAdapter of the selected grid item; -1 means nothing in the grid has been selected
     * yet, which leaves focus on the keyboard in onResume.
     */
    private int selectedItemIndex = -1;
    /**
     * Position of the active tab in the menu list; 0 is the locally added "All" tab.
     */
    private int selectedSearchResultMenuIndex = 0;


    /**
     * Code of the active tab, sent as the content filter to the search API and used as the
     * gridAdapterMap key.
     */
    private String contentType = "all";

    FrameLayout.LayoutParams gridLayoutParams;

    private BrowseFrameLayout search_result_menu_layout;
    private FrameLayout search_results_frame;

    private TextView search_bar_view;
    private ProgressBar mProgressBar;

    private RelativeLayout searchView;
    private LinearLayout keyboardView;
    private RecyclerView searchKeyboard;
    private IRecyclerView search_suggestion_view;
    private List<String> searchSuggestionsList = new ArrayList<>();
    private SearchSuggestionAdapter suggestionAdapter;

    private RecyclerView search_result_menu;
    private SearchResultMenuAdapter searchResultMenuAdapter;
    /**
     * Points at the menu adapter's own list, assigned in its constructor; clearMenuCount refills
     * that same list, so this reference stays current for click navigation.
     */
    List<Menu> menuListCTP;

    private VerticalGridView mVerticalGridView;

    /**
     * Page number sent with the next result request for the active tab.
     */
    private int pageNo = 0;
    private boolean hasMoreResults = false;
    /**
     * When true, binding the selected tab also gives it focus.
     */
    private boolean searchMenuRequestFocus = false;
    private boolean isSearchMenuFocused = false;
    private boolean isKeyBoardViewVisible = true;
    private boolean isSearchSuggestionVisible = false;

    /**
     * Code of the tab being left, captured before the selection changes so updateAdapterMap can
     * save that tab's state; while it is null, nothing is saved.
     */
    private String preSelectedSearchResultMenuCode;

    /**
     * Blocks prefetch from the selection listener while a page request is outstanding.
     */
    private boolean apiCallInProgress = false;

    /**
     * Callers remove a runnable before posting it, so each kind keeps at most one pending run.
     */
    private Handler mHandler = new Handler();
    /**
     * Suggestions are requested only for queries longer than two characters; for example "ab" just
     * hides the progress bar.
     */
    private Runnable searchSuggestionRunnable = new Runnable() {
        @Override
        public void run() {
            if (search_bar_view.getText().length() > 2) {
                getSearchSuggestions();
            } else {
                showProgress(false);
            }

        }
    };



    /**
     * Three cases by query length: more than two characters starts a page request; one or two
     * characters empties the grid, so setSearchResultGridAdapter shows the no-match message and
     * the tab count shows 0; an empty query hides the suggestions and the result frame.
     */
    private Runnable searchResultRunnable = new Runnable() {
        @Override
        public void run() {
            if (search_bar_view.getText().toString().length() > 2) {
                getSearchResult();
                apiCallInProgress = true;
            } else if (search_bar_view.length() > 0) {
                mAdapter.clear();
                mHandler.removeCallbacks(searchResultRunnable);
                hasMoreResults = false;
                search_results_frame.setVisibility(View.VISIBLE);
                setSearchResultGridAdapter();
                apiCallInProgress = false;
                searchResultMenuAdapter.updateMenuCount();
                showProgress(false);
            } else {
                mAdapter.clear();
                mHandler.removeCallbacks(searchSuggestionRunnable);
                showSearchSuggestionRow(false);
                searchSuggestionsList.clear();
                suggestionAdapter.notifyDataSetChanged();
                search_results_frame.setVisibility(View.INVISIBLE);
            }
        }
    };
    /**
     * Full keyboard height, captured once before the first collapse so expanding can return to it.
     */
    private int keyBoardViewHeight;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    /**
     * Pending runnables would otherwise touch views after they are destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestHandler.removeCallbacks(requestFocusRunnable);
        mHandler.removeCallbacks(searchSuggestionRunnable);
        mHandler.removeCallbacks(searchResultRunnable);
    }

    /**
     * Installs grid focus handling, then restores the visible state and focus when this fragment
     * is on top of MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        BrowseFrameLayout focusFrameLayout = getView().findViewById(R.id.grid_frame);
        focusFrameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View focused, int direction) {
                YuppLog.d(TAG, "#onFocusSearch#direction :: " + direction);
                // Left and right move the selection one item through the whole adapter, so the
                // move wraps across rows. For example, with 4 columns, left from index 4 goes to
                // index 3 at the end of the previous row. At either end the focused view is
                // returned, so focus stays in the grid.
                if (direction == View.FOCUS_LEFT) {
                    YuppLog.d(TAG, "#onFocusSearch#selectedItemIndex :: " + selectedItemIndex);
                    if (selectedItemIndex > 0) {
                        mVerticalGridView.setSelectedPositionSmooth(--selectedItemIndex);
                        return mVerticalGridView;
                    }
                    return focused;
                } else if (direction == View.FOCUS_RIGHT) {
                    if (selectedItemIndex < (mAdapter.size() - 1)) {
                        mVerticalGridView.setSelectedPositionSmooth(++selectedItemIndex);
                        return mVerticalGridView;
                    }
                    return focused;
                } else if (direction == View.FOCUS_UP) {
                    // Posted, so the tab focus and the keyboard and suggestion expansion run after
                    // this focus search has returned null.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            search_result_menu.getChildAt(selectedSearchResultMenuIndex).requestFocus();
                            toggleKeyboardVisibility(true);
                            showSearchSuggestionRow(true);
                        }
                    });
                }
                return null;

            }
        });

        if (((MainActivity) this.mActivity).isThisTopFragment(this)) {

            if (searchView.getVisibility() != View.VISIBLE) {
                hideShowFragment(true);
            }

            // Returns focus to the grid only if an item was selected before; otherwise it goes to
            // the keyboard.
            if (mVerticalGridView != null && selectedItemIndex > -1) {
                mVerticalGridView.requestFocus();
            } else {
                searchKeyboard.requestFocus();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.us_fragment_search, container, false);
        return view;
    }

    /**
     * initFragment must precede setupEventListener, which uses the grid fragment that initFragment
     * creates or finds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initBasicViews(view);

        setOnKeyClickListener(this);

        initFragment(view);

        setupEventListener();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    private Handler requestHandler = new Handler();
    private Runnable requestFocusRunnable = new Runnable() {
        @Override
        public void run() {
            if (searchKeyboard != null) {
                searchKeyboard.requestFocus();
            }
        }
    };


    /**
     * Removing before posting merges repeated calls into a single focus request on the keyboard.
     */
    public void requestFocusItems() {
        requestHandler.removeCallbacks(requestFocusRunnable);
        requestHandler.post(requestFocusRunnable);
    }


    /**
     * Builds the suggestion row, the tab row, the keyboard and the result grid, then loads the
     * "all" tab adapter through updateAdapterMap.
     */
    private void initFragment(final View view) {
        if (DeviceConfiguration.DEVICE_ID == Device.LEBARA || DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP || DeviceConfiguration.DEVICE_ID == Device.LYCATV) {
            API_VERSION = 1;
        } else {
            API_VERSION = 3;
        }

        searchView = view.findViewById(R.id.searchView);
        mProgressBar = view.findViewById(R.id.progressBar);
        search_bar_view = view.findViewById(R.id.search_bar_view);

        Drawable drawable = VectorDrawableCompat.create(mActivity.getResources(), R.drawable.ic_search, null);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        search_bar_view.setCompoundDrawables(null, null, drawable, null);

        search_suggestion_view = view.findViewById(R.id.search_suggestion_view);
        search_suggestion_view.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        search_suggestion_view.setHasFixedSize(true);
        search_suggestion_view.setScaleType(0);
        search_suggestion_view.setScrollStrategy(11);
        search_suggestion_view.setOnItemListener(new IRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(IRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(IRecyclerView parent, View itemView, int position, int direction) {

            }

            // The tag holds the plain suggestion text set in onBindViewHolder, not the highlighted
            // span. It becomes the query, every tab's cache is reset, and suggestions and page 0
            // are requested again.
            @Override
            public void onItemClick(IRecyclerView parent, View itemView, int position) {
                try {
                    search_bar_view.setText((String) itemView.getTag());
                    if (search_bar_view.length() > 0) {
                        clearAdapter();
                        pageNo = 0;
                        mHandler.removeCallbacks(searchSuggestionRunnable);
                        mHandler.post(searchSuggestionRunnable);

                        AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SEARCH,
                                null, 0, null, AnalyticsUtils.EVENT_SEARCH_SUGGESTION,
                                (String) itemView.getTag(), AnalyticsUtils.SCREEN_SOURCE_SEARCH);

                        mHandler.removeCallbacks(searchResultRunnable);
                        mHandler.post(searchResultRunnable);
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onReviseFocusFollow(IRecyclerView parent, View itemView, int position) {

            }
        });

        suggestionAdapter = new SearchSuggestionAdapter();
        search_suggestion_view.setAdapter(suggestionAdapter);
        search_suggestion_view.setVisibility(View.INVISIBLE);

        search_result_menu_layout = view.findViewById(R.id.search_result_menu_layout);
        search_result_menu = view.findViewById(R.id.search_result_menu);
        search_result_menu.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        search_result_menu.setHasFixedSize(true);
        searchResultMenuAdapter = new SearchResultMenuAdapter();
        search_result_menu.setAdapter(searchResultMenuAdapter);
        search_result_menu.setVisibility(View.INVISIBLE);
        search_result_menu_layout.setVisibility(View.INVISIBLE);

        // Moving down out of the tab row collapses the keyboard and suggestions so the grid has
        // room.
        search_result_menu_layout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View view, int i) {
                if (i == View.FOCUS_DOWN) {
                    toggleKeyboardVisibility(false);
                    showSearchSuggestionRow(false);
                }
                return null;
            }
        });


        keyboardView = view.findViewById(R.id.keyboardView);

        KeyboardHelper keyboardHelper = new KeyboardHelper(mActivity, SearchFragment.this);
        searchKeyboard = keyboardHelper.requestKeyboard(7);

        keyboardView.addView(searchKeyboard);

        searchKeyboard.requestFocus();

        search_results_frame = view.findViewById(R.id.search_results_frame);
        search_results_frame.setVisibility(View.INVISIBLE);

        // An existing child fragment in the frame is reused, so no second grid is added when the
        // view is created again.
        if (getChildFragmentManager().findFragmentById(R.id.search_results_frame) == null) {
            mVerticalGridSupportFragment = new VerticalGridSupportFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.search_results_frame, mVerticalGridSupportFragment).commit();
        } else {
            mVerticalGridSupportFragment = (VerticalGridSupportFragment) getChildFragmentManager().findFragmentById(R.id.search_results_frame);
        }

        COUNT = COLUMNS * ROWS;

        CustomVerticalGridPresenter mPresenter = new CustomVerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_NONE);
        mPresenter.setNumberOfColumns(COLUMNS);
        mPresenter.setShadowEnabled(false);

        mVerticalGridSupportFragment.setGridPresenter(mPresenter);
        mVerticalGridSupportFragment.showTitle(false);

        // The first call finds preSelectedSearchResultMenuCode null and creates the "all" entry,
        // which gives mAdapter its first value.
        updateAdapterMap();

        mProgressBar.setVisibility(View.GONE);
    }


    /**
     * Both listeners read mAdapter and the fragment's paging fields, so they always follow
     * whichever tab is active.
     */
    private void setupEventListener() {
        mVerticalGridSupportFragment.setOnItemViewClickedListener(new ItemViewClickedListener());
        mVerticalGridSupportFragment.setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    /**
     * Sends the URL-encoded query. On success the shared list is replaced and the row is shown
     * only when at least one suggestion came back; an empty reply hides the row.
     */
    private void getSearchSuggestions() {
        YuppTVSDK.getInstance().getMediaManager().getSearchSuggestions(URLEncoder.encode(search_bar_view.getText().toString()), new MediaCatalogManager.MediaCatalogCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> suggestionsList) {
                if (isAdded()) {
                    searchSuggestionsList.clear();
                    searchSuggestionsList.addAll(suggestionsList);
                    YuppLog.d(TAG, "#getSearchSuggestions#onSuccess:: " + suggestionsList.size());

                    if (suggestionsList.size() > 0) {
                        showSearchSuggestionRow(true);
                        YuppLog.d(TAG, "#getSearchSuggestions#onSuccess#suggestionsList.get(0):: "
                                + suggestionsList.get(0));
                    } else {
                        showSearchSuggestionRow(false);
                    }

                    suggestionAdapter.notifyDataSetChanged();
                    mProgressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Expands only when the keyboard is collapsed and the grid selection is in the first row
     * (index below COLUMNS, e.g. 0 to 3) or the adapter has at most one item. Otherwise, whenever
     * the keyboard is showing, it collapses if any grid item is selected, whatever isVisible is.
     * Both directions animate the layout height over 250 ms.
     */
    void toggleKeyboardVisibility(boolean isVisible) {
        // Measured height is 0 before layout, so the value is taken on the first call and kept
        // once positive.
        if (keyBoardViewHeight < 1) {
            keyBoardViewHeight = keyboardView.getMeasuredHeight();
        }

        if (isVisible && !isKeyBoardViewVisible
                && (selectedItemIndex < COLUMNS || mAdapter == null || mAdapter.size() <= 1)) {
            ValueAnimator slidedown = ValueAnimator.ofInt(keyboardView.getMeasuredHeight(), keyBoardViewHeight);
            slidedown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                    layoutParams.height = value.intValue();
                    layoutParams.bottomMargin = (int) mActivity.getResources().getDimension(R.dimen.margin_default_13);
                    keyboardView.setLayoutParams(layoutParams);
                }
            });
            slidedown.setDuration(250);
            slidedown.start();

            isKeyBoardViewVisible = true;

        } else if (isKeyBoardViewVisible) {
            if (selectedItemIndex >= 0) {
                ValueAnimator slideup = ValueAnimator.ofInt(keyboardView.getMeasuredHeight(), 0);
                slideup.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                        layoutParams.height = value.intValue();
                        layoutParams.bottomMargin = 0;
                        keyboardView.setLayoutParams(layoutParams);
                    }
                });
                slideup.setDuration(250);
                slideup.start();

                isKeyBoardViewVisible = false;
            }
        }
    }

    /**
     * Keyboard Key Click Listener
     */
    @Override
    public void onKeyClick(Keyboard.Key key) {

        // Reassign the start point to 0
        pageNo = 0;

        // Every key resets paging to page 0 before the text changes, and the block after the
        // switch decides the follow-up from the new text length.
        switch (key.codes[0]) {
            case KeyboardHelper.KEY_CODE_BACK_SPACE: // Delete
                String text = search_bar_view.getText().toString();
                if (text.length() > 0) {
                    // Backspace on empty text does nothing; "abc" becomes "ab".
                    search_bar_view.setText(text.substring(0, text.length() - 1));
                }
                break;

            case KeyboardHelper.KEY_CODE_SPACE: // Space
                text = search_bar_view.getText().toString();
                search_bar_view.setText(text + " ");
                break;

            // Rebuilds the tab list, clears every cached adapter and hides the tabs, suggestions
            // and results; the emptied text then takes the empty-query branch below.
            case KeyboardHelper.KEY_CODE_CLEAR: // Reset
                if (searchResultMenuAdapter != null) {
                    searchResultMenuAdapter.clearMenuCount();
                }
                clearAdapter();

                search_result_menu.setVisibility(View.INVISIBLE);
                search_result_menu_layout.setVisibility(View.INVISIBLE);
                mHandler.removeCallbacks(searchSuggestionRunnable);
                showSearchSuggestionRow(false);
                searchSuggestionsList.clear();
                suggestionAdapter.notifyDataSetChanged();
                search_results_frame.setVisibility(View.INVISIBLE);

                search_bar_view.setText("");
                break;

            default:
                text = search_bar_view.getText().toString();
                search_bar_view.setText(text + key.label);
        }

        // Any non-empty text clears all tabs' cached results, because they belong to the previous
        // query. A fresh request is queued and the tab row is shown with focus requested on the
        // selected tab.
        if (search_bar_view.length() > 0) {

            mHandler.post(searchSuggestionRunnable);

            clearAdapter();

            // Analytics are sent only for queries of three or more characters, the same length
            // that triggers a search.
            if (search_bar_view.length() > 2) {
                AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SEARCH,
                        null, 0, null, null, search_bar_view.getText().toString(),
                        AnalyticsUtils.SCREEN_SOURCE_SEARCH);

                Bundle attributes = new Bundle();
                attributes.putString(CTAnalyticsUtils.ATTRIBUTE_SEARCH_KEYWORD, search_bar_view.getText().toString());
                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_CONTENT_SEARCHED, attributes);
            }
            mHandler.removeCallbacks(searchResultRunnable);
            mHandler.post(searchResultRunnable);
            mProgressBar.setVisibility(View.VISIBLE);

            search_result_menu.setVisibility(View.VISIBLE);
            search_result_menu_layout.setVisibility(View.VISIBLE);
            searchMenuRequestFocus = true;

        } else {
            mAdapter.clear();
            mHandler.removeCallbacks(searchSuggestionRunnable);
            showSearchSuggestionRow(false);
            searchSuggestionsList.clear();
            suggestionAdapter.notifyDataSetChanged();
            search_results_frame.setVisibility(View.INVISIBLE);
            search_result_menu.setVisibility(View.INVISIBLE);
            search_result_menu_layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * isSearchSuggestionVisible stops a repeat animation in the same direction. Showing needs a
     * non-empty list and grows to the search_suggestions dimension. Hiding sets INVISIBLE at once
     * while the height shrinks.
     */
    private void showSearchSuggestionRow(boolean isVisible) {
        if (!isSearchSuggestionVisible) {
            if (isVisible && searchSuggestionsList.size() > 0) {
                ValueAnimator slidedown = ValueAnimator.ofInt(search_suggestion_view.getMeasuredHeight(),
                        (int) mActivity.getResources().getDimension(R.dimen.search_suggestions));
                slidedown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) search_suggestion_view.getLayoutParams();
                        layoutParams.height = value.intValue();
                        search_suggestion_view.setLayoutParams(layoutParams);
                    }
                });
                slidedown.setDuration(250);
                slidedown.start();

                search_suggestion_view.setVisibility(View.VISIBLE);

                isSearchSuggestionVisible = true;
            }
        } else if (!isVisible) {
            ValueAnimator slideup = ValueAnimator.ofInt(search_suggestion_view.getMeasuredHeight(), 0);
            slideup.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) search_suggestion_view.getLayoutParams();
                    layoutParams.height = value.intValue();
                    search_suggestion_view.setLayoutParams(layoutParams);
                }
            });
            slideup.setDuration(250);
            slideup.start();

            search_suggestion_view.setVisibility(View.INVISIBLE);

            isSearchSuggestionVisible = false;
        }
    }

    /**
     * Saves the current state under the tab being left, then loads the active tab's state or
     * creates an empty adapter for it. For example, leaving "all" with 30 items on page 1 stores
     * them, and returning later restores all 30 without a request.
     */
    private void updateAdapterMap() {
        if (gridAdapterMap.containsKey(preSelectedSearchResultMenuCode)) {
            CurrentAdapter adapter = gridAdapterMap.get(preSelectedSearchResultMenuCode);
            // An empty current adapter does not overwrite the fields already stored for that tab.
            if (mAdapter.size() != 0) {
                adapter.mAdapter = mAdapter;
                adapter.pageNo = pageNo;
                adapter.hasMoreResults = hasMoreResults;
            }
            gridAdapterMap.put(preSelectedSearchResultMenuCode, adapter);
        } else if (preSelectedSearchResultMenuCode != null) {
            gridAdapterMap.put(preSelectedSearchResultMenuCode, new CurrentAdapter(mAdapter, pageNo, hasMoreResults));
        }

        if (gridAdapterMap.containsKey(contentType)) {
            CurrentAdapter adapter = gridAdapterMap.get(contentType);
            mAdapter = adapter.mAdapter;
            pageNo = adapter.pageNo;
            hasMoreResults = adapter.hasMoreResults;
        } else {
            // A new tab starts at page 0 but keeps the hasMoreResults value of the tab just left.
            mAdapter = new ArrayObjectAdapter(new SearchPresenter());
            pageNo = 0;
            gridAdapterMap.put(contentType, new CurrentAdapter(mAdapter, 0, hasMoreResults));
        }
    }


    /**
     * An empty mAdapter shows a one-item adapter holding the no-match message. Otherwise the grid
     * is switched to mAdapter only if it shows another adapter; items appended to the same
     * ArrayObjectAdapter already notify the grid.
     */
    private void setSearchResultGridAdapter() {

        if (mAdapter.size() == 0) {

            NoResultPresenter mPresenter = new NoResultPresenter();
            ArrayObjectAdapter adapterNoResult = new ArrayObjectAdapter(mPresenter);
            adapterNoResult.add(new String("Your search ' "
                    + search_bar_view.getText() + " ' did not match.\n\nTry different keywords."));

            if (mVerticalGridSupportFragment != null) {
                mVerticalGridSupportFragment.setAdapter(adapterNoResult);
            }
        } else if (mVerticalGridSupportFragment != null && !mVerticalGridSupportFragment.getAdapter().equals(mAdapter)) {
            mVerticalGridSupportFragment.setAdapter(mAdapter);

            if (selectedItemIndex > 0) {
                // Posted so the earlier selection is applied after the grid has bound the new
                // adapter.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mVerticalGridView.setSelectedPosition(selectedItemIndex);
                    }
                });
            }
        }

        showProgress(false);
    }

    private VerticalGridSupportFragment mVerticalGridSupportFragment;

    private void getSearchResult() {
        // The adapter and text are captured at request time, so a response that arrives after a
        // tab switch or an edit is dropped instead of being added to the wrong results.
        final ArrayObjectAdapter requestAdapter = mAdapter;
        final String query = search_bar_view.getText().toString();
        YuppTVSDK.getInstance().getMediaManager().getSearchResults(URLEncoder.encode(query),
                contentType, pageNo, Product.EVBEREN,
                new MediaCatalogManager.MediaCatalogCallback<SearchResponse>() {
                    @Override
                    public void onSuccess(SearchResponse results) {
                        if (isAdded()) {
                            if (requestAdapter != mAdapter || !query.equals(search_bar_view.getText().toString())) {
                                apiCallInProgress = false;
                                return;
                            }
                            YuppLog.d(TAG, "#getSearchResult#onSuccess :: " + results.getResults().size());
                            hasMoreResults = results.getHasMoreResults();

                            // pageNo only advances while the server reports more results, so the
                            // next request asks for the following page. Results are only appended
                            // when the tab and the text are still those of the request.
                            if (hasMoreResults) {
                                pageNo++;
                            }

                            for (Object result : results.getResults()) {
                                mAdapter.add(result);
                            }

                            // The frame is made visible and the tab label gets the new item count
                            // after each accepted page.
                            search_results_frame.setVisibility(View.VISIBLE);
                            setSearchResultGridAdapter();
                            apiCallInProgress = false;
                            searchResultMenuAdapter.updateMenuCount();

                            showProgress(false);
                        }
                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        if (isAdded()) {
                            showProgress(false);

                            YuppLog.d(TAG, "#getSearchResult#onFailure :: " + error.getMessage());
                            apiCallInProgress = false;
                        }
                    }
                });
    }

    /**
     * Clear Adapter on new search
     */
    private void clearAdapter() {
        // Every tab's adapter is emptied and reset to page 0, with hasMoreResults set to true; the
        // fragment's own hasMoreResults field is not changed here.
        Iterator it = gridAdapterMap.entrySet().iterator();
        CurrentAdapter adapter;
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            adapter = (CurrentAdapter) pair.getValue();
            if (adapter.mAdapter != null) {
                adapter.mAdapter.clear();
            }
            adapter.pageNo = 0;
            adapter.hasMoreResults = true;
        }
    }

    /**
     * Shows or hides the search controls, tab row and result frame together.
     */
    public void hideShowFragment(boolean show) {
        YuppLog.e(TAG, "#hideShowFragment#targetPage");

        if (show) {
            searchView.setVisibility(View.VISIBLE);
            search_result_menu_layout.setVisibility(View.VISIBLE);
            search_results_frame.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.INVISIBLE);
            search_result_menu_layout.setVisibility(View.INVISIBLE);
            search_results_frame.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Snapshot of one tab's results and paging, stored in gridAdapterMap under the tab code.
     */
    private class CurrentAdapter {
        ArrayObjectAdapter mAdapter;
        int pageNo = 0;
        boolean hasMoreResults = false;
        boolean isEmptyResults = false;

        CurrentAdapter(ArrayObjectAdapter mAdapter, int pageNo, boolean hasMoreResult) {
            this.mAdapter = mAdapter;
            this.pageNo = pageNo;
            this.hasMoreResults = hasMoreResult;
        }
    }

    /**
     * Item View Event Selected Listener
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        /**
         * Records the selection and prefetches the next page once it reaches the last three rows.
         * For example, with 40 items and 4 columns the threshold is 40 - 12 = 28, so selecting
         * index 28 or later posts a request if more results exist and none is pending.
         */
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            selectedItemIndex = mAdapter.indexOf(item);

            if (hasMoreResults && !apiCallInProgress && selectedItemIndex >= ((mAdapter.size()) - (COLUMNS * 3))) {
                mHandler.removeCallbacks(searchResultRunnable);
                mHandler.post(searchResultRunnable);
            }
        }
    }

    /**
     * Passes the active tab's code as the content section and builds the screen label "Search - "
     * plus that code before navigating to the clicked item.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            YuppLog.e("TAG", "Search item :: " + menuListCTP.get(selectedSearchResultMenuIndex).getCode());

            NavigationUtils.setContentSectionCode(menuListCTP.get(selectedSearchResultMenuIndex).getCode());
            NavigationUtils.performItemClickNavigation(getActivity(), item,
                    "Search - " + menuListCTP.get(selectedSearchResultMenuIndex).getCode(), null);
        }
    }

    /**
     * Keeps a reference to the inner grid view on each bind so the fragment can move the selection
     * itself. The selected row is aligned at a fixed top offset from a dimension, with percentage
     * alignment off and no edge exception.
     */
    private class CustomVerticalGridPresenter extends VerticalGridPresenter {

        CustomVerticalGridPresenter(int zoom) {
            // The second argument turns on leanback's focus dimmer for the grid.
            super(zoom, true);
        }

        public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
            super.onBindViewHolder(holder, item);

            mVerticalGridView = ((ViewHolder) holder).getGridView();
            mVerticalGridView.setItemAlignmentOffset(0);
            mVerticalGridView.setItemAlignmentOffsetPercent(VerticalGridView.ITEM_ALIGN_OFFSET_PERCENT_DISABLED);
            mVerticalGridView.setWindowAlignmentOffset(getResources().getDimensionPixelSize(R.dimen.search_result_vertical_grid_margin_top));
            mVerticalGridView.setWindowAlignmentOffsetPercent(VerticalGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
            mVerticalGridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_NO_EDGE);
        }
    }

    /**
     * Binds the shared searchSuggestionsList as focusable text items; the raw text is stored as
     * the tag for the click handler.
     */
    private class SearchSuggestionAdapter extends RecyclerView.Adapter<SearchSuggestionAdapter.SuggestionViewHolder> {

        @Override
        public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.us_item_search_suggestion, parent, false);

            view.setFocusable(true);
            view.setFocusableInTouchMode(true);

            return new SuggestionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SuggestionViewHolder holder, int position) {
            String suggestedText = searchSuggestionsList.get(position);
            holder.suggestionTextView.setText(getHighlightedText(suggestedText));
            holder.suggestionTextView.setTag(suggestedText);
        }

        /**
         * Colours the typed text white where it occurs in the lower-cased suggestion; "bat" in
         * "Batman" spans 0 to 3. The typed text is not lower-cased. If it is not found, the index
         * is -1, setSpan throws, and the plain text is returned.
         */
        private CharSequence getHighlightedText(String inputText) {
            SpannableString spannableString = new SpannableString(inputText);
            String searchText = search_bar_view.getText().toString();
            try {
                int startIndex = inputText.toLowerCase().indexOf(searchText);

                int endIndex = searchText.length();
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), startIndex, startIndex + endIndex, 0);
                return spannableString;
            } catch (Exception e) {
                return inputText;
            }
        }

        @Override
        public int getItemCount() {
            return searchSuggestionsList.size();
        }

        class SuggestionViewHolder extends RecyclerView.ViewHolder {
            private TextView suggestionTextView;

            SuggestionViewHolder(View view) {
                super(view);
                suggestionTextView = (TextView) view;
            }
        }
    }

    /**
     * Tab list is a local "All" entry with code "all" followed by the SDK's search menu. The loop
     * removes the second entry titled "All" (any case), keeping the local one; for example, [All,
     * All, Movies] becomes [All, Movies]. It removes at most one duplicate.
     */
    private class SearchResultMenuAdapter extends RecyclerView.Adapter<SearchResultMenuAdapter.SearchResultMenuViewHolder> {
        private List<Menu> menuList = new ArrayList<>();
        private SearchResultMenuViewHolder selectedResultMenuHolder;

        SearchResultMenuAdapter() {
            Menu menu = new Menu();
            menu.setTitle("All");
            menu.setCode("all");
            menuList.add(menu);

            menuList.addAll(YuppTVSDK.getInstance().getPreferenceManager().getSearchMenu());
            menuListCTP = menuList;

            int count = 0;
            for (int i = 0; i < menuList.size(); i++) {
                if (menuList.get(i).getTitle().equalsIgnoreCase("All")) {
                    count++;
                }

                if (count > 1) {
                    menuList.remove(i);
                    break;
                }
            }
        }

        @Override
        public SearchResultMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.us_item_search_menu, parent, false);

            view.setFocusable(true);
            view.setFocusableInTouchMode(true);

            return new SearchResultMenuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SearchResultMenuViewHolder holder, int position) {
            Menu menu = menuList.get(position);

            // A "home" entry titled "Home" is renamed "All" on the model itself, so later binds
            // show "All" too.
            if (menu.getCode().equalsIgnoreCase("home")) {
                if (menu.getTitle().equalsIgnoreCase("Home")) {
                    menu.setTitle("All");
                }
                holder.menuTextView.setText(menu.getTitle());
            } else {
                holder.menuTextView.setText(menu.getTitle());
            }

            // The selected tab is orange and the rest grey; its holder is kept so updateMenuCount
            // can edit its label.
            if (position == selectedSearchResultMenuIndex) {
                selectedResultMenuHolder = holder;
                holder.menuTextView.setTextColor(getResources().getColor(R.color.us_safety_orange));
                YuppLog.e(TAG, "#onBindViewHolder#searchMenuRequestFocus :: " + searchMenuRequestFocus);
                if (searchMenuRequestFocus) {
                    holder.menuTextView.requestFocus();
                    selectedResultMenuHolder = holder;
                }
            } else {
                holder.menuTextView.setTextColor(getResources().getColor(R.color.us_manatee1));
            }
        }

        @Override
        public int getItemCount() {
            return menuList != null ? menuList.size() : 0;
        }

        class SearchResultMenuViewHolder extends RecyclerView.ViewHolder {
            private TextView menuTextView;

            SearchResultMenuViewHolder(final View view) {
                super(view);
                menuTextView = (TextView) view;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showProgress(true);
                        // Read before the index changes, so updateAdapterMap saves the state under
                        // the tab being left.
                        preSelectedSearchResultMenuCode = menuList.get(selectedSearchResultMenuIndex).getCode();

                        selectedSearchResultMenuIndex = getAdapterPosition();
                        contentType = menuList.get(selectedSearchResultMenuIndex).getCode();
                        searchMenuRequestFocus = true;
                        // Rebinds every tab to move the highlight and focus to the new selection.
                        notifyDataSetChanged();

                        updateAdapterMap();

                        // A tab with no cached items requests results; otherwise its cached
                        // adapter is shown at once.
                        if (mAdapter.size() == 0) {

                            AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SEARCH,
                                    null, 0, null, AnalyticsUtils.EVENT_SEARCH_RESULT_MENU,
                                    contentType, AnalyticsUtils.SCREEN_SOURCE_SEARCH);
                            mHandler.removeCallbacks(searchResultRunnable);
                            mHandler.post(searchResultRunnable);
                        } else {
                            setSearchResultGridAdapter();
                        }
                    }
                });
            }
        }

        /**
         * Appends " - N" to the selected tab's label, replacing any earlier count. For example,
         * "Movies - 12" with 20 items: lastIndexOf('-') is 7, substring(0, 6) gives "Movies", and
         * the result is "Movies - 20". A count of 0 changes only the view text; a non-zero count
         * is also saved in the model title so it survives rebinds. Errors, such as no holder bound
         * yet, are swallowed.
         */
        void updateMenuCount() {
            try {
                if (menuList != null && menuList.size() > 0) {
                    Menu menu = menuList.get(selectedSearchResultMenuIndex);
                    String menuText = selectedResultMenuHolder.menuTextView.getText().toString();

                    if (mAdapter.size() == 0) {
                        if (menuText.contains(" - ")) {
                            selectedResultMenuHolder.menuTextView.setText(menuText.substring(0, menuText.lastIndexOf('-') - 1) + " - " + mAdapter.size());
                        } else {
                            selectedResultMenuHolder.menuTextView.setText(menuText + " - " + mAdapter.size());
                        }
                    } else {
                        if (menuText.contains(" - ")) {
                            menu.setTitle(menuText.substring(0, menuText.lastIndexOf('-') - 1) + " - " + mAdapter.size());
                        } else {
                            menu.setTitle(menuText + " - " + mAdapter.size());
                        }
                        menuList.set(selectedSearchResultMenuIndex, menu);
                        selectedResultMenuHolder.menuTextView.setText(menu.getTitle());
                    }
                }
            } catch (Exception e) {

            }
        }

        /**
         * Rebuilds the tab list the same way the constructor does, in the same list instance, and
         * rebinds without requesting focus.
         */
        void clearMenuCount() {
            try {
                menuList.clear();

                Menu menu = new Menu();
                menu.setTitle("All");
                menu.setCode("all");
                menuList.add(menu);

                menuList.addAll(YuppTVSDK.getInstance().getPreferenceManager().getSearchMenu());

                int count = 0;
                for (int i = 0; i < menuList.size(); i++) {
                    if (menuList.get(i).getTitle().equalsIgnoreCase("All")) {
                        count++;
                    }

                    if (count > 1) {
                        menuList.remove(i);
                        break;
                    }
                }
                searchMenuRequestFocus = false;
                notifyDataSetChanged();
            } catch (Exception e) {

            }
        }
    }

    /**
     * For each child, draws the divider from the child's right edge plus its right margin to that
     * point plus the drawable's intrinsic width, spanning the parent's padded height.
     */
    private class VerticalItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        VerticalItemDecoration(int item_divider) {
            mDivider = ContextCompat.getDrawable(mActivity, item_divider);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            int dividerTop = parent.getPaddingTop();
            int dividerBottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                final int dividerRight2 = child.getRight() + params.rightMargin;
                final int dividerLeft2 = dividerRight2 + mDivider.getIntrinsicWidth();

                mDivider.setBounds(dividerRight2, dividerTop, dividerLeft2, dividerBottom);

                mDivider.draw(canvas);
            }
        }
    }

    /**
     * Shows the no-match message as a centred, non-focusable text view of fixed dimension-based
     * size; binding expects the item to be a String.
     */
    private class NoResultPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            AppCompatTextView textView = new AppCompatTextView(parent.getContext());
            TextViewCompat.setTextAppearance(textView, R.style.style_details_description_title);
            textView.setLayoutParams(new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.search_no_result_card_width), (int) getResources().getDimension(R.dimen.search_no_result_card_height)));
            textView.setFocusable(false);
            textView.setFocusableInTouchMode(false);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(getResources().getColor(R.color.us_transparent));

            return new ViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            YuppLog.e(TAG, "onBindViewHolder" + item);
            ((AppCompatTextView) viewHolder.view).setText((String) item);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }
}
