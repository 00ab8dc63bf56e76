/*
 * Builds and drives the Leanback playback overlay that sits over the video: a controls row at
 * index 0 of one row adapter, followed by recommendation rows filled from asynchronous catalog
 * requests. setData creates the presenters and rows and installs the selection and click
 * listeners. setPlayer later supplies the PlayerInterface, which starts the recommendation
 * requests; each response is stored under its row index, and loadRows appends the rows in index
 * order once every expected response has arrived. A Handler runnable polls the player to move the
 * seek bar, and live-TV channel zapping moves focus along the channel row, then navigates after a
 * two-second pause.
 */
package com.evberen.tvapp.ui.fragment.player.exoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.evberen.firetv.R;
import com.evberen.tvapp.data.factory.RowAdapterFactory;
import com.evberen.tvapp.data.listener.OnBrowseRowListener;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.NavigationType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.PlayerActivity;
import com.evberen.tvapp.ui.interfaces.PlayerInterface;
import com.evberen.tvapp.ui.presenter.PlayItemDescriptionPresenter;
import com.evberen.tvapp.ui.presenter.leanback.PlayerRecommendationListRowPresenter;
import com.evberen.tvapp.ui.widget.helper.YuppHeaderItem;
import com.evberen.tvapp.ui.widget.helper.YuppListRow;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PlayerUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.USAnalytics;
import com.evberen.tvapp.util.Utils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.ContentType;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.model.CatchupResponse;
import com.evberen.yupptvsdk.model.Channel;
import com.evberen.yupptvsdk.model.ChannelEPGResponse;
import com.evberen.yupptvsdk.model.EPG;
import com.evberen.yupptvsdk.model.Movie;
import com.evberen.yupptvsdk.model.MovieDetail;
import com.evberen.yupptvsdk.model.MovieDetailResponse;
import com.evberen.yupptvsdk.model.MoviesResponse;
import com.evberen.yupptvsdk.model.SectionData;
import com.evberen.yupptvsdk.model.StreamResponse;
import com.evberen.yupptvsdk.model.TVShowEpisodes;
import com.evberen.yupptvsdk.model.TrailerInfo;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;
import com.evberen.yupptvsdk.model.search.SearchItem;
import com.evberen.yupptvsdk.model.stream.ChannelStreamResponse;
import com.evberen.yupptvsdk.model.stream.Menu;
import com.evberen.yupptvsdk.model.stream.Stream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment for video playback controls
 */
public class PlaybackOverlayFragment extends PlaybackSupportFragment {

    private final String TAG = PlaybackOverlayFragment.class.getSimpleName();
    /**
     * Lower bound in milliseconds for the seek-bar poll interval that getUpdatePeriod derives from
     * duration divided by view width.
     */
    private static final int UPDATE_PERIOD = 8;
    private static final int BACKGROUND_TYPE = 0;
    /**
     * Poll interval in milliseconds used when the view is missing or has no width, the duration is
     * unknown, or the content runs 300000 ms or more.
     */
    private static final int DEFAULT_UPDATE_PERIOD = 1000;
    private static final int SIMULATED_BUFFERED_TIME = 10000;
    private Handler mHandler;
    /**
     * Stream response whose runtime type (ChannelStreamResponse, StreamResponse or TrailerInfo)
     * selects the branch taken in addRecommendationRows; infoItem holds the content metadata.
     */
    private Object mPlayItem;
    private ArrayObjectAdapter mRowsAdapter;
    public PlaybackControlsRow mPlaybackControlsRow;
    private PlayerInterface player;
    public PlaybackControlRowPresenter playbackControlsRowPresenter;
    public PlayerRecommendationListRowPresenter playerRecommendationListRowPresenter;
    private YuppTVSDK yuppTVSDK;
    private Runnable mRunnable;
    private Object infoItem;
    public PlayItemDescriptionPresenter playItemDescriptionPresenter;
    private OnPlayPauseClickedListener onPlayPauseClickedListener;
    /**
     * Set to true by loadRows only when it actually adds a row, and reset by
     * clearRecommendationRows; it gates channel zapping and stops setPlayer from reloading rows
     * that are already shown.
     */
    private boolean isRecommendationRowLoaded = false;
    private ContentType mContentType;
    private String mCode;
    private String mProgramId;
    private int mPlayerType;
    /**
     * When true, the go-live/start-over button seeks to the program start; when false it jumps to
     * the live edge. updateGoLiveButton and updateGoLiveButtonOnSeek recompute it.
     */
    boolean startOver = true;
    /**
     * Wall-clock time in milliseconds at which the current program began, set through
     * setProgramStartTime and read by startProgramFromStart.
     */
    private long startOverPosition = 0;
    private boolean isLive = false;
    /**
     * Only the first DETAILS movie click with the dock disabled navigates with the player's own
     * screen source; later clicks use the accumulated screenSource.
     */
    private boolean isFirstMovie = true;

    private FragmentActivity mActivity;
    private ChannelStreamResponse mStreamResponse;
    /**
     * Rows keyed by their request index, so responses that arrive in any order are still appended
     * by loadRows in request order; an index with no data simply has no entry.
     */
    private HashMap<Integer,YuppListRow> recommendedYuppListRows = new HashMap<>();
    private YuppHeaderItem mYuppHeaderItem;
    /**
     * Incremented for every header created, and used as the ListRow id, so each recommendation row
     * gets a distinct id within this fragment.
     */
    private int HEADER_ID = 0;
    public String screenSource, source_player_related = "PlayerRelated";
    /**
     * ListRows added to mRowsAdapter by loadRows, kept so clearRecommendationRows can remove
     * exactly these and leave the controls row in place.
     */
    private List<ListRow> recommendedRows = new ArrayList<>();
    /**
     * Counts answered requests, whether they succeeded, came back empty or failed; loadRows builds
     * rows only when this equals recommendedRowsCount.
     */
    private int rowCount  = 0;
    private ScreenType mScreenType;
    /**
     * Index of the part of a multi-part stream that is marked as watching now; clicks on Stream
     * items and setStreamPosition change it.
     */
    private int multiStreamVODIndex = 0;
    /**
     * Cached menu list for the current stream response; null means getMenus reads it again from
     * mStreamResponse.
     */
    private List<Menu> menuList;
    /**
     * Number of responses addRecommendationRows expects before loadRows may build the rows.
     */
    private int recommendedRowsCount;
    /**
     * Menu index being requested; getSuggestedChannels copies it into a final local before its
     * asynchronous call.
     */
    private int menuPosition;
    private OnBrowseRowListener onBrowseRowListener;
    private View.OnKeyListener seekBarOnKeyListener;
    public String getScreenSource_Player() {
        return screenSource_Player;
    }

    public void setScreenSource_Player(String screenSource_Player) {
        this.screenSource_Player = screenSource_Player;
    }

    private String screenSource_Player="";

