/*
 * Acts as a TV input service that plays programs and advertisements through DemoPlayer and draws
 * captions in an overlay SubtitleLayout. Each session builds a new player for every program it
 * plays and releases it on tune, release or content blocking. Player state callbacks are turned
 * into track lists, track selections and video availability reports for the TV framework. When a
 * channel has no current program, the session initialises the SDK, asks for an immediate EPG sync
 * and tunes to the channel again after a short delay. Recording sessions accept every callback
 * without acting on it.
 */
package com.evberen.tvapp.livetv;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Point;
import android.media.tv.TvContentRating;
import android.media.tv.TvInputManager;
import android.media.tv.TvInputService;
import android.media.tv.TvTrackInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.media.tv.companionlibrary.BaseTvInputService;
import com.google.android.media.tv.companionlibrary.EpgSyncJobService;
import com.google.android.media.tv.companionlibrary.TvPlayer;
import com.google.android.media.tv.companionlibrary.model.Advertisement;
import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.InternalProviderData;
import com.google.android.media.tv.companionlibrary.model.Program;
import com.google.android.media.tv.companionlibrary.model.RecordedProgram;
import com.google.android.media.tv.companionlibrary.utils.YuppLog;
import com.evberen.firetv.R;
import com.evberen.player.DemoPlayer;
import com.evberen.player.RendererBuilderFactory;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.yupptvsdk.YuppTVSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Companion input service which renders the exoplayer and subtitles.
 */
public class RichTvInputService extends BaseTvInputService {
    private static final String TAG = "RichTvInputService";
    private static final boolean DEBUG = true;

    /**
     * Delay before the channel is tuned again after an EPG sync request. 2 * 1000 gives 2000 ms.
     */
    private static final long EPG_SYNC_DELAYED_PERIOD_MS = 1000 * 2; // 2 seconds

    /**
     * Set in onCreate before any session exists. Sessions read it in their constructor and when
     * building the overlay, so it must be set first.
     */
    private CaptioningManager mCaptioningManager;

    /**
     * Map the exoplayer track type and index into a unique track ID.
     */
    private static String getTrackId(int trackType, int trackIndex) {
        // Joins the pieces with a dash. For example, type 1 and index 3 give "1-3".
        return trackType + "-" + trackIndex;
    }

    /**
     * Parse the exoplayer track ID.
     * @return the track index.
     */
    private static int getIndexFromTrackId(String trackId) {
        // Reverses getTrackId by taking the part after the first dash. For example, "1-3" gives 3.
        // A string without a dash or with a non-numeric index throws.
        String[] items =  trackId.split("-");
        return Integer.parseInt(items[1]);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mCaptioningManager = (CaptioningManager) getSystemService(CAPTIONING_SERVICE);

    }

    @Override
    public final Session onCreateSession(String inputId) {
        RichTvInputSessionImpl session = new RichTvInputSessionImpl(this, inputId);
        // Enabling the overlay makes the framework call onCreateOverlayView, which is where the
        // subtitle view is created.
        session.setOverlayViewEnabled(true);
        return super.sessionCreated(session);
    }


    @Override
    public TvInputService.RecordingSession onCreateRecordingSession(String inputId) {
        return new RichRecordingSession(this, inputId);

    }

    private class RichRecordingSession extends RecordingSession {
        private static final String TAG = "RecordingSession";
        private String mInputId;
        public RichRecordingSession(Context context, String inputId) {
            super(context, inputId);
            mInputId = inputId;
        }

        @Override
        public void onTune(Uri channelUri) {}

        @Override
        public void onStartRecording(Uri programUri) {
        }

        @Override
        public void onStopRecording(Program recordedProgram) {
        }

        @Override
        public void onStopRecordingChannel(Channel channel) {

        }

        @Override
        public void onRelease() {
        }
    }

    class RichTvInputSessionImpl extends Session implements DemoPlayer.Listener, DemoPlayer.CaptionListener {
        private static final String UNKNOWN_LANGUAGE = "und";
        private static final float CAPTION_LINE_HEIGHT_RATIO = 0.0533f;
        private static final int TEXT_UNIT_PIXELS = 0;

