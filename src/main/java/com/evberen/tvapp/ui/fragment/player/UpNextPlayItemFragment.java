/*
 * Shows the item that will play after the current one, with a row of further suggestions, and
 * plays it automatically after a countdown. onAttach reads the day code, the current item and the
 * source screen from the arguments, and takes the host activity as FragmentHost. onCreateView
 * binds the views, creates or reuses a child RowsSupportFragment, and picks the full or docked
 * layout from the host's player state. onActivityCreated then starts a suggestion request chosen
 * by the current item's type; its callback sets the up-next item, builds the row and fills the
 * views. Focus requests are posted to a handler: focus either moves into the rows, which stops the
 * countdown, or rests on the up-next image, which starts it. Finishing the countdown or clicking
 * any item opens that item through the host and removes this fragment; a failed request also
 * leaves the player.
 */
package com.evberen.tvapp.ui.fragment.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.NonOverlappingLinearLayout;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.bumptech.glide.Glide;
import com.evberen.firetv.R;
import com.evberen.tvapp.data.factory.RowAdapterFactory;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.PlayerActivity;
import com.evberen.tvapp.ui.interfaces.FragmentHost;
import com.evberen.tvapp.ui.widget.helper.YuppHeaderItem;
import com.evberen.tvapp.ui.widget.helper.YuppListRow;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.PlayerUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.Utils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.ContentType;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.model.Channel;
import com.evberen.yupptvsdk.model.ChannelEPGResponse;
import com.evberen.yupptvsdk.model.EPG;
import com.evberen.yupptvsdk.model.TVShowEpisodes;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;
import com.evberen.yupptvsdk.model.search.SearchItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpNextPlayItemFragment extends Fragment {

    private final String TAG = UpNextPlayItemFragment.class.getSimpleName();
    private Context mContext;
    /**
     * mCurrentPlayItem is what is playing now, read from the arguments, and its runtime type
     * chooses the request in addRecommendationRow; mUpNextPlayItem is set only inside the request
     * callbacks.
     */
    private Object mCurrentPlayItem, mUpNextPlayItem, infoItem;
    /**
     * Passed to the EPG request and, as a string, to every goToDetail call; 0 also tells
     * Utils.getEPGIndex that today is being shown.
     */
    private int dayCode = 0;
    private YuppTVSDK yuppTVSDK;

    private ImageView mUpNextPlayItemImage;
    private TextView  mUpNextPlayItemTitle, mUpNextPlayItemDescription, mUpNextPlayItemTimerText, mDockUpNextPlayItemTimerText, mDockUpNextPlayItemTitle;

    private RowsSupportFragment mRowsFragment;
    private ArrayObjectAdapter mRowsAdapter;
    private FrameLayout mRecommendationRowsLayout;

    private FragmentActivity mActivity;
    private FragmentHost mFragmentHost;
    private Drawable mDefaultCardImage;

    /**
     * Keys are row positions starting at 0, and loadRows reads keys 0 to size-1, so keys must stay
     * contiguous; both callbacks write key 0, so a later response replaces the row.
     */
    private HashMap<Integer, YuppListRow> recommendedYuppListRows = new HashMap<>();
    private List<ListRow> recommendedRows = new ArrayList<>();

    private List<TVShowEpisodes> recommendedTvShowEpisodes = new ArrayList<>();
    private List<ProgramEPG> recommendedCatchUp = new ArrayList<>();

    private View mFragmentView;
    private String timertext = "";
    /**
     * Null means no countdown is running: the focus runnable starts one only while this is null,
     * and removeCountDownTimer cancels it and clears it.
     */
    private CountDownTimer countDownTimer = null;
    private String sourceScreen;
     NonOverlappingLinearLayout mDockUpNextLayout;
    /**
     * Last key code given to requestFocusItems; KEYCODE_DPAD_DOWN sends focus to the rows, and any
     * other value, including 0, sends it to the up-next image.
     */
    private int mcode = 0;
    private String mProgramCode;
    /**
     * True once the countdown has been stopped by moving into the rows or by pausing;
     * showHideUpNextItem then keeps the dock timer hidden, and every tick sets it back to false.
     */
    private boolean isRemoveUpNext = false;

    /**
     * DEFAULT_TIMER_TIME is the full 10,000 ms countdown and TIMER_TIME the milliseconds already
     * counted, so a new timer runs only the remainder: a tick reporting 6,000 ms left sets
     * TIMER_TIME to 4,000, and the next timer lasts 6,000 ms.
     */
    private long DEFAULT_TIMER_TIME = 10000, TIMER_TIME = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YuppLog.e(TAG, "onCreate");

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        YuppLog.e(TAG, "onAttach");
        mContext = context;
        mActivity = getActivity();
        // If there are no arguments or the host cast fails, the exception leaves mCurrentPlayItem
        // null, so onActivityCreated loads nothing; mFragmentHost stays null if the cast throws,
        // which skips the layout choice by player state.
        try {
            dayCode = getArguments().getInt(Constants.ITEM_CODE);
            mCurrentPlayItem = getArguments().getParcelable(Constants.ITEM);
            sourceScreen = getArguments().getString(Constants.SCREEN_SOURCE);
            mFragmentHost = (FragmentHost) getActivity();

        } catch (Exception e) {
            mCurrentPlayItem = null;
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        YuppLog.e(TAG, "onActivityCreated");
        // Used by Glide in setNextItem as both placeholder and error image.
        mDefaultCardImage = mActivity.getResources().getDrawable(R.drawable.us_empty_state_image_content);

        // onCreateView has already run, so the views and mRowsFragment exist before setData uses
        // them.
        if (mCurrentPlayItem != null) {
            setData();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YuppLog.e(TAG, "onCreateView");
        mFragmentView = inflater.inflate(R.layout.us_fragment_up_next_play_item, container, false);
        initializeFragment();
        return mFragmentView;
    }

    private void initializeFragment() {


        mUpNextPlayItemImage = mFragmentView.findViewById(R.id.upNextPlayItemImage);
        mUpNextPlayItemTitle = mFragmentView.findViewById(R.id.up_next_play_item_title);
        mUpNextPlayItemDescription = mFragmentView.findViewById(R.id.up_next_play_item_description);
        mUpNextPlayItemTimerText = mFragmentView.findViewById(R.id.up_next_timer);
        mRecommendationRowsLayout = mFragmentView.findViewById(R.id.recommendation_rows_layout);
        mDockUpNextLayout = mFragmentView.findViewById(R.id.up_next_dock_layout);
        mDockUpNextPlayItemTitle = mFragmentView.findViewById(R.id.up_next_play_item_title_dock);
        mDockUpNextPlayItemTimerText = mFragmentView.findViewById(R.id.up_next_timer_dock);


        // The child fragment manager keeps the rows fragment when the view is recreated; reusing
        // it avoids adding a second one to the same container.
        if (getChildFragmentManager().findFragmentById(R.id.recommendation_rows_layout) == null){
            mRowsFragment = new RowsSupportFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.recommendation_rows_layout, mRowsFragment).commit();
        }else {
            mRowsFragment = (RowsSupportFragment) getChildFragmentManager().findFragmentById(R.id.recommendation_rows_layout);
        }

        // The image is the only click target; clicking plays the up-next item at once.
        mUpNextPlayItemImage.setOnClickListener(mOnClickListener);


        // Player state 2 shows the docked layout, state 1 the full up-next item
        if(mFragmentHost != null && mFragmentHost.getPlayerState() == 2) {
            showHideUpNextItem(false);

        } else if(mFragmentHost != null && mFragmentHost.getPlayerState() == 1) {
            showHideUpNextItem(true);

        }


    }

    /**
     * Only ProgramEPG and TVShowEpisodes start a request; for EPG, Channel and SearchItem only the
     * code is recorded, so nothing here sets an up-next item, and no countdown starts for them.
     */
    private void addRecommendationRow() {

        if (mCurrentPlayItem instanceof EPG) {
            mProgramCode = ((EPG) mCurrentPlayItem).getChannelCode();
        } else if (mCurrentPlayItem instanceof ProgramEPG) {
            mProgramCode = ((ProgramEPG) mCurrentPlayItem).getChannelCode();
            getChannelDetails(mProgramCode);

        } else if (mCurrentPlayItem instanceof Channel) {
            mProgramCode = ((Channel) mCurrentPlayItem).getChannelCode();
        } else if (mCurrentPlayItem instanceof TVShowEpisodes) {
            mProgramCode = ((TVShowEpisodes) mCurrentPlayItem).getId().toString();
            getTVShowsSuggested(mProgramCode);
        } else if (mCurrentPlayItem instanceof SearchItem) {
            mProgramCode = ((SearchItem) mCurrentPlayItem).getTarget().getData().getCode();
        }


    }

    private void getChannelDetails(String mCode) {
        // The callback can arrive after the fragment has been removed, so each callback first
        // checks isAdded before touching views.
        yuppTVSDK.getMediaManager().getChannelEPG(mCode, dayCode, 1, new MediaCatalogManager.MediaCatalogCallback<List<ChannelEPGResponse>>() {
            @Override
            public void onSuccess(List<ChannelEPGResponse> epgList) {
                if (!isAdded()) {
                    return;
                }
                // An empty response list changes nothing, while a response whose EPG list is empty
                // exits the player through HandelAPIOnFailure.
                if (epgList.size() > 0) {
                    ChannelEPGResponse channelEPGResponse = epgList.get(0);

                    YuppHeaderItem headerItem = new YuppHeaderItem(0, channelEPGResponse.getTitle(), channelEPGResponse.getTitle(), ContentType.EPG.getValue());

                    List<ProgramEPG> programEPGList = channelEPGResponse.getEpgs();

                    if (programEPGList != null && programEPGList.size() > 0) {
                        // Finds the position of the channel's current program; the last argument
                        // is true only when dayCode is 0.
                        int id = Utils.getEPGIndex(programEPGList, channelEPGResponse.getChannel().getProgramId(), dayCode == 0);

                        // The program at that index plays next and also heads the row. The subList
                        // end is programEPGList.size() - 1, exclusive: with 8 programs and id 3,
                        // the row takes positions 3 to 6.
                        mUpNextPlayItem = Utils.getUpdatedEPGList(programEPGList, channelEPGResponse.getChannel()).get(id);
                        recommendedCatchUp = Utils.getUpdatedEPGList(programEPGList, channelEPGResponse.getChannel()).subList(id, programEPGList.size() - 1);
                        YuppListRow row = new YuppListRow(headerItem, recommendedCatchUp);
                        recommendedYuppListRows.put(0, row);
                        // loadRows only posts a focus request, so that request runs after
                        // setNextItem has filled the views.
                        loadRows();
                        setNextItem();
                    }else{
                        HandelAPIOnFailure();
                    }
                }
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                YuppLog.e(TAG, "#getTVShowsSuggested#onFailure :: " + error.toString());
                // Any request failure removes this fragment and leaves the player.
                HandelAPIOnFailure();



            }
        });

    }
    private void getTVShowsSuggested(String mCode) {
        YuppTVSDK.getInstance().getMediaManager().getTVShowsAutoPlayEpisodes(Integer.parseInt(mCode),
                20, new MediaCatalogManager.MediaCatalogCallback<List<TVShowEpisodes>>() {
                    @Override
                    public void onSuccess(List<TVShowEpisodes> tvShowEpisodesList) {
                        YuppLog.d(TAG, "#getTVShowsSuggested#onSuccess :: " + tvShowEpisodesList.size());
                        if (!isAdded()) {
                            return;
                        }
                        if (tvShowEpisodesList.size() > 0) {

                            YuppHeaderItem headerItem = new YuppHeaderItem(0, "Recommended Episodes", mCode,ContentType.TVSHOW_EPISODE.getValue());
                            // The first episode plays next and the row starts at index 1. With 5
                            // episodes the row is positions 1 to 3 (subList 1 to 4); with 1 or 2
                            // episodes Math.max keeps the range at 1 to 1, so the row is empty.
                            mUpNextPlayItem = tvShowEpisodesList.get(0);
                            recommendedTvShowEpisodes = tvShowEpisodesList.subList(1, Math.max(1, tvShowEpisodesList.size() - 1));
                            YuppListRow row = new YuppListRow(headerItem, recommendedTvShowEpisodes);
                            recommendedYuppListRows.put(0, row);

                            loadRows();
                            setNextItem();
                        }else{
                            HandelAPIOnFailure();
                        }
                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        YuppLog.e(TAG, "#getTVShowsSuggested#onFailure :: " + error.toString());

                        HandelAPIOnFailure();
                    }
        });
    }



    /**
     * Turns each stored YuppListRow into a Leanback ListRow. Only EPG, TVSHOW, MOVIE and
     * TVSHOW_EPISODE headers produce a row, built with the adapter from RowAdapterFactory. A
     * missing key returns null and is skipped, and each row sits inside its own try block, so one
     * bad row does not stop the rest.
     */
    private synchronized void loadRows() {
        YuppLog.e(TAG, "#loadRows");

        // Rows are appended to mRowsAdapter and recommendedRows; nothing here clears the earlier
        // rows.
        for(int i=0; i<recommendedYuppListRows.size(); i++){

            try{
                YuppListRow yuppListRow = recommendedYuppListRows.get(i);
                if(yuppListRow != null && yuppListRow.getData() != null){
                    HeaderItem headerItem = new HeaderItem(yuppListRow.getHeaderItem().getName());

                    switch (ContentType.getContentType(yuppListRow.getHeaderItem().getType())){
                        case EPG:
                        case TVSHOW:
                        case MOVIE:
                        case TVSHOW_EPISODE:
                            ListRow listRow = new ListRow(headerItem, new RowAdapterFactory(mContext).getRowAdapter(yuppListRow).createListRowAdapter(false));
                            recommendedRows.add(listRow);
                            mRowsAdapter.add(listRow);
                            break;
                        default:
                            break;
                    }
                    // DPAD_UP takes the runnable's else branch, which focuses the up-next image
                    // and starts the countdown.
                    requestFocusItems(KeyEvent.KEYCODE_DPAD_UP);
                }
            }catch (Exception e){
                e.printStackTrace();

            }
        }

    }

    /**
     * The SDK instance must be stored before setupRows, because getChannelDetails reads the
     * yuppTVSDK field.
     */
    private void setData() {
        yuppTVSDK = YuppTVSDK.getInstance();
        setupRows();
    }

    /**
     * Starts the request first, then gives the rows fragment an adapter whose ListRowPresenter
     * uses focus zoom factor 1 and no shadows; the click listener routes suggestion clicks to the
     * host.
     */
    private void setupRows() {
        addRecommendationRow();
        mRowsFragment.setOnItemViewClickedListener(mOnItemViewClickedListener);
        mRowsFragment.setExpand(true);
        ListRowPresenter mRowPresenter = new ListRowPresenter(1);
        mRowPresenter.setShadowEnabled(false);
        mRowsAdapter = new ArrayObjectAdapter(mRowPresenter);
        mRowsFragment.setAdapter(mRowsAdapter);
    }

    /**
     * Fills the full and docked titles for both supported types: episodes use their subtitle and
     * icon URL, and EPG programs use PlayerUtils' description and image URL. It then applies the
     * layout for the host's current player state again, because that state may have changed while
     * the request ran.
     */
    private void setNextItem() {

        if (mUpNextPlayItem != null && mUpNextPlayItem instanceof TVShowEpisodes) {
            TVShowEpisodes item = (TVShowEpisodes) mUpNextPlayItem;
            mUpNextPlayItemTitle.setText(item.getName());
            mDockUpNextPlayItemTitle.setText(item.getName());
            mUpNextPlayItemDescription.setText(item.getSubtitle());
            Glide.with(mActivity)
                    .load(item.getIconUrl())
                    .error(mDefaultCardImage)
                    .placeholder(mDefaultCardImage)
                    .into(mUpNextPlayItemImage);
        } else if (mUpNextPlayItem != null && mUpNextPlayItem instanceof ProgramEPG) {
            ProgramEPG item = (ProgramEPG) mUpNextPlayItem;
            mUpNextPlayItemTitle.setText(item.getName());
            mDockUpNextPlayItemTitle.setText(item.getName());
            mUpNextPlayItemDescription.setText(PlayerUtils.getPlayerDescription(item));
            Glide.with(mActivity)
                    .load(item.getImageUrl())
                    .error(mDefaultCardImage)
                    .placeholder(mDefaultCardImage)
                    .into(mUpNextPlayItemImage);
        }

        // Same mapping as in initializeFragment: player state 2 shows the docked layout and state
        // 1 the full one; other states leave the layout unchanged.
        if(mFragmentHost != null && mFragmentHost.getPlayerState() == 2) {
            showHideUpNextItem(false);

        } else if(mFragmentHost != null && mFragmentHost.getPlayerState() == 1) {
            showHideUpNextItem(true);


        }


    }

    /**
     * Created when the fragment is constructed, so posted runnables run on that thread's looper.
     */
    private Handler requestHandler = new Handler();
    private Runnable requestFocusRunnable= new Runnable() {
        @Override
        public void run() {
            if(!isAdded() || getActivity() == null){
                return;
            }
            // Entering the rows cancels the countdown, removes the highlight from the image, hides
            // the timer text and marks the countdown as stopped.
            if(mcode != 0 && mcode == KeyEvent.KEYCODE_DPAD_DOWN && mRowsFragment != null
                    && mRowsFragment.getVerticalGridView() != null ) {
                YuppLog.d(TAG, "#if#requestingFocus");
                removeCountDownTimer();
                mFragmentView.findViewById(R.id.focus_overlay).setBackground(null);
                mUpNextPlayItemImage.clearFocus();
                mRowsFragment.getVerticalGridView().requestFocus();
                mUpNextPlayItemTimerText.setVisibility(View.GONE);
                isRemoveUpNext = true;
            }else{
                YuppLog.d(TAG, "#else#requestingFocus");
                if(mRowsFragment != null && mRowsFragment.getVerticalGridView() != null) {
                    mRowsFragment.getVerticalGridView().clearFocus();
                }
                // The overlay drawable marks the image as focused.
                mFragmentView.findViewById(R.id.focus_overlay).setBackground(getResources().getDrawable(R.drawable.us_item_app_focused_state));
                mUpNextPlayItemImage.requestFocus();

                // Starts a timer only if none is running and an up-next item is known;
                // upNextCountDown sizes it from the time that is left.
                if (countDownTimer == null && mUpNextPlayItem != null){
                    upNextCountDown();
                    countDownTimer.start();
                }
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            YuppLog.i(TAG, "onClick: true");
            // Logs an "UpNext>Click" event and stores analyticsAutoPlay as true before the host
            // opens the item; the fragment then removes itself.
            AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.UP_NEXT_PLAY_ITEM, "",
                    PlayerUtils.getPlayerType(mUpNextPlayItem), mUpNextPlayItem, "", "UpNext>Click", "");
            removeCountDownTimer();
            PreferenceUtils.instance(mActivity).setBooleanPreference("analyticsAutoPlay", true);
            mFragmentHost.goToDetail(mUpNextPlayItem, sourceScreen, String.valueOf(dayCode));
            removeUpNextFrag();

        }
    };

    private OnItemViewClickedListener mOnItemViewClickedListener =  new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row)
        {
            YuppLog.i(TAG, "onItemClicked: " + item + " row " + row);
            AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.UP_NEXT_PLAY_ITEM, "",
                    PlayerUtils.getPlayerType(item), item, "", "UpNext>Suggestion>Click", "");
            // Suggestion clicks store false, unlike the image click and the automatic path.
            PreferenceUtils.instance(mActivity).setBooleanPreference("analyticsAutoPlay", false);
            mFragmentHost.goToDetail(item,  sourceScreen, String.valueOf(dayCode));
            removeUpNextFrag();

        }
    };

     private void upNextCountDown() {

        // Runs for the remaining milliseconds and ticks once per second; each tick records how
        // much time has passed in TIMER_TIME.
        countDownTimer = new CountDownTimer(DEFAULT_TIMER_TIME-TIMER_TIME, 1000) {
            @Override
            public void onTick(long l) {
                TIMER_TIME = DEFAULT_TIMER_TIME-l;
                isRemoveUpNext = false;
                YuppLog.e(TAG, "#upNextCountDown#onTick :: " + l);
                try {
                    // Seconds are floored and shown with two digits: 7,400 ms left gives "07".
                    timertext = getString(R.string.coming_up_next, String.format("%02d", l/1000));
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(timertext);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.us_international_orange));
                    // Colors characters 18 to 30 of the formatted text; a shorter string makes
                    // setSpan throw, and the catch then skips this tick's update.
                    spannableString.setSpan(fcs, 18, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The timer text goes to whichever layout is showing, the dock or the full
                    // view.
                    if (mDockUpNextLayout.getVisibility() == View.VISIBLE) {
                        mDockUpNextPlayItemTimerText.setText(spannableString, TextView.BufferType.SPANNABLE);
                        mDockUpNextPlayItemTimerText.setVisibility(View.VISIBLE);
                    }else{
                        mUpNextPlayItemTimerText.setText(spannableString, TextView.BufferType.SPANNABLE);
                        mUpNextPlayItemTimerText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                removeCountDownTimer();

                AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.UP_NEXT_PLAY_ITEM, "",
                        PlayerUtils.getPlayerType(mUpNextPlayItem), mUpNextPlayItem, "", "UpNext>AutoPlay", "");
                PreferenceUtils.instance(mActivity).setBooleanPreference("analyticsAutoPlay", true);

                TVShowEpisodes model = mUpNextPlayItem instanceof TVShowEpisodes ? (TVShowEpisodes) mUpNextPlayItem : null;

                mFragmentHost.goToDetail(mUpNextPlayItem,
                        AnalyticsUtils.SCREEN_SOURCE_TV_SHOW_PLAYER + " -   AutoPlay - " + (model != null ? model.getSeasonCode() : ""),
                        String.valueOf(dayCode));
                removeUpNextFrag();

            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        YuppLog.i(TAG, "onDestroy");
        countDownTimer = null;
        // Marks the countdown as stopped and removes this fragment from the activity's fragment
        // manager.
        isRemoveUpNext = true;
        removeUpNextFrag();

    }

    @Override
    public void onPause() {
        super.onPause();
        YuppLog.i(TAG, "onPause");
        // Stops the countdown but keeps TIMER_TIME, so the focus request in onResume resumes it:
        // pausing with 4,000 ms counted gives a 6,000 ms timer on return.
        mUpNextPlayItemTimerText.setVisibility(View.GONE);
        removeCountDownTimer();
        isRemoveUpNext=true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the last key code, so focus returns to wherever it was, either the rows or the
        // image.
        requestFocusItems(getKeyCode());
        YuppLog.i(TAG, "onResume");

    }

    /**
     * true shows the full image, title and description; false shows the docked layout. The dock
     * timer is hidden only when the countdown has been stopped, so a running countdown keeps its
     * text.
     */
    public void showHideUpNextItem(boolean show) {

        if(show == true) {
            mUpNextPlayItemImage.setVisibility(View.VISIBLE);
            mUpNextPlayItemTitle.setVisibility(View.VISIBLE);
            mUpNextPlayItemDescription.setVisibility(View.VISIBLE);
            mDockUpNextLayout.setVisibility(View.GONE);
        } else {
            mUpNextPlayItemImage.setVisibility(View.GONE);
            mUpNextPlayItemTitle.setVisibility(View.GONE);
            mUpNextPlayItemDescription.setVisibility(View.GONE);
            mUpNextPlayItemTimerText.setVisibility(View.GONE);
            mDockUpNextLayout.setVisibility(View.VISIBLE);
            if(isRemoveUpNext) {
                mDockUpNextPlayItemTimerText.setVisibility(View.GONE);
            }
        }
    }

    public int getKeyCode() {
        return mcode;
    }

    public void requestFocusItems(int mcode) {
        this.mcode = mcode;
        // Removing the pending runnable before posting collapses repeated calls into one run that
        // uses the latest key code.
        requestHandler.removeCallbacks(requestFocusRunnable);
        requestHandler.post(requestFocusRunnable);
    }

    public void removeUpNextFrag(){
        // Resets the elapsed time so the next countdown starts at the full 10 seconds;
        // commitAllowingStateLoss lets removal happen after the activity has saved its state.
        TIMER_TIME = 0;
      mActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    public void HandelAPIOnFailure(){

        // Returns at once if the fragment is already detached. Otherwise it removes itself, then
        // asks MainActivity to exit the player or finishes a PlayerActivity; any other host keeps
        // running.
        if(!this.isAdded()){
            return;
        }
        removeUpNextFrag();
        if(mActivity != null && mActivity instanceof MainActivity ){
            ((MainActivity) mActivity).exitPlayer();
        }else if(mActivity != null && mActivity instanceof PlayerActivity ){
            mActivity.finish();
        }
    }

    private void removeCountDownTimer(){
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}