    private SeekBar.OnSeekBarChangeListener mSeekListener;
    private int dayCode;
    private String mychannelstring;
    private String epgstring;
    /**
     * Next and previous zapping use separate handlers, and each select call cancels both pending
     * runnables, so only the last key press within two seconds leads to navigation.
     */
    private Handler mNextChannelHandler=new Handler();
    private Handler  mPreviousChannelHandler=new Handler();
    private Runnable playNextChannelRunnable= this::playNextChannel;
    private Runnable playPreviousChannelRunnable=this::playPreviousChannel;
    /**
     * Cached index in mRowsAdapter of the row whose first item is a Channel; -1 until one is
     * found.
     */
    private int myChannelRowPosition= -1;
    /**
     * Channel index highlighted by zapping, compared with currentPlayingChannelIndex (the channel
     * actually playing) to decide whether a delayed zap must navigate.
     */
    private int focusedPlayingChannelIndex = 0;
    private int currentPlayingChannelIndex  = 0;
    /**
     * Channel list from the my-channels section, filled by getMyChannels and walked by the zapping
     * methods.
     */
    private List<Object> channelList = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached so that asynchronous callbacks and navigation calls can reach the activity
        // through a field rather than through getActivity.
        mActivity = getActivity();
    }

    public void setOnPlayPauseClickedListener(OnPlayPauseClickedListener onPlayPauseClickedListener) {
        this.onPlayPauseClickedListener = onPlayPauseClickedListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling restarts on resume only once a player is attached; inside MainActivity it also
        // requires the activity to report player state 1.
        if (mActivity instanceof MainActivity && ((MainActivity)mActivity).getPlayerCurrentState() == 1 && player != null) {
            startProgressAutomation();
        } else if (mActivity instanceof PlayerActivity && player != null ){
            startProgressAutomation();
        }
    }

    public void requestFocus() {
        new Handler().post(() -> {
        });
    }


    View.OnClickListener onButtonclickListner = new View
            .OnClickListener() {
        @Override
        public void onClick(View view) {
            // The settings button on the controls row opens the track information or track
            // selection dialog built by PlayerSettingsInfo.
            PlayerSettingsInfo();

        }
    };

       /**
        * Signed-out users get a sign-in click event and are sent to the sign-in dialog. For a
        * Channel info item, the presenter's isfav flag decides whether to add or delete, and other
        * item types do nothing.
        */
       View.OnClickListener favBtnClickListner = view -> {
            if(YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser()==null){
                Bundle bundle=new Bundle();
                bundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE,screenSource);
                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK,bundle);
                NavigationUtils.navigateToSignIn(getActivity(), ScreenType.SIGNIN_PLAYER_DIALOG.getValue(),screenSource);
            }else {
                if (infoItem instanceof Channel) {
                    Channel channel = (Channel) infoItem;
                    YuppLog.e("TAG", "isfav :: " + PlayerUtils.getFav());
                    if (!playbackControlsRowPresenter.isfav) {
                        NavigationUtils.userFavAndWatchListApi(getActivity(), "live", channel.getChannelId(), "add", new NavigationUtils.FavouritesListner() {
                            @Override
                            public void isFavouritesApiCallSuccess() {
                                // The flag and icon change only in the success callback, and only
                                // while the fragment is still attached, so a failed call or a late
                                // response leaves the button as it was.
                                if (isAdded()) {
                                    playbackControlsRowPresenter.isfav=true;
                                    playbackControlsRowPresenter.addToFav(true, getActivity());
                                }

                            }
                        });
                    } else {
                        NavigationUtils.userFavAndWatchListApi(getActivity(), "live", channel.getChannelId(), "delete", new NavigationUtils.FavouritesListner() {
                            @Override
                            public void isFavouritesApiCallSuccess() {
                                if (isAdded()) {
                                    playbackControlsRowPresenter.isfav=false;
                                    playbackControlsRowPresenter.addToFav(false, getActivity());
                                }

                            }
                        });
                    }
                }
            }
        };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View v = getView();
        if (v != null) {
            Resources res = mActivity.getResources();
            // Replaces the background of the library's background view with a gradient drawable
            // once the view hierarchy exists.
            View ll = v.findViewById(R.id.playback_fragment_background);
            ll.setBackground(res.getDrawable(R.drawable.us_bg_gradient_player_overlay));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        YuppLog.d(TAG, "#onCreate");
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        // Background type 0 is the library's no-background setting, so only the gradient applied
        // in onViewCreated sits behind the controls.
        setBackgroundType(BACKGROUND_TYPE);
        setControlsOverlayAutoHideEnabled(true);
    }

    /**
     * Must run before setPlayer, updatePlayItem or startProgressAutomation, because it creates
     * mRowsAdapter and mPlaybackControlsRow. If no player is attached yet, the
     * ChannelStreamResponse branch of addRecommendationRows is skipped and those rows load later,
     * through setPlayer.
     */
    public void setData(Object streamItem, Object playItem) {
        mPlayItem = streamItem;
        infoItem = playItem;
        yuppTVSDK = YuppTVSDK.getInstance();
        setupRows();
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {
                YuppLog.i(TAG, "onItemSelected: " + item + " row " + row);

                // The play/pause icon is visible only while the controls row is selected; tickle
                // resets the overlay's auto-hide timer on each selection change.
                if (player != null) {
                    if (row instanceof PlaybackControlsRow) {
                        player.togglePlayPauseIconVisibility(View.VISIBLE);
                    } else {
                        player.togglePlayPauseIconVisibility(View.INVISIBLE);
                    }
                }
                tickle();
            }
        });

        // Each click shows the overlay, appends a section name to screenSource, sends a
        // media-player analytics event with the current position, then dispatches on the clicked
        // item's type.
        setOnItemViewClickedListener((OnItemViewClickedListener) (itemViewHolder, item, rowViewHolder, row) -> {
            showControlsOverlay(true);
            boolean isEpg=item instanceof ProgramEPG;
            if (isEpg) {
                // screenSource grows with every click: if it is "A" and the header name is "B", it
                // becomes "A - B", and a second such click makes it "A - B - B".
                screenSource= screenSource+" - "+epgstring;
            }else if(item instanceof Channel){
                screenSource=screenSource+" - "+mychannelstring;
            }else{
                screenSource=screenSource +" - "+mYuppHeaderItem.getName();
            }

            YuppLog.e(TAG,"****** sourcescreen **** "+screenSource);
            YuppLog.e(TAG,"onItemClicked: " + item + " row " + row);
            YuppLog.e(TAG,"sourcescreen : "+screenSource);
            YuppLog.e(TAG,"onItemClicked: " + item + " row " + row);

            String isDockEnabled = PreferenceUtils.instance(getContext()).getStringPreference("pref_key_is_dock_enabled");
            YuppLog.e(TAG,"isDockEnabled :: "+isDockEnabled);
            YuppLog.e(TAG,"PlayerUtils.getPlayerType(infoItem) :: "+PlayerUtils.getPlayerType(infoItem));

            YuppLog.e(TAG,"PlayerUtils.getPlayerType(infoItem) :: MOVIE_PLAYER :: "+(PlayerUtils.getPlayerType(infoItem) != 3));
                // With the dock disabled and playback past 1 ms, the event is skipped only for
                // player type 3 on the listed device IDs. Otherwise, any position above 0 sends it
                // and sets IS_PLAYED_EVENT_SENT.
                if (player != null  && player.getCurrentPosition() > 1 && isDockEnabled.equalsIgnoreCase("false"))
                {

                    if ((DeviceConfiguration.DEVICE_ID == Device.SCOPE || DeviceConfiguration.DEVICE_ID == Device.FIRETV || DeviceConfiguration.DEVICE_ID == Device.HUMAX || DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP || DeviceConfiguration.DEVICE_ID == Device.LEBARA) && PlayerUtils.getPlayerType(infoItem) == 3){

                        YuppLog.e(TAG,"PlayerUtils.getPlayerType(infoItem) :: MOVIE_PLAYER IF "+(PlayerUtils.getPlayerType(infoItem) == 3));
                    } else {
                        YuppLog.e(TAG,"ContentSction " + NavigationUtils.getContentSectionCode());
                            CTAnalyticsUtils.getInstance().mediaplayerEvents(getActivity(),
                                    NavigationUtils.getContentSectionCode(), infoItem, getScreenSource_Player(), NavigationUtils.getSectionPage(), player.getCurrentPosition());
                    }

            } else if (player != null && player.getCurrentPosition() > 0){
                    Constants.IS_PLAYED_EVENT_SENT = true;
                    CTAnalyticsUtils.getInstance().mediaplayerEvents(getActivity(),NavigationUtils.getContentSectionCode(),infoItem,
                            getScreenSource_Player(),NavigationUtils.getSectionPage(),player.getCurrentPosition());
                }

                if (isEpg) {
                    YuppLog.e(TAG, "PlayerUtils : mYuppHeaderItem : ProgramEPG " + mYuppHeaderItem.getName());
                    // EPG entries navigate only when the program reports itself playable; other
                    // EPG clicks only produce the analytics work above.
                    if (((ProgramEPG) item).isPlayable()) {
                        NavigationUtils.performItemClickNavigation(mActivity, item, screenSource,String.valueOf(dayCode));
                    }
                } else if (item instanceof Movie) {
                    YuppLog.e(TAG, "PlayerUtils : mYuppHeaderItem : Movie " + mYuppHeaderItem.getName());
                    String action = ((Movie) item).getAction();
                    // Movie clicks navigate only for the DETAILS action; inside MainActivity the
                    // player is minimized first so the details screen can show.
                    if (action.equalsIgnoreCase(NavigationType.DETAILS.getValue())) {
                        if (mActivity instanceof MainActivity) {
                            ((MainActivity)mActivity).minimizePlayer();
                        }
                        // The first such click reports the player's own screen source, then stores
                        // the accumulated screenSource as the player source, and later clicks take
                        // the else branch.
                        if (isDockEnabled.equalsIgnoreCase("false") && isFirstMovie){
                            NavigationUtils.performItemClickNavigation(mActivity, item, getScreenSource_Player(),String.valueOf(dayCode));
                            isFirstMovie = false;
                            setScreenSource_Player(screenSource);
                        } else {
                            NavigationUtils.performItemClickNavigation(mActivity, item, screenSource, String.valueOf(dayCode));
                        }
                    }
                } else if (item instanceof Stream) {
                    YuppLog.e(TAG, "PlayerUtils : mYuppHeaderItem : Stream " + mYuppHeaderItem.getName());
                    //switch the player stream videos
                    if (player != null && mPlayItem instanceof ChannelStreamResponse) {
                        mStreamResponse = (ChannelStreamResponse) mPlayItem;
                        List<Stream> streams = mStreamResponse.getStreams();
                        for (int i = 0; i < streams.size(); i++) {
                            if (item.equals(streams.get(i))) {
                                multiStreamVODIndex = i;
                                streams.get(i).setWatchingNow("true");
                                player.playStreamFromMultiStream(multiStreamVODIndex);
                                break;
                            }
                        }
                    }
                } else {
                    // Any other item leaves the current playback: polling stops, recommendation
                    // rows are removed and the player reference is dropped before navigating, so
                    // the overlay holds no link to the old player while the new item starts.
                    PlaybackOverlayFragment.this.stopProgressAutomation();
                    clearRecommendationRows();
                    PlaybackOverlayFragment.this.player = null;
                    dayCode = 0;
                    NavigationUtils.performItemClickNavigation(mActivity, item, screenSource,String.valueOf(dayCode));
                }
            YuppLog.e(TAG, "PlayerUtils : source "+getScreenSource_Player());
            YuppLog.e(TAG, "PlayerUtils : item "+item);
            YuppLog.e(TAG, "PlayerUtils : source "+source_player_related);
            YuppLog.e(TAG, "PlayerUtils : mYuppHeaderItem : "+mYuppHeaderItem.getName());
            // Stores the section code used by later analytics: channel clicks prefer the
            // my-channels title when one was loaded, EPG clicks use the EPG title, and others use
            // the current header name.
            if (mYuppHeaderItem != null && mYuppHeaderItem.getName() != null) {
                if (item instanceof Channel) {

                    if (mychannelstring!=null && mychannelstring.length()!=0) {
                        NavigationUtils.setContentSectionCode(mychannelstring);
                    }else{
                        NavigationUtils.setContentSectionCode(mYuppHeaderItem.getName());
                    }
                }else if(isEpg){
                    NavigationUtils.setContentSectionCode(epgstring);
                } else {
                    NavigationUtils.setContentSectionCode(mYuppHeaderItem.getName());
                }
            }
        });
    }
    /**
     * Returns the cached index if it still points to a ListRow whose first item is a Channel.
     * Otherwise it scans the adapter for the first such row and caches it; if none is found, the
     * cached value is returned unchanged.
     */
    private int getChannelRowPosition() {
        if (myChannelRowPosition > -1 && mRowsAdapter.size() > 0 && myChannelRowPosition < mRowsAdapter.size() -1){
                if (mRowsAdapter.get(myChannelRowPosition) instanceof ListRow){
                  ListRow row = (ListRow) mRowsAdapter.get(myChannelRowPosition);
                  if (row.getAdapter() instanceof  ArrayObjectAdapter){
                      ArrayObjectAdapter adapter = (ArrayObjectAdapter) row.getAdapter();
                      if (adapter.size()>0 && adapter.get(0) instanceof Channel){
                          return  myChannelRowPosition;
                      }
                  }
                }
        }
        for (int i=0;i<mRowsAdapter.size();i++){
            if (mRowsAdapter.get(i) instanceof ListRow){
                ListRow row = (ListRow) mRowsAdapter.get(i);
                if (row.getAdapter() instanceof  ArrayObjectAdapter){
                    ArrayObjectAdapter adapter = (ArrayObjectAdapter) row.getAdapter();
                    if (adapter.size()>0 && adapter.get(0) instanceof Channel){
                        myChannelRowPosition = i;
                        break;
                    }
                }
            }
        }
        return myChannelRowPosition;
    }

    /**
     * Works only for the live TV player once rows are loaded. It advances the focus with
     * wrap-around (with 5 channels, index 4 goes to 0), selects the channel row and that item,
     * then restarts the two-second timer that calls playNextChannel.
     */
    public void selectNextChannel(){
        YuppLog.e(TAG,"selectNextChannel");
        try {
        if (!(isAdded()) || mPlayerType != PlayerUtils.LIVETV_PLAYER || !(isRecommendationRowLoaded)) {
            return;
        }
        if (focusedPlayingChannelIndex > -1 && focusedPlayingChannelIndex < channelList.size()){
            if (playerRecommendationListRowPresenter != null && playerRecommendationListRowPresenter.getChannelRowGridView() != null){
                int rowPosition = getChannelRowPosition();
                if (rowPosition > -1 && mRowsAdapter.size() > 0 && rowPosition < mRowsAdapter.size()) {
                    if (focusedPlayingChannelIndex == channelList.size() - 1)
                        focusedPlayingChannelIndex = 0;
                    else {
                        focusedPlayingChannelIndex = focusedPlayingChannelIndex + 1;
                    }
                    tickle();
                    // The channel row is selected in the overlay and its grid then takes focus, so
                    // the grid's item selection becomes visible.
                    setSelectedPosition(rowPosition, false);
                    playerRecommendationListRowPresenter.getChannelRowGridView().requestFocus();
                        playerRecommendationListRowPresenter.getChannelRowGridView().setSelectedPosition(focusedPlayingChannelIndex);
                       mNextChannelHandler.removeCallbacks(playNextChannelRunnable);
                       mPreviousChannelHandler.removeCallbacks(playPreviousChannelRunnable);
                       mNextChannelHandler.postDelayed(playNextChannelRunnable,2000);
                }
            }
        }
        }catch (Exception e){

        }

    }

    /**
     * Mirror of selectNextChannel that moves backwards with wrap-around: with 5 channels, index 0
     * goes to 4; it schedules playPreviousChannel after two seconds.
     */
    public void selectPreviousChannel(){
        YuppLog.e(TAG, "selectPreviousChannel");
        try {
            if (!(isAdded()) || mPlayerType != PlayerUtils.LIVETV_PLAYER || !(isRecommendationRowLoaded)) {
                return;
            }
            if (focusedPlayingChannelIndex >= 0 && focusedPlayingChannelIndex < channelList.size()){
                if (playerRecommendationListRowPresenter != null && playerRecommendationListRowPresenter.getChannelRowGridView() != null){
                    int rowPosition = getChannelRowPosition();
                    if (rowPosition > -1 && mRowsAdapter.size() > 0 && rowPosition < mRowsAdapter.size()) {
                        if (focusedPlayingChannelIndex == 0)
                            focusedPlayingChannelIndex = channelList.size() - 1;
                        else {
                            focusedPlayingChannelIndex = focusedPlayingChannelIndex - 1;
                        }
                        tickle();
                        setSelectedPosition(rowPosition, false);
                        playerRecommendationListRowPresenter.getChannelRowGridView().requestFocus();
                            playerRecommendationListRowPresenter.getChannelRowGridView().setSelectedPosition(focusedPlayingChannelIndex);
                            mNextChannelHandler.removeCallbacks(playNextChannelRunnable);
                            mPreviousChannelHandler.removeCallbacks(playPreviousChannelRunnable);
                            mPreviousChannelHandler.postDelayed(playPreviousChannelRunnable,2000);

                    }
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Runs when the zap timer fires and navigates only when the focused channel differs from the
     * playing one. For example, pressing next then previous within two seconds brings focus back
     * to the playing index, so nothing is played.
     */
    private void playNextChannel(){
        YuppLog.e(TAG,"playNextChannel");
        try{
            if (!(isAdded()) || mPlayerType != PlayerUtils.LIVETV_PLAYER || !(isRecommendationRowLoaded)) {
                return;
            }
            if (focusedPlayingChannelIndex > -1 && focusedPlayingChannelIndex < channelList.size()){
                // Before navigating, polling stops, rows are cleared and the player reference is
                // dropped, as for a regular channel click.
                if ((currentPlayingChannelIndex != focusedPlayingChannelIndex)) {
                    stopProgressAutomation();
                    clearRecommendationRows();
                    player = null;
                    NavigationUtils.performItemClickNavigation(mActivity,channelList.get(focusedPlayingChannelIndex),screenSource,String.valueOf(dayCode));
                }
            }
        }catch (Exception e){
        }


    }

    /**
     * Same check and navigation as playNextChannel, run from the previous-channel timer.
     */
    private void playPreviousChannel(){
        YuppLog.e(TAG,"playPreviousChannel");
        try{
            if (!(isAdded()) || mPlayerType != PlayerUtils.LIVETV_PLAYER || !(isRecommendationRowLoaded)) {
                return;
            }
            if (focusedPlayingChannelIndex >= 0 && focusedPlayingChannelIndex < channelList.size()){
                if ((currentPlayingChannelIndex != focusedPlayingChannelIndex)) {
                    stopProgressAutomation();
                    clearRecommendationRows();
                    player = null;
                    NavigationUtils.performItemClickNavigation(mActivity,channelList.get(focusedPlayingChannelIndex),screenSource,String.valueOf(dayCode));
                }
            }
        }catch (Exception e){
        }

    }

    /**
     * Swaps in a new item while keeping the existing adapter. Clearing player here means the
     * recommendation rows are rebuilt only when setPlayer supplies the new player.
     */
    public void updatePlayItem(Object item, Object playItem) {
        YuppLog.d(TAG, "#updatePlayItem");
        mPlayItem = item;
        infoItem = playItem;
        player = null;
        updatePlaybackRow(playItem);
        clearRecommendationRows();
        startProgressAutomation();
        mPlaybackControlsRow.updateButton(false, false, -1L);
    }

    /**
     * Removes only the tracked recommendation rows, so the controls row at index 0 stays. Nulling
     * menuList makes getMenus read the menus of the next stream response.
     */
    private void clearRecommendationRows(){
        YuppLog.d(TAG, "#clearRecommendationRows");
        recommendedYuppListRows.clear();
        for(int i=0; i< recommendedRows.size(); i ++){
            mRowsAdapter.remove(recommendedRows.get(i));
        }
        recommendedRows.clear();
        isRecommendationRowLoaded = false;
        menuList = null;
    }

    /**
     * The selector maps PlaybackControlsRow to the controls presenter and every ListRow to the
     * recommendation presenter. The controls row is added first so it sits at index 0, which
     * updatePlaybackRow relies on.
     */
    private void setupRows() {
        YuppLog.d(TAG, "#setupRows");
        ClassPresenterSelector ps = new ClassPresenterSelector();
        playItemDescriptionPresenter = new PlayItemDescriptionPresenter();
        // Player type is first derived from infoItem here; addRecommendationRows may overwrite it
        // from the item's stream type.
        mPlayerType = PlayerUtils.getPlayerType(infoItem);
        playbackControlsRowPresenter = new PlaybackControlRowPresenter(playItemDescriptionPresenter, mPlayerType, infoItem,getActivity());
        ps.addClassPresenter(PlaybackControlsRow.class, playbackControlsRowPresenter);
        playerRecommendationListRowPresenter = new PlayerRecommendationListRowPresenter(infoItem,1);
        playerRecommendationListRowPresenter.setShadowEnabled(false);
        ps.addClassPresenter(ListRow.class, playerRecommendationListRowPresenter);
        mRowsAdapter = new ArrayObjectAdapter(ps);

        addPlaybackControlsRow();
        addRecommendationRows();

        setAdapter(mRowsAdapter);

        // The seek-bar key listener is read here, so setSeekBarOnKeyListener must be called before
        // setData for it to take effect.
        playbackControlsRowPresenter.setSeekBarKeyListener(seekBarOnKeyListener);
        playbackControlsRowPresenter.setSettingBtnClickListner(onButtonclickListner);
        playbackControlsRowPresenter.setmFavBtnclick(favBtnClickListner);
        playItemDescriptionPresenter.setOnButtonClickListener(goLiveButtonClickListener);
    }

    /**
     * Stored only; setupRows hands it to the controls presenter, so it must be set before setData.
     */
    public void setSeekBarOnKeyListener(View.OnKeyListener seekBarOnKeyListener){
        this.seekBarOnKeyListener = seekBarOnKeyListener;
    }

    public   void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener){
        mSeekListener=listener;
    }

    /**
     * Resets the response counter and reloads rows only when a player is attached, since the
     * channel-stream branch of addRecommendationRows requires one.
     */
    public void updateRecommendationRow() {
        clearRecommendationRows();
        rowCount = 0;
        if (!isRecommendationRowLoaded && player!= null) {
            addRecommendationRows();
        }
    }

    /**
     * The first call with rows not yet loaded triggers the recommendation requests; later calls
     * while rows are loaded only replace the player reference.
     */
    public void setPlayer(PlayerInterface player) {
        this.player = player;
            if (!isRecommendationRowLoaded)
                updateRecommendationRow();
    }

    public void setStreamPosition(int position){
        this.multiStreamVODIndex = position;
    }

    /**
     * Once the player is ready, records whether the current window is dynamic (live), then
     * refreshes the controls row with the real duration.
     */
    public void playerReady(){
        if (player != null) {
            isLive = player.isCurrentWindowDynamic();
            updatePlaybackRow(infoItem);
            mPlaybackControlsRow.updateButton(true, isLive, getDuration());
        }
    }

    /**
     * Positions are narrowed to int milliseconds, so values above Integer.MAX_VALUE (about 24.8
     * days) wrap around.
     */
    public void updateSeekBar(long currentPosition, long bufferedPosition) {
        if (mPlaybackControlsRow != null) {
            mPlaybackControlsRow.setCurrentTime((int) currentPosition);
            mPlaybackControlsRow.setBufferedProgress((int) bufferedPosition);
        }
    }

    /**
     * True resumes polling and shows the overlay; false stops polling and hides it. The listener
     * set by setOnPlayPauseClickedListener must be present and receives the controls row's current
     * time.
     */
    public void togglePlayback(boolean playPause) {
        YuppLog.d(TAG, "#togglePlayback:: playPause - " + playPause);
        if (playPause) {
            startProgressAutomation();
            showControlsOverlay(true);
            onPlayPauseClickedListener.onFragmentPlayPause(mPlaybackControlsRow.getCurrentTime(), true);
        } else {
            stopProgressAutomation();
            showControlsOverlay(false);
            onPlayPauseClickedListener.onFragmentPlayPause(mPlaybackControlsRow.getCurrentTime(), false);
        }
    }

    /**
     * Duration as int milliseconds, or 0 when no player is attached.
     */
    private int getDuration() {
        if (player != null)
            return (int)player.getDuration();
        return 0;
    }

    private void addPlaybackControlsRow() {
        YuppLog.d(TAG, "#addPlaybackControlsRow");
        // The controls row is built from infoItem and added at index 0, then filled with the
        // player's times, or zeros when none is attached.
        mPlaybackControlsRow = new PlaybackControlsRow(infoItem);
        mRowsAdapter.add(mPlaybackControlsRow);
        updatePlaybackRow(infoItem);
    }
    private ExoPlayerFragmentNew exoPlayerFragmentNew;
    private DefaultTrackSelector trackSelector;
    private MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
    int mgroupindex = 0;
    private int bitratekbps;
    private String subtittleLanguage;
    private String audioTrackLanguage;
    private ArrayList<String> audiotrackList;



    /**
     * Collects bitrate, subtitle language and audio language for the settings dialog, for example
     * 2500 becomes "2500 Kbps". When an audio language and audio tracks exist, it re-applies a
     * selection override on renderer index 1 for the group found by getSelectedAudioTrackPosition,
     * but only when that group index is not 0.
     */
    public void PlayerSettingsInfo(){
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("bitrateValue", bitratekbps+" Kbps");
        hashMap.put("subtittle_lang",subtittleLanguage);
        if (audioTrackLanguage != null && audioTrackLanguage.length() != 0 ) {
            if (audiotrackList.size() > 0) {
                hashMap.put("audiotrackLanguage",audioTrackLanguage );
                try {

                    getSelectedAudioTrackPosition(mappedTrackInfo);
                    if (mgroupindex!=0) {
                        DefaultTrackSelector.SelectionOverride override;

                        TrackGroupArray trackGroup = mappedTrackInfo.getTrackGroups(1);
                        override = new DefaultTrackSelector.SelectionOverride(mgroupindex, 0);
                        trackSelector.setParameters(
                                trackSelector.buildUponParameters().setSelectionOverride(1, trackGroup, override)


                        );

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        YuppLog.e(TAG,"Map Values ---- "+hashMap.toString());
            // With no subtitle language and no audio entry in the map, it opens the video quality
            // selector directly; otherwise the info dialog's choice maps 0, 1 and 2 to the video,
            // audio and subtitle selectors.
            if (subtittleLanguage == null && hashMap.get("audiotrackLanguage") == null) {
                CustomTrackSelectionDialog("Video Quality", 0);
            } else {

                NavigationUtils.showNewDialog(getActivity(), DialogType.DIALOG_PLAYER_SETTING_INFO_DIALOG, hashMap, selectedTracks -> CustomTrackSelectionDialog(selectedTracks == 0 ? "Video Quality" : selectedTracks == 1 ? "Audio" : selectedTracks == 2 ? "SubTitle" : null, selectedTracks));
            }

    }

    /**
     * Does nothing until updateSettingBtnData has supplied a trackSelector and while no activity
     * is attached. The dialog allows a single, non-adaptive selection and offers no disable
     * option.
     */
    private void CustomTrackSelectionDialog(String playerSetting, int selectedTracks) {
        if (trackSelector != null && getActivity() != null) {

            CustomTrackSelectionDialogBuilder Builder = new CustomTrackSelectionDialogBuilder(exoPlayerFragmentNew, getActivity(),
                    playerSetting, trackSelector, selectedTracks,null, null);
            Builder.setAllowAdaptiveSelections(false);
            Builder.setTheme(com.galsavik.jioads.R.style.Theme_AppCompat_Light_Dialog);
            Builder.setIsDisabled(false);
            Builder.setAllowMultipleOverrides(false);
            Builder.setShowDisableOption(false);
            Dialog dialog = Builder.build();
            dialog.show();
        }
    }

    /**
     * Walks every renderer, group and track, and for audio renderers sets mgroupindex to the group
     * of any track whose display name contains the saved "audiotracklanguage" preference. The last
     * match wins, and with no match mgroupindex keeps its previous value.
     */
    public void getSelectedAudioTrackPosition(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            int count = trackGroups.length;
            for (int groupIndex = 0; groupIndex < count; groupIndex++) {
                int trackLnegth = trackGroups.get(groupIndex).length;
                for (int trackIndex = 0; trackIndex < trackLnegth; trackIndex++) {
                    String name = new CustomTrackNameProvider(getResources()).getTrackName(trackGroups.get(groupIndex).getFormat(trackIndex));
                    mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex);
                    if (rendererType == C.TRACK_TYPE_AUDIO) {
                        if (name.contains(PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage"))) {
                            mgroupindex = groupIndex;
                        }
                    }
                }
            }

        }
    }


    /**
     * With startOver true, the button seeks to the program's beginning; otherwise it jumps to the
     * player's default position (the live edge). Seek analytics record the position before and
     * after, and updateGoLiveButton then flips the button state.
     */
    View.OnClickListener goLiveButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                int position = (int) player.getCurrentPosition();
                USAnalytics.getInstance(mActivity).handleSeekStart(position);
                if (startOver) {
                    AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, infoItem, AnalyticsUtils.EVENT_BEGINNING_FROM_START, AnalyticsUtils.SCREEN_SOURCE_LIVE_TV_PLAYER);
                    startProgramFromStart();
                } else {
                    AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, infoItem, AnalyticsUtils.EVENT_GO_LIVE, AnalyticsUtils.SCREEN_SOURCE_LIVE_TV_PLAYER);
                    player.seekToDefaultPosition();
                }
                USAnalytics.getInstance(mActivity).handleSeekEnd((int) player.getCurrentPosition(), position);
            }
            updateGoLiveButton();
        }
    };

    /**
     * Resets the times to zero for the new item, notifies the adapter that row 0 changed so it
     * rebinds, then fills the times from the player, or zeros without one, and marks the row live
     * for the live TV player.
     */
    public void updatePlaybackRow(Object item) {
        YuppLog.d(TAG, "#updatePlaybackRow");

        if (playerRecommendationListRowPresenter!=null) {
            playerRecommendationListRowPresenter.updateCurrentPlayingItem(item);
        }
        if (mPlaybackControlsRow != null) {
            if (mPlaybackControlsRow.getItem() != null) {
                mPlaybackControlsRow.updateItem(item);
                mPlaybackControlsRow.setCurrentTime(0);
                mPlaybackControlsRow.setBufferedProgress(0);
            }

            mRowsAdapter.notifyArrayItemRangeChanged(0, 1);
            mPlaybackControlsRow.setTotalTime(player == null ? 0 : getDuration());
            mPlaybackControlsRow.setCurrentTime(player == null ? 0 : getCurrentTime());
            mPlaybackControlsRow.setBufferedProgress(
                    player == null ? 0 : (int) player.getBufferedPosition());
            mPlaybackControlsRow.setIsLive(mPlayerType == PlayerUtils.LIVETV_PLAYER);
            mPlaybackControlsRow.isLiveContent();
            mPlaybackControlsRow.updateTotalTime();
            requestFocusSeekBar();

        }
    }

    /**
     * Resetting the seek bar also returns the go-live button to its start-over state.
     */
    public void resetSeekBar(){
        mPlaybackControlsRow.resetSeekBar();
        startOver = true;
    }


    /**
     * Picks rows by stream response type. A ChannelStreamResponse needs an attached player: a
     * multi-part stream with more than one part gets row 0 and counts as answered at once; then
     * infoItem sets the player type, source and codes, and one request goes out per menu.
     */
    private void addRecommendationRows() {
        YuppLog.d(TAG, "#addRecommendationRows#multiStreamVODIndex :: "+ multiStreamVODIndex);
        YuppLog.d(TAG, "#addRecommendationRows#infoItem :: "+ infoItem);
        if (player != null && mPlayItem!=null && mPlayItem instanceof ChannelStreamResponse) {
           mStreamResponse = (ChannelStreamResponse) mPlayItem;


        // Example: a multi-part stream with 2 menus stores row 0 and sets rowCount to 1 and
        // recommendedRowsCount to 3. The menus are requested into rows 1 and 2, and after both
        // answer rowCount reaches 3 and loadRows builds all three.
        if (mStreamResponse.getIsMultiPartStream() && mStreamResponse.getStreams().size() > 1){
            mYuppHeaderItem = new YuppHeaderItem(HEADER_ID++, PlayerUtils.getPlayerShowName(infoItem)
                    , PlayerUtils.getPlayerShowName(infoItem), ContentType.MULTI_STREAM.getValue());

            List<Stream> streams = mStreamResponse.getStreams();
            for (int i=0; i< streams.size(); i++){
                if (i == multiStreamVODIndex){
                    streams.get(i).setWatchingNow("true");
                } else {
                    streams.get(i).setWatchingNow("false");
                }
            }
            YuppListRow row = new YuppListRow(mYuppHeaderItem, streams);
            recommendedYuppListRows.put(0, row);
            recommendedRowsCount =  recommendedYuppListRows.size() + getMenus().size();
            rowCount++;
            // Called at once, but builds nothing until every menu request has also answered and
            // rowCount equals recommendedRowsCount.
            loadRows();
        }
            // EPG, program EPG and channel items choose live or catch-up from their stream type or
            // live flag, and keep the channel code and program id used by the menu requests below.
            if ((infoItem instanceof EPG)) {
                EPG epg = (EPG) infoItem;
                if (epg.getStreamType().equalsIgnoreCase("live")) {
                    mPlayerType = PlayerUtils.LIVETV_PLAYER;
                    screenSource = AnalyticsUtils.SCREEN_SOURCE_LIVE_TV_PLAYER;
                } else {
                    mPlayerType = PlayerUtils.CATCHUPTV_PLAYER;
                    screenSource = AnalyticsUtils.SCREEN_SOURCE_CATCH_UP_PLAYER;
                }

                mCode = epg.getChannelCode();
                mProgramId = epg.getProgramId().toString();
            } else if ((infoItem instanceof ProgramEPG)) {
                ProgramEPG epg = (ProgramEPG) infoItem;
                if (epg.isLive()) {
                    mPlayerType = PlayerUtils.LIVETV_PLAYER;
                    screenSource = AnalyticsUtils.SCREEN_SOURCE_LIVE_TV_PLAYER;
                } else {
                    mPlayerType = PlayerUtils.CATCHUPTV_PLAYER;
                    screenSource = AnalyticsUtils.SCREEN_SOURCE_CATCH_UP_PLAYER;
                }

                mCode = epg.getChannelCode();
                mProgramId = epg.getId().toString();
            } else if ((infoItem instanceof Channel)) {
                Channel channel = (Channel) infoItem;
                if (channel.getStreamType().equalsIgnoreCase("live")) {
                    mPlayerType = PlayerUtils.LIVETV_PLAYER;
                    screenSource = AnalyticsUtils.SCREEN_SOURCE_LIVE_TV_PLAYER;
                } else {
                    mPlayerType = PlayerUtils.CATCHUPTV_PLAYER;
                    screenSource = AnalyticsUtils.SCREEN_SOURCE_CATCH_UP_PLAYER;
                }
                mCode = channel.getChannelCode();
                mProgramId = channel.getProgramId().toString();
            } else if (infoItem instanceof TVShowEpisodes) {
                TVShowEpisodes tvshow_episodes = (TVShowEpisodes) infoItem;
                mPlayerType = PlayerUtils.TV_SHOW_PLAYER;
                screenSource = AnalyticsUtils.SCREEN_SOURCE_TV_SHOW_PLAYER;
                Log.e("season ID", "+++++++++++" + tvshow_episodes.getSeasonId());
                mCode = tvshow_episodes.getId().toString();
            } else if ((infoItem instanceof Movie)) {
                Movie movie = (Movie) infoItem;
                mPlayerType = PlayerUtils.MOVIE_PLAYER;
                screenSource = AnalyticsUtils.SCREEN_SOURCE_MOVIE_PLAYER;
                mCode = movie.getCode();
                mScreenType = ScreenType.SUGGESTED_MOVIES;
                requestContent(0);
            } else if ((infoItem instanceof MovieDetail)) {
                MovieDetail movieDetail = (MovieDetail) infoItem;
                mPlayerType = PlayerUtils.MOVIE_PLAYER;
                screenSource = AnalyticsUtils.SCREEN_SOURCE_MOVIE_PLAYER;
                mCode = movieDetail.getCode();
                mScreenType = ScreenType.SUGGESTED_MOVIES;
                requestContent(0);
            } else if ((infoItem instanceof MovieDetailResponse)) {
                MovieDetailResponse movieDetailResponse = (MovieDetailResponse) infoItem;
                mPlayerType = PlayerUtils.MOVIE_TRAILER_PLAYER;
                screenSource = AnalyticsUtils.SCREEN_SOURCE_MINI_THEATER_TRAILER_PLAYER;
                mCode = movieDetailResponse.getMovieDetails().getCode();
                mScreenType = ScreenType.SUGGESTED_MOVIES;
                requestContent(0);
            } else if ((infoItem instanceof SearchItem)) {
                mCode = ((SearchItem)infoItem).getTarget().getData().getCode();
            }

            // The expected total is fixed before the menu requests start, so each callback's
            // rowCount check compares against the full count.
            recommendedRowsCount =  recommendedYuppListRows.size() + getMenus().size();

            // When the multi-part row already holds index 0, menu requests shift by one (menu p
            // goes to row p + 1) so they do not overwrite it.
            if(rowCount != 0){
                for (int p=0;p< getMenus().size();p++) {
                    menuPosition = p;
                    setScreenType(getMenus().get(p).getCode());
                    requestContent(p+1);
                }
            }else {
                for (int i=0;i< getMenus().size();i++) {
                    menuPosition = i;
                    setScreenType(getMenus().get(i).getCode());
                    requestContent(i);
                }
            }
        }
        else if (mPlayItem!=null && mPlayItem instanceof StreamResponse){

            if (infoItem instanceof Movie) {
                Movie movie = (Movie) infoItem;
                mPlayerType = PlayerUtils.MOVIE_PLAYER;
                screenSource = AnalyticsUtils.SCREEN_SOURCE_MOVIE_PLAYER;
                mCode = movie.getCode();
                mScreenType = ScreenType.SUGGESTED_MOVIES;
                requestContent(0);
            }else if ((infoItem instanceof MovieDetail)) {
                MovieDetail movieDetail = (MovieDetail) infoItem;
                mPlayerType = PlayerUtils.MOVIE_PLAYER;
                screenSource = AnalyticsUtils.SCREEN_SOURCE_MOVIE_PLAYER;
                mCode = movieDetail.getCode();
                mScreenType = ScreenType.SUGGESTED_MOVIES;
                requestContent(0);
            }else if ((infoItem instanceof MovieDetailResponse)) {
                MovieDetailResponse movieDetailResponse = (MovieDetailResponse) infoItem;
                mPlayerType = PlayerUtils.MOVIE_TRAILER_PLAYER;
                screenSource = AnalyticsUtils.SCREEN_SOURCE_MINI_THEATER_TRAILER_PLAYER;
                mCode = movieDetailResponse.getMovieDetails().getCode();
                mScreenType = ScreenType.SUGGESTED_MOVIES;
                requestContent(0);
            } else if (infoItem instanceof TVShowEpisodes) {
                TVShowEpisodes tvshow_episodes = (TVShowEpisodes) infoItem;
                mPlayerType = PlayerUtils.TV_SHOW_PLAYER;
                screenSource = AnalyticsUtils.SCREEN_SOURCE_TV_SHOW_PLAYER;
                Log.e("season ID", "+++++++++++" + tvshow_episodes.getSeasonId());
                mCode = tvshow_episodes.getId().toString();
                mScreenType = ScreenType.SUGGESTED_TVSHOWS;
                requestContent(0);
            }
            recommendedRowsCount =  1;
        }
        else if(mPlayItem!=null && mPlayItem instanceof TrailerInfo){

            mPlayerType = PlayerUtils.MOVIE_PLAYER;
            screenSource = AnalyticsUtils.SCREEN_SOURCE_MINI_THEATER_TRAILER_PLAYER;

        }
    }

    /**
     * Caches the menus on first use. For the three listed device IDs it moves the suggested-live
     * menu to the front, so [catchup, suggestedlive, shows] becomes [suggestedlive, catchup,
     * shows] and the channel row is requested first.
     */
    private List<Menu> getMenus() {
        if (menuList == null) {
            menuList = mStreamResponse.getMenus();
            if (DeviceConfiguration.DEVICE_ID  == Device.LEBARA ||
                    DeviceConfiguration.DEVICE_ID  == Device.LEBARA_COSHIP || DeviceConfiguration.DEVICE_ID  == Device.LYCATV){
                for (int i =0; i< menuList.size(); i++){
                    Menu menu = menuList.get(i);
                    if (menu.getCode().equalsIgnoreCase(ScreenType.SUGGESTED_LIVE.getValue())){
                        menuList.remove(i);
                        menuList.add(0, menu);
                        break;
                    }
                }
            }
        }
        return menuList;
    }


    /**
     * Maps a menu code, ignoring case, to the screen type that requestContent dispatches on; an
     * unknown code falls back to suggested live.
     */
    private void setScreenType(String screenCode){


        if (screenCode.equalsIgnoreCase("suggestedlive")) {
            mScreenType = ScreenType.SUGGESTED_LIVE;
        }
        else if (screenCode.equalsIgnoreCase("catchup")) {
            mScreenType = ScreenType.SUGGESTED_CATCHUP;
        }else if (screenCode.equalsIgnoreCase("shows")) {
            mScreenType = ScreenType.CATCHUPSHOWS_VIEWALL;
        }else if (screenCode.equalsIgnoreCase("oneoffs")) {
            mScreenType = ScreenType.CATCHUPONEOFFS_VIEWALL;
        }else if (screenCode.equalsIgnoreCase("movies")) {
            mScreenType = ScreenType.CATCHUPMOVIES_VIEWALL;
        }
        else {
            mScreenType = ScreenType.SUGGESTED_LIVE;
        }
    }

    /**
     * For the view-all types no request is made; the entry still counts as answered, so rowCount
     * can reach recommendedRowsCount.
     */
    private void requestContent(int row_id){
        YuppLog.e(TAG, "#requestContent#row_id :: "+row_id + " #mScreenType :: "+ mScreenType.getValue());
        switch (mScreenType){
            case SUGGESTED_LIVE:
                mContentType = ContentType.CHANNEL;
                // On the three listed device IDs, the live row comes from the my-channels section,
                // which also enables channel zapping; other devices get suggested channels for the
                // program.
                if (DeviceConfiguration.DEVICE_ID  == Device.LEBARA ||
                        DeviceConfiguration.DEVICE_ID  == Device.LEBARA_COSHIP || DeviceConfiguration.DEVICE_ID  == Device.LYCATV){
                    getMyChannels(row_id);
                }else {
                    getSuggestedChannels(row_id);
                }
                break;

            case  SUGGESTED_MOVIES:
                mContentType = ContentType.MOVIE;
                getMovieRecommendations(row_id, mCode);
                break;
            case SUGGESTED_CATCHUP:
                getChannelDetails(row_id, mCode);
                break;
            case SUGGESTED_TVSHOWS:
                mContentType = ContentType.TVSHOW_EPISODE;
                getTVShowsSuggested(row_id);
                break;
            case CATCHUPSHOWS_VIEWALL:
            case CATCHUPONEOFFS_VIEWALL:
            case CATCHUPMOVIES_VIEWALL:
                rowCount++;
                loadRows();
                break;
        }
    }

    /**
     * Passes "favourites" when the current content section code appears in the configured
     * favourites sections. Success, empty data and failure all increment rowCount and call
     * loadRows, so the expected count is reached either way; only non-empty data adds a row.
     */
    private void getMovieRecommendations(int row_id,String code){
        YuppLog.e(TAG, "ContentSction" + NavigationUtils.getContentSectionCode());
        String userFavouritesSections = YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getUserFavouritesSections();
        String contentSection = userFavouritesSections.contains(NavigationUtils.getContentSectionCode()) ? "favourites" : "";
        YuppTVSDK.getInstance().getMediaManager().getMovieRecommendations(code,contentSection, new MediaCatalogManager.MediaCatalogCallback<MoviesResponse>() {
            @Override
            public void onSuccess(MoviesResponse moviesResponse) {
                List<Movie> data = moviesResponse.getMovies();
                if (data != null && data.size() > 0) {
                    mYuppHeaderItem = new YuppHeaderItem(HEADER_ID++, "Recommended Movies", code, mContentType.getValue());
                    YuppListRow row = new YuppListRow(mYuppHeaderItem, data);
                    recommendedYuppListRows.put(row_id, row);
                    rowCount++;
                    loadRows();
                } else {
                    rowCount++;
                    loadRows();
                }
            }
            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                rowCount++;
                loadRows();
            }
        });
    }

    private void getTVShowsSuggested(int row_id){

        // mCode holds the episode id here and is parsed as an int; up to 20 episodes are
        // requested.
        YuppTVSDK.getInstance().getMediaManager().getTVShowsAutoPlayEpisodes(Integer.parseInt(mCode),20, new MediaCatalogManager.MediaCatalogCallback<List<TVShowEpisodes>>() {
            @Override
            public void onSuccess(List<TVShowEpisodes> result) {
                YuppLog.d("TVshowepisodes List :", "+++++++++++" + result.size());
                List<TVShowEpisodes> list = result;
                List<Object> list1 = new ArrayList<Object>(list);

                if (list1.size() > 0) {
                    mYuppHeaderItem = new YuppHeaderItem(HEADER_ID++, "Recommended Episodes", mCode, mContentType.getValue());
                    YuppListRow row = new YuppListRow(mYuppHeaderItem, list1);
                    recommendedYuppListRows.put(row_id, row);
                    rowCount++;
                    loadRows();
                } else {
                    rowCount++;
                    loadRows();
                }
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                YuppLog.e("error  :", "+++++++++++" + error.toString());
                rowCount++;
                loadRows();
            }
        });
    }

    /**
     * Null-guarded form of the favourites check: returns "favourites" only when the configuration
     * exists, its favourites sections are not empty, and they contain the current section code;
     * otherwise it returns an empty string.
     */
    private String getSuggestionString(){
        if (YuppTVSDK.getInstance() != null && YuppTVSDK.getInstance().getPreferenceManager() != null && YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData() != null && !YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getUserFavouritesSections().isEmpty()) {
            String userFavouritesSections = YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getUserFavouritesSections();
            if (NavigationUtils.getContentSectionCode() != null && userFavouritesSections.contains(NavigationUtils.getContentSectionCode())) {
                return "favourites";
            }
        }
        return "";
    }

    private void getSuggestedChannels(int row_id){
        String isFav = getSuggestionString();
        // Copied to a final local because the menu loop in addRecommendationRows changes
        // menuPosition before the callbacks run; each callback must read the title of the menu it
        // was started for.
        final int position = menuPosition;

        yuppTVSDK.getMediaManager().getSuggestedChannels(Integer.parseInt(mProgramId),20,isFav, new MediaCatalogManager.MediaCatalogCallback<CatchupResponse>() {
            @Override
            public void onSuccess(CatchupResponse result) {
                List<Object> list = result.getData();
                if (list != null && list.size() > 0) {
                    mychannelstring=getMenus().get(position).getTitle();
                    YuppLog.e(TAG, "Player Utils :: Suggetsted channels "+getMenus().get(position).getTitle());
                    mYuppHeaderItem = new YuppHeaderItem(HEADER_ID++, getMenus().get(position).getTitle(), getMenus().get(position).getCode(), mContentType.getValue());
                    YuppListRow row = new YuppListRow(mYuppHeaderItem, result.getData());
                    recommendedYuppListRows.put(row_id, row);
                    rowCount++;
                    loadRows();
                } else {
                    rowCount++;
                    loadRows();
                }
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                rowCount++;
                loadRows();
            }
        });
    }

    /**
     * Requests up to 400 items of the my-channels section and uses only the first section
     * returned. Both callbacks return early once the fragment is detached, in which case rowCount
     * is not advanced.
     */
    private void getMyChannels(int row_id) {
        yuppTVSDK.getMediaManager()
                .getSectionsData("my-channels", "latest", 400, -1
                        , new MediaCatalogManager.MediaCatalogCallback<List<SectionData>>() {
                    @Override
                    public void onSuccess(List<SectionData> result) {
                        if(!isAdded()){
                            return;
                        }
                        YuppLog.e(TAG, "#getMyChannels");
                        SectionData data = result.get(0);
                        if (data.getData() != null && data.getData().size() > 0) {
                            mychannelstring=data.getName();
                            mYuppHeaderItem = new YuppHeaderItem(HEADER_ID++, data.getName(), data.getCode(), data.getDataType());
                            YuppListRow row = new YuppListRow(mYuppHeaderItem, data.getData());
                            recommendedYuppListRows.put(row_id, row);
                            rowCount++;
                            loadRows();
                            // Finds the playing channel's id from the EPG, program EPG or Channel
                            // info item, then looks up its position so zapping starts from it; the
                            // scan stops at the first entry that is not a Channel.
                            int channelId = -1;
                            if (infoItem instanceof EPG){
                                EPG epg = (EPG) infoItem;
                                channelId = epg.getChannelId();
                            }else if (infoItem instanceof ProgramEPG){
                                ProgramEPG epg = (ProgramEPG) infoItem;
                                channelId = epg.getChannelId();
                            }else if (infoItem instanceof Channel){
                                Channel channel = (Channel) infoItem;
                                channelId = channel.getChannelId();
                            }
                            channelList = data.getData();
                            for (int index = 0;index<channelList.size();index++){
                              Object object = channelList.get(index);
                              if (object instanceof  Channel){
                                  if (channelId == ((Channel)object).getChannelId()){
                                      focusedPlayingChannelIndex = index;
                                      currentPlayingChannelIndex = index;
                                      break;
                                  }
                              }else {
                                  break;
                              }
                            }
                        } else {
                            rowCount++;
                            loadRows();
                        }
                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        if(!isAdded()){
                            return;
                        }
                        rowCount++;
                        loadRows();
                    }
                });

    }

    /**
     * Called after a seek: at the live edge (position equal to duration) the button offers
     * start-over, anywhere else it offers go-live.
     */
    public void updateGoLiveButtonOnSeek() {
        if (player != null && (player.getCurrentPosition() == player.getDuration())) {
            startOver = true;
        } else {
            startOver = false;
        }
        playItemDescriptionPresenter.startOverButtonVisibility(startOver);
    }

    public void updateSettingsBtn(boolean show){
        playItemDescriptionPresenter.showPlayerSettingsButton(show);
    }

    /**
     * Called after the button is pressed: pressing start-over moves away from the edge, so
     * startOver becomes false and the button offers go-live; pressing go-live, or being at the
     * edge, sets it back to true.
     */
    private void updateGoLiveButton() {
        if (player != null && ((player.getCurrentPosition() == player.getDuration())  || !startOver)) {
                startOver = true;
            } else {
                startOver = false;
            }
            playItemDescriptionPresenter.startOverButtonVisibility(startOver);

            requestFocusSeekBar();

    }

    private void getChannelDetails(int row_id,String code) {
        // A day code of -1 is treated as 0 before the EPG request for that day.
        dayCode = (player.getDayCode()==-1)? player.getDayCode()+1 : player.getDayCode();
        yuppTVSDK.getMediaManager().getChannelEPG(code, dayCode, 1, new MediaCatalogManager.MediaCatalogCallback<List<ChannelEPGResponse>>() {
            @Override
            public void onSuccess(List<ChannelEPGResponse> data) {
                if (data.size() > 0) {
                    ChannelEPGResponse epgData = data.get(0);
                    epgstring=epgData.getTitle();
                    mYuppHeaderItem = new YuppHeaderItem(HEADER_ID++, epgData.getTitle(), epgData.getTitle(), ContentType.EPG.getValue());

                    int channelEPGPosition = 0;
                    List<ProgramEPG> epgList = epgData.getEpgs();

                    if (epgList != null && epgList.size() > 0) {
                        int programId = epgData.getChannel().getProgramId();
                        // The row starts selected at the program matching the channel's current
                        // program id, and dayCode 0 is passed as the flag for today's schedule.
                        channelEPGPosition = Utils.getEPGIndex(epgList, programId, (dayCode == 0));
                        YuppListRow row = new YuppListRow(mYuppHeaderItem, Utils.getUpdatedEPGList(epgList,epgData.getChannel()));
                        row.setSelectedIndex(channelEPGPosition);
                        recommendedYuppListRows.put(row_id, row);
                        rowCount++;
                        loadRows();

                    }

                }
                // Covers empty responses and empty EPG lists: if no row was stored under this
                // index, the response is still counted once so loading can finish.
                if (!recommendedYuppListRows.containsKey(row_id)) {
                    rowCount++;
                    loadRows();
                }
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                rowCount++;
                loadRows();
                YuppLog.d("failure", "++++++" + error.toString());
            }
        });
    }

    /**
     * Receives the player's track state for the settings dialog; PlayerSettingsInfo and
     * CustomTrackSelectionDialog read these fields and do nothing useful until this has been
     * called.
     */
    public void updateSettingBtnData(ExoPlayerFragmentNew exoPlayerFragmentNew,MappingTrackSelector.MappedTrackInfo mappedTrackInfo ,int bitratekbps,String subtittleLanguage,String audioTrackLanguage,ArrayList<String> audiotrackList,DefaultTrackSelector trackSelector){
        this.exoPlayerFragmentNew = exoPlayerFragmentNew;
        this.mappedTrackInfo = mappedTrackInfo;
        this.bitratekbps=bitratekbps;
        this.subtittleLanguage=subtittleLanguage;
        this.audioTrackLanguage=audioTrackLanguage;
        this.audiotrackList = audiotrackList;
        this.trackSelector = trackSelector;
    }

    public interface OnPlayPauseClickedListener {
        void onFragmentPlayPause(int position, Boolean playPause);
    }

    /**
     * Spreads the updates so the seek bar moves about one pixel each time. For example, 120000 ms
     * over a 1920-pixel view gives 62 ms, while 10000 ms gives 5, which is raised to 8.
     */
    private int getUpdatePeriod() {
        if (getView() == null || mPlaybackControlsRow.getTotalTime() <= 0
                || mPlaybackControlsRow.getTotalTime() >= 300000) {
            return DEFAULT_UPDATE_PERIOD;
        }
        if (getView().getWidth() < 1) {
            return DEFAULT_UPDATE_PERIOD;
        }
        return Math.max(UPDATE_PERIOD, mPlaybackControlsRow.getTotalTime() / getView().getWidth());
    }

    /**
     * Refreshes the total time and live state, cancels any running poll, then posts a new
     * runnable. It requires setData to have created mPlaybackControlsRow, because the runnable
     * dereferences it on every tick.
     */
    public void startProgressAutomation() {
        YuppLog.e(TAG, "#startProgressAutomation#PlayerUtils.getPlayerType(infoItem) :: "+PlayerUtils.getPlayerType(infoItem));
        if (mPlaybackControlsRow != null && player != null) {
            mPlaybackControlsRow.setTotalTime(getDuration());
            mPlaybackControlsRow.setIsLive((mPlayerType == PlayerUtils.LIVETV_PLAYER));
            mPlaybackControlsRow.isLiveContent();
            mPlaybackControlsRow.updateTotalTime();
        }
        stopProgressAutomation();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                 final int updatePeriod = getUpdatePeriod();
                final int currentTime = player == null? 0 : (int) player.getCurrentPosition();
                final int totalTime = player == null? 0 : (int) player.getDuration();


                // The total time only grows, which follows a live window whose duration keeps
                // increasing.
                if (mPlaybackControlsRow.getTotalTime() < totalTime) {
                    mPlaybackControlsRow.setTotalTime(totalTime);
                    mPlaybackControlsRow.updateTotalTime();
                }

                // Positions are not written while fast-forward or rewind is held, so the seek
                // preview is not overwritten; analytics receive -1 in place of a non-positive
                // position or duration.
                if (player != null && !player.isForwardPressed() && !player.isRewindPressed()) {
                    mPlaybackControlsRow.setCurrentTime(currentTime);
                    mPlaybackControlsRow.setBufferedProgress(player == null
                            ? currentTime + SIMULATED_BUFFERED_TIME : (int) player.getBufferedPosition());
                    USAnalytics.getInstance(mActivity).setPlayerPosition(player.getCurrentPosition()>0 ? player.getCurrentPosition() : -1);
                    USAnalytics.getInstance(mActivity).setTotalDuration(player.getDuration()>0 ? player.getDuration() : -1);
                }
                mHandler.removeCallbacks(mRunnable);
                // The runnable keeps rescheduling itself while the duration is unknown, or until
                // the position reaches the duration.
                if(totalTime <=0 || totalTime > currentTime)
                mHandler.postDelayed(this, updatePeriod);
            }
        };
        // mHandler exists only after onCreate, so an earlier call schedules nothing.
        if (mHandler != null) {
            mHandler.postDelayed(mRunnable, getUpdatePeriod());
        }
    }

    public void stopProgressAutomation() {
        YuppLog.d(TAG,"#stopProgressAutomation");
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Fully detaches from playback: polling stops, the player reference is cleared, and the
     * recommendation rows are removed so the next setPlayer rebuilds them.
     */
    public void stopProgress(){
        stopProgressAutomation();
        player = null;
        isRecommendationRowLoaded = false;
        clearRecommendationRows();
    }

    @Override
    public void onStop() {
        YuppLog.d(TAG, "#onStop");
        stopProgressAutomation();
        super.onStop();
    }

    /**
     * Seek target is duration minus the time elapsed since the program started. For example, a
     * 3600000 ms window whose program began 600000 ms ago gives a seek to 3000000.
     */
    private void startProgramFromStart() {
        if (startOverPosition >= 0) {
            player.seekTo(player.getDuration() - (System.currentTimeMillis() - startOverPosition));
        }
    }

    public void setProgramStartTime(long programStartTime) {
        YuppLog.e(TAG, "programStartTime="+ programStartTime);
        startOverPosition  = programStartTime;
        YuppLog.e(TAG, "startOverPosition=" + startOverPosition);
    }

    public boolean isSeekBarFocusable() {
        return playbackControlsRowPresenter.getSeekBarFocusState();
    }

  /**
   * Synchronized; builds nothing until all responses are in, then walks the indices in order, so
   * rows appear in request order. Missing indices are skipped, and only the listed content types
   * become rows.
   */
  private synchronized void loadRows(){
        YuppLog.e(TAG, "#loadRows");
        if (rowCount ==  recommendedRowsCount) {
            for (int j = 0; j < recommendedRowsCount; j++) {
              try{
                YuppListRow row = recommendedYuppListRows.get(j);
                if (row != null && row.getData() != null) {
                    HeaderItem headerItem = new HeaderItem(row.getHeaderItem().getName());

                    switch (ContentType.getContentType(row.getHeaderItem().getType())) {
                        case MULTI_STREAM:
                        case MOVIE:
                        case EPG:
                        case TVSHOW:
                        case TVSHOW_EPISODE:
                            ListRow listRow = new ListRow(row.getHeaderItem().getId(), headerItem, new RowAdapterFactory(mActivity).getRowAdapter(row).createListRowAdapter(false));
                            recommendedRows.add(listRow);
                            mRowsAdapter.add(listRow);
                            isRecommendationRowLoaded = true;
                            break;
                        case CHANNEL:
                            // Records the row's request index as the channel row position;
                            // getChannelRowPosition checks this cache against the adapter before
                            // using it.
                            myChannelRowPosition =j;
                            YuppLog.e(TAG, "#loadRows#ChannelRowAdded");
                            ListRow channelRow = new ListRow(row.getHeaderItem().getId(), headerItem, new RowAdapterFactory(mActivity).getRowAdapter(row).createListRowAdapter(false));
                            recommendedRows.add(channelRow);
                            mRowsAdapter.add(channelRow);
                            isRecommendationRowLoaded = true;
                            break;
                        }
                    }
               }catch (Exception e){
                  // A failure while building one row is logged, and the loop goes on with the
                  // remaining rows.
                  e.printStackTrace();
               }
            }
        }
  }

    /**
     * Reads the time from the controls row rather than the player, so it reflects the last polled
     * value, or 0 before the row exists.
     */
    public int getCurrentTime() {
        return mPlaybackControlsRow != null ? mPlaybackControlsRow.getCurrentTime() : 0;
    }

    public void requestFocusSeekBar(){
        if (playbackControlsRowPresenter != null){
            playbackControlsRowPresenter.requestFocusSeekBar();
        }
    }

}