        /**
         * Null whenever no program is playing. Every use checks for null or runs after
         * createPlayer.
         */
        private DemoPlayer mPlayer;
        private boolean mCaptionEnabled;
        private SubtitleLayout mSubtitleView;
        /**
         * Remembers the last subtitle track the user chose, so turning captions back on selects it
         * again. It starts at 0.
         */
        private int mSelectedSubtitleTrackIndex;
        private Context mContext;
        private String mInputId;
        /**
         * Set in onRelease and read by the delayed re-tune in requestEpgSync, so a closed session
         * is never tuned again.
         */
        private boolean mReleased;

        RichTvInputSessionImpl(Context context, String inputId) {
            super(context, inputId);
            // Starts from the system caption setting. onSetCaptionEnabled later overwrites it.
            mCaptionEnabled = mCaptioningManager.isEnabled();
            mContext = context;
            mInputId = inputId;
        }

        @Override
        public View onCreateOverlayView() {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mSubtitleView = (SubtitleLayout) inflater.inflate(R.layout.subtitleview, null);

            // Configure the subtitle view
            float fontSize = getCaptionFontSize();
            CaptionStyleCompat captionStyle = CaptionStyleCompat.createFromCaptionStyle(
                    mCaptioningManager.getUserStyle());
            // The base size from getCaptionFontSize is scaled by the user's caption font scale.
            // For example, 57.564 px at scale 1.5 gives about 86.3 px.
            float captionTextSize = fontSize * mCaptioningManager.getFontScale();
            mSubtitleView.setStyle(captionStyle);
            // TEXT_UNIT_PIXELS is 0, which is TypedValue.COMPLEX_UNIT_PX, so the size above is
            // applied in pixels.
            mSubtitleView.setFixedTextSize(TEXT_UNIT_PIXELS, captionTextSize);
            mSubtitleView.setVisibility(View.VISIBLE);

            return mSubtitleView;
        }

        /**
         * Builds the framework track list over audio, video and subtitle tracks in that order,
         * using the same "type-index" ids that onSelectTrack later parses. It needs a non-null
         * mPlayer, which onStateChanged checks before calling it.
         */
        private List<TvTrackInfo> getAllTracks() {
            List<TvTrackInfo> tracks = new ArrayList<>();
            int[] allTypes = { TvTrackInfo.TYPE_AUDIO, TvTrackInfo.TYPE_VIDEO, TvTrackInfo.TYPE_SUBTITLE };
            for (int type : allTypes) {
                int count = mPlayer.getTrackCount(type);
                for (int index = 0; index < count; ++index) {
                    MediaFormat trackFormat = mPlayer.getTrackFormat(type, index);
                    String trackId = getTrackId(type, index);
                    TvTrackInfo.Builder builder = new TvTrackInfo.Builder(type, trackId);
                    if (type == TvTrackInfo.TYPE_VIDEO) {
                        // Maximum dimensions win over current ones. Any dimension equal to
                        // NO_VALUE is left unset.
                        if (trackFormat.maxWidth != MediaFormat.NO_VALUE) {
                            builder.setVideoWidth(trackFormat.maxWidth);
                        } else if (trackFormat.width != MediaFormat.NO_VALUE) {
                            builder.setVideoWidth(trackFormat.width);
                        }
                        if (trackFormat.maxHeight != MediaFormat.NO_VALUE) {
                            builder.setVideoHeight(trackFormat.maxHeight);
                        } else if (trackFormat.height != MediaFormat.NO_VALUE) {
                            builder.setVideoHeight(trackFormat.height);
                        }
                    } else if (type == TvTrackInfo.TYPE_AUDIO) {
                        builder.setAudioChannelCount(trackFormat.channelCount);
                        builder.setAudioSampleRate(trackFormat.sampleRate);
                        // Undetermined ("und") and null languages are left off the track info.
                        if (trackFormat.language != null && !UNKNOWN_LANGUAGE.equals(trackFormat.language)) {
                            builder.setLanguage(trackFormat.language);
                        }
                    } else if (type == TvTrackInfo.TYPE_SUBTITLE) {
                        if (trackFormat.language != null && !UNKNOWN_LANGUAGE.equals(trackFormat.language)) {
                            builder.setLanguage(trackFormat.language);
                        }
                    }
                    tracks.add(builder.build());
                }
            }
            return tracks;
        }



        @Override
        public boolean onPlayProgram(Program program, long startPosition) {

            if (program == null) {

                // With nothing to play, the session asks for fresh EPG data and schedules a
                // re-tune instead of starting a player.
                requestEpgSync(getCurrentChannelUri());

                // Channel doesn't have any program now.
                this.notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING);

                return false;
            }
            YuppLog.e("RichTvInputService","program #####  "+program.toString());
            // Program's internal provider data supplies both the renderer type and the stream URL
            // for the new player.
            createPlayer(program.getInternalProviderData().getVideoType(),
                    Uri.parse(program.getInternalProviderData().getVideoUrl()));
            YuppLog.e("RichTvInputService","VideoUrl #####  "+program.getInternalProviderData().getVideoUrl());
            YuppLog.e("RichTvInputService","startPosMs #####  "+startPosition);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Time-shift status is reported only on API 23 and later.
                notifyTimeShiftStatusChanged(TvInputManager.TIME_SHIFT_STATUS_AVAILABLE);
            }

            // Playback start leads to onStateChanged reaching STATE_READY, which is where tracks
            // are reported and the video is marked available.
            mPlayer.setPlayWhenReady(true);
            return true;
        }

        @Override
        public boolean onPlayRecordedProgram(RecordedProgram recordedProgram) {
            return false;
        }

        @Override
        public TvPlayer getTvPlayer() {
            return mPlayer;
        }

        @Override
        public boolean onTune(Uri channelUri) {
            com.evberen.tvapp.util.YuppLog.d(TAG, "Tune to " + channelUri.toString());

            // Stop sending video content while tuning.
            this.notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING);

            // Releasing here stops the old stream before the base class tunes to the new channel.
            releasePlayer();
            return super.onTune(channelUri);
        }

        @Override
        public void onPlayAdvertisement(Advertisement advertisement) {
            createPlayer(3, Uri.parse(advertisement.getRequestUrl()));
        }

        private void createPlayer(int videoType, Uri channelUri) {
            // Any previous player is released first, so a session never holds two players at once.
            releasePlayer();

            mPlayer = new DemoPlayer(RendererBuilderFactory.createRendererBuilder(this.mContext,
                    videoType, channelUri));
            // Listeners are attached before prepare so the first state changes and cues are
            // delivered.
            mPlayer.addListener(this);
            mPlayer.setCaptionListener(this);
            mPlayer.prepare();
        }

        @Override
        public void onSetCaptionEnabled(boolean enabled) {
            // Stored even when no player exists, so a later onSelectTrack respects the setting.
            mCaptionEnabled = enabled;
            if (mPlayer == null) {
                return;
            }
            if (enabled) {
                mPlayer.setSelectedTrack(TvTrackInfo.TYPE_SUBTITLE, mSelectedSubtitleTrackIndex);
            } else {
                // Index -1 deselects the subtitle track. mSelectedSubtitleTrackIndex is kept so
                // captions can be restored later.
                mPlayer.setSelectedTrack(TvTrackInfo.TYPE_SUBTITLE, -1);
            }
        }

        @Override
        public boolean onSelectTrack(int type, String trackId) {
            if (trackId == null) {
                // A null id is accepted as handled without changing any track.
                return true;
            }
            int trackIndex = getIndexFromTrackId(trackId);
            if (mPlayer == null) {
                return false;
            }
            if (type == TvTrackInfo.TYPE_SUBTITLE) {
                // Subtitle selection is refused while captions are off, and the stored index stays
                // unchanged.
                if (!mCaptionEnabled) {
                    // Subtitle is disabled.
                    return false;
                }
                mSelectedSubtitleTrackIndex = trackIndex;
            }
            mPlayer.setSelectedTrack(type, trackIndex);
            notifyTrackSelected(type, trackId);
            return true;
        }

        private void releasePlayer() {
            if (mPlayer != null) {
                // Removing the listener first stops callbacks from a player being torn down.
                // Setting the field to null afterwards lets the callbacks' null checks ignore late
                // events, and makes repeated calls harmless.
                mPlayer.removeListener(this);
                mPlayer.setSurface(null);
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
        }

        @Override
        public void onRelease() {
            super.onRelease();
            // Set before the player is released so a pending re-tune from requestEpgSync sees it.
            mReleased = true;
            releasePlayer();
        }

        @Override
        public void onBlockContent(TvContentRating unblockedRating) {
            super.onBlockContent(unblockedRating);
            releasePlayer();
        }

        private float getCaptionFontSize() {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            Point displaySize = new Point();
            display.getSize(displaySize);
            // Sizes captions from the shorter display side, with the dimension resource as a
            // floor. For example, a 1920x1080 display gives 0.0533 * 1080 = 57.564 px unless the
            // minimum is larger.
            return Math.max(getResources().getDimension(R.dimen.subtitle_minimum_font_size),
                    CAPTION_LINE_HEIGHT_RATIO * Math.min(displaySize.x, displaySize.y));
        }

        // DemoPlayer.Listener
        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            if (mPlayer == null) {
                // The player may already have been released.
                return;
            }
            // Once the player is ready and playing, the session publishes the full track list and
            // the selected audio, video and subtitle tracks, then marks the video available.
            if (playWhenReady && playbackState == ExoPlayer.STATE_READY) {
                notifyTracksChanged(getAllTracks());
                String selectedTrack = getTrackId(TvTrackInfo.TYPE_AUDIO,
                        mPlayer.getSelectedTrack(TvTrackInfo.TYPE_AUDIO));
                notifyTrackSelected(TvTrackInfo.TYPE_AUDIO, selectedTrack);
                selectedTrack = getTrackId(TvTrackInfo.TYPE_VIDEO,
                        mPlayer.getSelectedTrack(TvTrackInfo.TYPE_VIDEO));
                notifyTrackSelected(TvTrackInfo.TYPE_VIDEO, selectedTrack);
                int subtitleIndex = mPlayer.getSelectedTrack(TvTrackInfo.TYPE_SUBTITLE);
                // A negative subtitle index means no subtitle track, which is reported as a null
                // selection.
                selectedTrack = subtitleIndex < 0 ? null
                        : getTrackId(TvTrackInfo.TYPE_SUBTITLE, subtitleIndex);
                notifyTrackSelected(TvTrackInfo.TYPE_SUBTITLE, selectedTrack);
                notifyVideoAvailable();
            }else if(Build.VERSION.SDK_INT>=23){
                // Buffering is reported only at normal speed, meaning within 0.1 of 1.0. For
                // example, 1.05 counts as normal, while 2.0 during time-shift does not and
                // produces no report.
                if((Math.abs(mPlayer.getPlaybackSpeed()-1.0f)<0.1)&&playWhenReady&&playbackState==ExoPlayer.STATE_BUFFERING){
                    notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_BUFFERING);
                }
            }
        }

        @Override
        public void onError(Exception e) {
            YuppLog.e(TAG,e.getMessage());
            // Any player error is reported as video unavailable for an unknown reason. The player
            // itself is not released here.
            notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                        float pixelWidthHeightRatio) {
        }

        @Override
        public void onCues(List<Cue> cues) {
            // Cues that arrive before the overlay view exists are dropped.
            if (cues != null && mSubtitleView != null) {
                mSubtitleView.setCues(cues);
            }
        }

        /**
         * SDK initialisation runs first, and only a successful init requests the immediate EPG
         * sync for this session's input id. The delayed re-tune below is posted whatever the init
         * outcome.
         */
        public void requestEpgSync(final Uri channelUri) {

            YuppTVSDK.init(mContext, DeviceConfiguration.DEVICE_ID, Constants.APISERVER, new YuppTVSDK.YuppTVSDKCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    EpgSyncJobService.requestImmediateSync(RichTvInputService.this, mInputId,
                            new ComponentName(RichTvInputService.this, SampleJobService.class));
                }

                @Override
                public void onFailure(com.evberen.yupptvsdk.model.Error error) {

                }
            });

            // Tune to the given channel after a short delay.
            Handler handler = new Handler(Looper.getMainLooper());
            // After 2000 ms the main looper calls onTune for the same channel, unless the session
            // was released in the meantime.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mReleased) {
                        onTune(channelUri);
                    }
                }
            }, EPG_SYNC_DELAYED_PERIOD_MS);
        }
    }

}
