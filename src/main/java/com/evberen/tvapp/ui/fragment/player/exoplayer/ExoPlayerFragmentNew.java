/*
 * Plays one catalogue item at a time in a TV fragment built on ExoPlayer. startPlayer first waits
 * on an external ads manager when one applies, then callStartPlayerAfterJioAdCompletedOrFailed
 * resets per-start state and posts playerInitRunnable. That runnable either plays a partner promo
 * stream in a second player or calls initializePlayer, which builds a SimpleExoPlayer with an IMA
 * ads loader, optional DRM and VTT subtitles. The two player callbacks handle the ended, ready and
 * buffering states. On end they advance a stream list, fetch the next EPG program, open an up-next
 * screen or exit; on ready they show the overlay and push bitrate and audio language to analytics.
 * The lifecycle methods release the player on pause or stop and rebuild it on start or resume,
 * keeping seekPosition and mPlayerBundle so playback continues, while key handlers build up seek
 * targets and commit them after a delay.
 */
package com.evberen.tvapp.ui.fragment.player.exoplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evberen.analytics.plugin.impl.StateMachine;
import com.evberen.firetv.R;
import com.evberen.playerinterface.YuppExoAnalyticsInterface;
import com.evberen.tvapp.YuppApplication;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.PlayerActivity;
import com.evberen.tvapp.ui.fragment.player.UpNextPlayItemFragment;
import com.evberen.tvapp.ui.fragment.player.audiofocus.AudioEventManager;
import com.evberen.tvapp.ui.fragment.player.audiofocus.AudioEventManagerCallbackListener;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.ui.interfaces.FragmentHost;
import com.evberen.tvapp.ui.interfaces.PlayerInterface;
import com.evberen.tvapp.util.AdPosition;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.JioAdsManager;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PlayerUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.USAnalytics;
import com.evberen.tvapp.util.Utils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.model.AppConfig;
import com.evberen.yupptvsdk.model.ContinueWatching;
import com.evberen.yupptvsdk.model.EPG;
import com.evberen.yupptvsdk.model.Movie;
import com.evberen.yupptvsdk.model.MovieDetail;
import com.evberen.yupptvsdk.model.StreamResponse;
import com.evberen.yupptvsdk.model.TVShowEpisodes;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;
import com.evberen.yupptvsdk.model.payment.StatusResponse;
import com.evberen.yupptvsdk.model.search.SearchItem;
import com.evberen.yupptvsdk.model.stream.ChannelStreamResponse;
import com.evberen.yupptvsdk.model.stream.PremierStreamResponse;
import com.evberen.yupptvsdk.model.stream.Stream;
import com.evberen.yupptvsdk.model.stream.SubtittleInfo;
import com.evberen.yupptvsdk.model.user.User;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Playback fragment built on ExoPlayer. It receives player events, control visibility changes,
 * overlay play/pause clicks and Jio ad failure callbacks.
 *
 * Player fragment that reacts to ExoPlayer state changes: at the end of a stream it moves to the
 * next item, and on errors it either retries or shows the error. It also pushes bitrate,
 * audio-track and subtitle choices to the analytics objects and the overlay.
 *
 * Fragment that builds and drives the ExoPlayer instance. It listens for player events, overlay
 * play/pause clicks, controller visibility and Jio ad failures.
 *
 * Hosts ExoPlayer playback for the app, which includes DRM setup, release and resume bookkeeping,
 * error display and the stream-message dialog. It also receives player, control-visibility,
 * overlay play/pause and ad-failure callbacks.
 *
 * This fragment hosts ExoPlayer playback with an overlay fragment, preview timers that end in a
 * dialog, and optional Jio ads played before the stream.
 *
 * Player fragment that plays a stream with IMA pre-roll ads. It reports analytics sessions and
 * premier stream status, and shows the playback overlay once any ad ends.
 */
public class ExoPlayerFragmentNew extends Fragment implements Player.EventListener, PlayerControlView.VisibilityListener, PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {
    /**
     * Promo stream URL of the current partner, looked up in
     * callStartPlayerAfterJioAdCompletedOrFailed from the content partner list. When it is
     * non-empty, playerInitRunnable plays it through promoUrlPlayer before the main stream starts.
     */
    String promoUrl = null;
    /**
     * Set by initializePlayer from buildDrmSessionManager when the bundle names a DRM scheme.
     * buildMediaSource reads it for DASH and progressive sources; a start without a DRM scheme
     * does not reset it.
     */
    DrmSessionManager drmSessionManager = null;
    /**
     * Set the first time the ready handler stores the player's audio language into an empty
     * "audiotracklanguage" preference, so that store happens once. It is cleared before the
     * up-next screen opens, so the next episode may store again.
     */
    public boolean isAudioTrackLangChanged = false;
    /**
     * Recomputed on every ready callback. It becomes true when the stored preference language
     * equals, ignoring case, one of the names in audiotrackList, and it then stops the ready
     * handler from overwriting the preference.
     */
    public boolean previousSelectedAudioTrack = false;
    /**
     * Passed to USAnalytics.sendAudioTrackNames with the chosen language; this class only reads it
     * and leaves setting it to callers, since the field is public.
     */
    public boolean isAudioTrackChanged = false;
    /**
     * When true, the next ready callback sends a one-off bitrate event to USAnalytics and then
     * clears the flag, so one change gives one event.
     */
    public boolean isAudioBitrateChanged = false;

    /* BEGIN FOR HDMI AUDIO */
    private final boolean mAudioPlugRegistered = false;
    private final boolean mAudioDigitalOutputEnabled = false;
    private final String mAudioPlugOutputDevice = "stereo";
    private final boolean mListenAudioPlug = true;
    /**
     * Holds the callback registered in onResume so that onPause can unregister that same instance.
     * A new instance is created on each registration.
     */
    private AudioManagerAudioDeviceCallback mAudioManagerAudioDeviceCallback;

    /* END FOR HDMI AUDIO */

    public static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    /**
     * Bundle keys for the player setup. initializePlayer and createMediaItem read the same strings
     * as literals ("drm_scheme_uuid", "drm_license_url" and so on), so a renamed constant would no
     * longer match those lookups.
     */
    public static final String DRM_LICENSE_URL = "drm_license_url";
    public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";
    public static final String EXTENSION_EXTRA = "extension";
    public String TAG = this.getClass().getSimpleName();

    /**
     * ViewGroup field for ad overlays; no method shown assigns or reads it.
     */
    private ViewGroup adOverlayViewGroup;
    /**
     * Container the external ads manager renders into. startPlayer shows it while that ad loads,
     * and each ad outcome hides it again.
     */
    private FrameLayout adFrameLayout;
    private Handler adHandler;
    /**
     * Built anew by every initAds call. It turns IMA ad events into progress, overlay, analytics
     * and seek actions.
     */
    private AdEvent.AdEventListener imaAdEventListener;
    /**
     * Created once by initAds and reused across initializePlayer calls until releaseAdsLoader
     * nulls it. The media source factory hands this same loader to each media item that has an ad
     * tag.
     */
    private ImaAdsLoader imaAdsLoader;
    /**
     * Handler bound to the thread that created the fragment. It runs playerInitRunnable and the
     * delayed seek-end analytics in runnableSeekBar.
     */
    private final Handler mHandler = new Handler();
    private boolean mForeground = false;
    /**
     * True while a time-limited preview is active. The ended handlers then show the preview-ended
     * dialog instead of auto-playing, and hidePlayerOverlay and showPlayerOverlay toggle the
     * preview banner with it.
     */
    private boolean hasPreview = false;
    /**
     * Main stream URL of the current item. initAnalytics does nothing while it is null, and
     * releasePlayer sets it to null.
     */
    String mUrl = null, audioTrackLanguage;
    // for sub title
    String subtittleLanguage;
    /**
     * Created on first use by openUpNextPlayItemFragment and reused for later episodes.
     */
    private UpNextPlayItemFragment upNextPlayItemFragment;
    private ImageView playIcon;
    /**
     * Static, so every instance shares these flags. Each is set on the first key-down of a seek
     * burst and cleared on key-up, so the start position is read from the overlay only once per
     * press; the overlay reads them through isForwardPressed and isRewindPressed.
     */
    public static boolean isForwardPressed = false, isRewindPressed = false;
    private boolean isOTPScreen;
    private Bundle mbundle;

    /**
     * String form of an integer day index. It is passed to getAutoPlayData, to the up-next bundle
     * and to premier status calls, and getDayCode returns -1 when it does not parse.
     */
    private String dayCode;
    String artURl = "";
    /**
     * Snapshot taken by releasePlayer, stored as -1 when the player did not report a positive
     * value.
     */
    public long playerduration = 0;
    public long playercurrentposition = 0;
    /**
     * Screen label sent with every analytics event. callStartPlayerAfterJioAdCompletedOrFailed may
     * replace it with the overlay's source or with an auto-play label.
     */
    private String sourceScreen = "";
    /**
     * Partner code of the current stream response. It is matched by substring against content
     * partner codes to find a promo URL, and it is passed into the analytics content metadata.
     */
    private String partnercode = null;
    /**
     * Index into mStreamList of the stream now playing. The ended handlers add one before
     * comparing it with the list size, and stopPlayer resets it to 0.
     */
    private int streamPosition = 0;
    /**
     * Start offset in ms. It comes from the start position argument or from the content position
     * saved on pause or stop. initializePlayer seeks to it when positive, and the ad COMPLETED and
     * fetch-error handlers seek there again so content resumes at that point after a pre-roll.
     */
    private long seekPosition = 0;
    /**
     * Guards sendOnSeekStartEvent so that one seek burst reports one start; sendOnSeekEndEvent
     * clears it.
     */
    private boolean isSeekStart = false;
    /**
     * Target positions in ms built up while a seek key is held. Each runnable tick moves them by
     * SEEK_TIME, and the player only seeks when the matching commit runnable fires.
     */
    private long forwardSeek = 0;
    private long backwardSeek = 0;
    /**
     * Separate handlers let the repeating tick and its delayed commit be cancelled on their own;
     * stopSeekBar removes only the ticks.
     */
    private final Handler forwardSeekHandler = new Handler();
    private final Handler backwardSeekHandler = new Handler();
    private final Handler forwardSeekToHandler = new Handler();
    private final Handler backwardSeekToHandler = new Handler();
    /**
     * Installed process-wide as the default java.net cookie handler in onCreate, so HTTP data
     * sources keep cookies across requests.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        // ACCEPT_ORIGINAL_SERVER only accepts cookies whose domain matches the server that sent
        // them.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * isInitPlayer marks the first ready callback after a lifecycle start, and isReInitPlayer
     * marks a rebuild after the player was released. Either one makes the ready handler show the
     * overlay and send premier status 1 then 2, after which it is cleared.
     */
    private boolean isInitPlayer = true, isReInitPlayer = false; // For 1st time player launch.
    /**
     * Set when the next item starts without user action; the ready handler treats it like
     * isReInitPlayer.
     */
    private boolean isAutoPlay = false;
    /**
     * Copied into the "analyticsAutoPlay" preference so that initAnalytics tags the new session as
     * auto-played. initAnalytics resets both the field and the preference.
     */
    private boolean analyticsAutoPlay = false;

    /**
     * Play state recorded by onFragmentPlayPause and reset to IDLE by showArtwork.
     */
    public static enum LeanbackPlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    private LeanbackPlaybackState mPlaybackState = LeanbackPlaybackState.IDLE;
    /**
     * Video bitrate from the ready handler: bits per second divided by 1,000,000, times 1024 and
     * rounded. For example 2,000,000 bps gives 2.0 × 1024 = 2048. The same value goes to analytics
     * and to the overlay settings button.
     */
    int bitratekbps;
    /**
     * Set whenever the overlay is told the player is ready; cleared when a later start reuses the
     * overlay.
     */
    private boolean isOverlayPlayerReadyCalled = false;
    //qos
    private long startTimeInMillsec = 0L;
    /**
     * Set on every start. Besides driving the DRM bundle keys, it gates premier status calls in
     * sendPremiumPlayerStatus.
     */
    private boolean isDrm = false;
    /**
     * For DRM starts this string is placed in the bundle as "drm_license_url", so it must hold the
     * license server URL.
     */
    private String certificate = "";
    /**
     * Text shown in the preview banner and reused as the body of the preview-ended dialog.
     */
    private String previewMessage = "";

    private boolean isAdPlaying = false;
    /**
     * IMA ad tag after timestamp and IFA substitution. createMediaItem attaches it only while
     * isJioAdFailed is true, and releaseAdsLoader sets it to null.
     */
    private String adTagUriString = null;
    /**
     * Content position when a seek burst began. runnableSeekBar passes it to handleSeekEnd
     * together with the position reached.
     */
    private long seekStartPosition = 0;

    /**
     * Repeats status 2 pings. After each successful status 2, sendPremiumPlayerStatus reposts
     * premierStreamPingRunnable using the interval from premierResponse, and stopPlayer removes
     * it.
     */
    private final Handler premierPingHandler = new Handler();
    private PremierStreamResponse premierResponse;
    private final Runnable premierStreamPingRunnable = new Runnable() {
        @Override
        public void run() {
            sendPremiumPlayerStatus((byte) 2);
        }
    };

    FragmentTransaction ft;
    FragmentManager frgmtManager;
    /**
     * Set before rebuilding after a behind-live-window error so that initializePlayer skips
     * opening a second analytics session. initializePlayer clears it at its end.
     */
    private boolean mBehindLiveWindow = false;
    /**
     * Separate PlayerView used only for the promo stream; the main player renders into
     * simpleExoPlayerView.
     */
    PlayerView exoPlayerView;
    /**
     * Promo-only player. initializeAfterPromURL and onDestroy release it and set it to null.
     */
    SimpleExoPlayer exoPlayer;
    FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Inflated by setPlayerView into mFrameLayout. It is also the IMA ad view provider, so ads
     * render in its overlay frame layout.
     */
    private StyledPlayerView simpleExoPlayerView;
    private Uri loadedAdTagUri;
    private boolean skipAd = false;
    View container;
    private boolean needRetrySource;
    /**
     * When true, initializePlayer seeks the new player to playerWindow and playerPosition.
     * onCreateView sets it to false.
     */
    private boolean shouldRestorePosition;
    /**
     * Last state delivered to onPlaybackStateChanged. onIsPlayingChanged reads it because that
     * callback carries no state of its own.
     */
    private int playBackState;
    /**
     * Written by updateResumePosition. resumePosition is C.TIME_UNSET when the window cannot be
     * seeked, and clearResumePosition resets both fields.
     */
    private int resumeWindow;
    private long resumePosition;
    /**
     * Set when a new player is built, or by showArtwork. It tells the second half of
     * initializePlayer to add a media item and prepare, and is then cleared.
     */
    private boolean playerNeedsSource;
    /**
     * Posted to mHandler rather than run inline, so the overlay fragment transaction begun just
     * before it is already queued when it runs.
     */
    private Runnable playerInitRunnable;
    /**
     * Built in onCreate and used by buildMediaSource; initializePlayer builds its own factory
     * instead.
     */
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Main player, null between a release and the next rebuild, so most methods check it before
     * use.
     */
    public SimpleExoPlayer player;
    AudioManager audioManager;
    /**
     * Receives the analytics interface in initAnalytics; set to null whenever the player is
     * released.
     */
    private EventLogger eventLogger;
    /**
     * Latest mapped track info from onTracksChanged. It is passed to the overlay settings button
     * together with trackSelector.
     */
    public MappingTrackSelector.MappedTrackInfo newMappedTrackInfo;

    /**
     * Blocks initializePlayer from building a player while true. It is set on pause (API 23 and
     * below) or on stop (API 24 and up) and cleared just before the rebuild in onStart or
     * onResume.
     */
    private boolean isOnPause = false;
    /**
     * Recreated by initializePlayer and set to null on release. onTracksChanged and
     * getPlayerAudioTrackName dereference it, so they rely on a player having been built.
     */
    public DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Reset to null for each new player so the first onTracksChanged always rebuilds the audio
     * track list.
     */
    private TrackGroupArray lastSeenTrackGroupArray;

    /**
     * Host of simpleExoPlayerView; hidden while the promo stream plays.
     */
    public FrameLayout mFrameLayout;
    /**
     * Set in onViewCreated. It is cast to FragmentActivity, MainActivity or PlayerActivity
     * wherever navigation or exit needs the host type.
     */
    private Context mActivity;
    /**
     * Host activity, cast in onAttach. getPlayerCurrentState() above 0 gates player init and
     * release in the lifecycle methods, and getPlayerState() equal to 1 gates showing the overlay.
     */
    private FragmentHost mFragmentHost;

    /**
     * Preview banner; setShowPreview fills it and hidePlayerOverlay and showPlayerOverlay toggle
     * it.
     */
    private TextView playerPreviewTextView;
    /**
     * Poster or channel image shown while loading, filled by Glide in showArtwork.
     */
    private ImageView channelIcon;
    private int playerWindow = 0;
    private long playerPosition = 0;
    private AudioEventManager audioEventManager;

    /**
     * Non-null only when the start was given a stream list. The ended handlers then play the next
     * index before falling back to EPG, episode or exit handling.
     */
    private List mStreamList;
    private TextView errorTextView;
    private FrameLayout overlayFrame;
    /**
     * Container for UpNextPlayItemFragment; showHideError hides it when an error appears.
     */
    private FrameLayout upNextFrame;

    /**
     * Item passed to the start-of-play media event in callStartPlayerAfterJioAdCompletedOrFailed.
     */
    public Object playerobject;
    /**
     * Set to null by every releaseAnalytics call. initializePlayer and
     * triggerChangeProgramAnalytics fetch the instance again before initAnalytics, which does
     * nothing while it is null.
     */
    private USAnalytics mUsAnalytics;
    // analytics player
    private YuppExoAnalyticsInterface mYuppExoAnalyticsInterface;

    /**
     * Created on first use in callStartPlayerAfterJioAdCompletedOrFailed or in the ad COMPLETED
     * handler, and replaced in playerMaximised. Seek runnables, showControls and key handlers
     * dereference it.
     */
    private PlaybackOverlayFragment overlayFragment;

    /**
     * Carries URL and DRM keys into initializePlayer, and lifecycle rebuilds reuse it.
     * releasePlayer sets it to null, so a later resume returns early from initializePlayer.
     */
    private Bundle mPlayerBundle;

    /**
     * Current catalogue item. Its runtime type (ProgramEPG, EPG, TVShowEpisodes, Movie,
     * MovieDetail and others) chooses auto-play, DRM and premier status behaviour.
     */
    public Object itemObject;
    /**
     * Stream response of the current item. A StreamResponse supplies the subtitles and DRM partner
     * stream ids.
     */
    public Object playerResponse;
    private TextView relatedvideotext_id;
    /**
     * Preview length in seconds. When it is negative, showPreviewDialog uses the player duration
     * divided by 1000.
     */
    private long previewDuration;
    public SubtitleView mSubtitleView;
    public ImageView partner_logo;
    private ProgressBar progressBar;
    /**
     * Counts the preview down. On finish it stops the player and shows the preview-ended dialog.
     */
    private CountDownTimer mPreviewTimer;
    /**
     * From PlayerUtils.getPlayerType. Type 1 enables EPG polling, recent-channel saving, 403
     * refetches and a "true" live flag in dialogs; type 2 makes initAnalytics use the list index
     * as stream position.
     */
    private int mPlayerType;
    /**
     * Replaced with a fresh instance after each ad outcome, so every start begins with an unused
     * manager.
     */
    JioAdsManager jioAdsManager;

    /**
     * True by default, so without the external ad path the IMA ad tag is attached. It becomes
     * false once that ad prepares, renders or completes, and createMediaItem then leaves the IMA
     * tag out.
     */
    private boolean isJioAdFailed = true, isJioAdPrepaired = false;
    private Handler mainHandler;

    public static final String PLAYER_URL = "playerurl";

    private PreferenceUtils mPreferenceUtils;


    /**
     * mgroupindex is set by getSelectedAudioTrackPosition; subtitlegroupindex picks the group of
     * the subtitle override that the ready handler re-applies.
     */
    int mgroupindex = 0, subtitlegroupindex = 0;
    // for audio track
    public ArrayList<String> audiotrackList = new ArrayList<String>();
    /**
     * Receives every rebuilt audiotrackList through addAll; the class does not clear it.
     */
    ArrayList<String> savedAudiotrackList = new ArrayList<String>();
    /**
     * VTT subtitles taken from the stream response and rebuilt for each media item.
     */
    List<MediaItem.Subtitle> subtitleList = new ArrayList<>();

    /**
     * Step per seek tick in ms. Ticks repeat every 400 ms, so a held key moves the target by about
     * 25 s per second.
     */
    private static final int SEEK_TIME = 10000;
    /**
     * Static, so every instance shares it. It is passed to the data source factories when
     * useBandwidthMeter is true.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /* BEGIN TO CHECH EPG UPDATE*/
    Handler epgChechHandler = new Handler();
    /**
     * Runs every second while a type-1 session is active. It checks whether the next program must
     * be requested and pushes position and duration to analytics, then reposts itself.
     * initAnalytics starts it; releaseAnalytics and stopPlayer cancel it.
     */
    Runnable epgChekRunnable = new Runnable() {
        @Override
        public void run() {
            checkRequestEPG();
            if (epgChechHandler != null) {
                try {
                    // updatePosition reads the player directly, so it is wrapped to keep the loop
                    // alive while no player exists.
                    updatePosition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Removing before posting ensures only one pending copy exists, even if the
                // runnable was also posted elsewhere.
                epgChechHandler.removeCallbacks(epgChekRunnable);
                epgChechHandler.postDelayed(epgChekRunnable, 1000);
            }
        }
    };
    /**
     * Set once the change-program request is sent, so checkRequestEPG fires once per program.
     * triggerChangeProgramAnalytics and every new start clear it.
     */
    boolean programRequested = false;

    /**
     * Receives the upcoming items fetched by getAutoPlayData. For a TVShowEpisodes list it opens
     * the first episode. For a ProgramEPG list it finds the entry matching the current item and
     * opens the one after it. A response of any other shape, or no next program, ends the player.
     */
    private final PlayerUtils.StatusListener autoPlayStatusListener = new PlayerUtils.StatusListener() {
        @Override
        public void onResponseReceived(Object response, Object itemObject1) {
            if (itemObject1 instanceof List) {
                if (((List) itemObject1).size() > 0 && ((List) itemObject1).get(0) instanceof TVShowEpisodes) {
                    itemObject = itemObject1;
                    List itemObjectList = (List) itemObject;
                    YuppLog.e("Auto Playing TVShow", "video position :" + 0);

                    // Navigation opens entry 0 of the returned list, and itemObject is replaced
                    // with that list first.
                    NavigationUtils.performItemClickNavigation((FragmentActivity) mActivity, itemObjectList.get(0), sourceScreen, dayCode);
                } else if (((List) itemObject1).size() > 0 && ((List) itemObject1).get(0) instanceof ProgramEPG) {
                    List itemObjectList = (List) itemObject1;
                    // Program following the current one, if any
                    Object nextItem = null;
                    // The current id comes from getId for a ProgramEPG and from getProgramId for
                    // an EPG. Ids are compared by intValue, so equal values held in different
                    // Integer objects still match.
                    if (itemObject != null && itemObject instanceof ProgramEPG) {
                        for (int i = 0; i < ((List) itemObjectList).size(); i++) {
                            if (((ProgramEPG) itemObjectList.get(i)).getId().intValue() == ((ProgramEPG) itemObject).getId().intValue()) {
                                try {
                                    // For ids [5, 6, 7] and a current id of 6 this picks 7. With a
                                    // current id of 7, get(8th) throws, nextItem stays null and
                                    // the player ends below.
                                    nextItem = itemObjectList.get(i + 1);
                                } catch (Exception e) {
                                    // current program is the last one
                                }
                                break;
                            }
                        }
                    } else if (itemObject != null && itemObject instanceof EPG) {
                        for (int i = 0; i < ((List) itemObjectList).size(); i++) {
                            if (((ProgramEPG) itemObjectList.get(i)).getId().intValue() == ((EPG) itemObject).getProgramId().intValue()) {
                                try {
                                    nextItem = itemObjectList.get(i + 1);
                                } catch (Exception e) {
                                    // current program is the last one
                                }
                                break;
                            }
                        }
                    }

                    // The response describes the program just played. Its channel name, black icon
                    // URL and channel code are copied onto the next program before navigation.
                    if (response instanceof ProgramEPG) {
                        ProgramEPG prevStream = (ProgramEPG) response;
                        ProgramEPG nextStream = (ProgramEPG) nextItem;
                        if (nextStream != null) {
                            // A next program that is not playable ends playback here instead of
                            // navigating.
                            if (!nextStream.isPlayable()) {
                                endOfPlayer();
                                if (mActivity instanceof PlayerActivity) {
                                    ((PlayerActivity) mActivity).finish();
                                }
                                return;
                            }
                            nextStream.setChannelName(prevStream.getChannelName());
                            nextStream.setBlackIconUrl(prevStream.getBlackIconUrl());
                            nextStream.setChannelCode(prevStream.getChannelCode());
                        }
                        // With no next program, itemObject becomes null and the check below ends
                        // the player.
                        itemObject = nextStream;
                    } else if (response instanceof EPG) {
                        EPG prevStream = (EPG) response;
                        ProgramEPG nextStream = (ProgramEPG) nextItem;
                        if (nextStream != null) {
                            if (!nextStream.isPlayable()) {
                                endOfPlayer();
                                return;
                            }
                            nextStream.setChannelName(prevStream.getChannelName());
                            nextStream.setBlackIconUrl(prevStream.getBlackIconUrl());
                            nextStream.setChannelCode(prevStream.getChannelCode());
                        }
                        itemObject = nextStream;
                    }

                    if (itemObject != null) {
                        NavigationUtils.performItemClickNavigation((FragmentActivity) mActivity, itemObject, sourceScreen, dayCode);
                    } else
                        endOfPlayer();
                } else
                    endOfPlayer();
            } else
                endOfPlayer();
        }

        @Override
        public void artUrl(String url, boolean shouldContinuePlay) {
        }
    };

    /**
     * Set by the host. programStartTime goes to the overlay, and programEndTime, in ms, drives the
     * request in checkRequestEPG.
     */
    long programStartTime = 0, programEndTime = 0;

    // Repeats while fast-forward is held; the actual seek is applied once the key is released.
    private final Runnable forwardSeekBar = new Runnable() {
        @Override
        public void run() {
            // Each tick pushes the commit 500 ms further out while the tick itself repeats every
            // 400 ms, so the commit fires only about 500 ms after the last tick, once key-up has
            // stopped the loop.
            forwardSeekToHandler.removeCallbacks(forwardSeekToRunnable);
            forwardSeekToHandler.postDelayed(forwardSeekToRunnable, 500);
            YuppLog.e(TAG, "#################################");
            YuppLog.e(TAG, "#forwardSeekBar#forwardSeek :: " + forwardSeek);
            forwardSeek = forwardSeek + SEEK_TIME;
            // Capped at the duration. For example, with a duration of 60,000 and a target of
            // 55,000, the next tick gives 65,000, which is cut to 60,000.
            if (player != null && forwardSeek >= player.getDuration()) {
                forwardSeek = player.getDuration();
            }
            YuppLog.e(TAG, "#################################");
            YuppLog.e(TAG, "#forwardSeekBar#forwardSeek :: " + forwardSeek);
            // Moves only the overlay seek bar to the pending target. Stopping the overlay's own
            // progress updates keeps them from overwriting it before the commit.
            overlayFragment.updateSeekBar(forwardSeek, forwardSeek);
            showControls();
            overlayFragment.stopProgressAutomation();
            // The first tick of a burst records the start position and reports seek start to
            // analytics.
            if (!isSeekStart) {
                sendOnSeekStartEvent();
            }
            forwardSeekHandler.postDelayed(forwardSeekBar, 400);
        }
    };

    // Repeats while rewind is held; the actual seek is applied once the key is released.
    private final Runnable backwardSeekBar = new Runnable() {
        @Override
        public void run() {
            // Mirrors the forward loop: each tick delays the rewind commit by another 500 ms.
            backwardSeekToHandler.removeCallbacks(rewindSeekToRunnable);
            backwardSeekToHandler.postDelayed(rewindSeekToRunnable, 500);
            YuppLog.e(TAG, "#################################");
            YuppLog.e(TAG, "#backwardSeekBar#run#backwardSeek :: " + backwardSeek);
            backwardSeek = backwardSeek - SEEK_TIME;
            // Clamped at 0. From 15,000 one tick gives 5,000 and the next gives 0.
            if (backwardSeek < 0) {
                backwardSeek = 0;
            }
            YuppLog.e(TAG, "#################################");
            YuppLog.e(TAG, "#backwardSeekBar#run#backwardSeek :: " + backwardSeek);
            overlayFragment.updateSeekBar(backwardSeek, backwardSeek);
            showControls();
            overlayFragment.stopProgressAutomation();
            if (!isSeekStart) {
                sendOnSeekStartEvent();
            }
            backwardSeekHandler.postDelayed(backwardSeekBar, 400);
        }
    };

    /**
     * Applies the accumulated target, then restarts the overlay progress updates that the ticks
     * stopped.
     */
    private final Runnable forwardSeekToRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                player.seekTo(forwardSeek);
            }
            overlayFragment.startProgressAutomation();
        }
    };

    /**
     * Rewind counterpart of forwardSeekToRunnable.
     */
    private final Runnable rewindSeekToRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                player.seekTo(backwardSeek);
            }
            overlayFragment.startProgressAutomation();
        }
    };

    /**
     * Posted 600 ms after a seek ends. It reports the seek end with the new position and the
     * recorded start, and if playback is paused it tells the analytics interface the paused state
     * continues.
     */
    private final Runnable runnableSeekBar = new Runnable() {
        @Override
        public void run() {
            if (mUsAnalytics != null && player != null) {
                mUsAnalytics.handleSeekEnd((int) player.getCurrentPosition(), seekStartPosition);
                if (!player.getPlayWhenReady()) {
                    mYuppExoAnalyticsInterface.updatePauseStateProgramChange();
                }
            }
        }
    };

    /**
     * Logs and returns false, so the seek bar still handles every key itself. The ad COMPLETED
     * handler attaches it.
     */
    private final View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            YuppLog.e(TAG, "#onKeyListener#onKey");
            return false;
        }
    };

    /**
     * On HDMI audio plug broadcasts the plug state extra decides the action: 1 pauses through
     * togglePlayer(false), and any other value, including -1 when the extra is missing, plays.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            YuppLog.e(TAG, "####ACTION_HDMI_AUDIO_PLUG ::: " + action);
            if (AudioManager.ACTION_HDMI_AUDIO_PLUG.equals(action)) {
                YuppLog.d(TAG, "@@@ ACTION_HDMI_AUDIO_PLUG ::: " + intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, -1));
                togglePlayer(intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, -1) != 1);
            }
        }
    };

    /**
     * Any audio device change, not only HDMI, reaches these callbacks; the device arrays are only
     * logged.
     */
    private class AudioManagerAudioDeviceCallback extends AudioDeviceCallback {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            YuppLog.e(TAG, "onAudioDevicesAdded :: " + Arrays.toString(addedDevices));
            togglePlayer(true);
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            // This callback and the added one above have opposite effects. Removing a device calls
            // togglePlayer(false), adding one calls togglePlayer(true).
            YuppLog.e(TAG, "onAudioDevicesRemoved :: " + Arrays.toString(removedDevices));
            togglePlayer(false);
        }
    }

    interface ControllerEventAnalytics {
        void sendFullScreenEvent();

        void sendDockEvent();
    }

    /**
     * Plays a partner promo HLS stream in the separate exoPlayer and exoPlayerView before the main
     * content. The listener hands over to initializeAfterPromURL when the promo ends or the player
     * reports an error, and an exception while building also calls it.
     */
    private void promoUrlPlayer(String promourl){
        try {
            // Hides the main view host, logo and loading art so only the promo view shows.
            partner_logo.setVisibility(View.GONE);
            mFrameLayout.setVisibility(View.GONE);
            showProgress(false);
            channelIcon.setVisibility(View.GONE);
            exoPlayerView.setVisibility(View.VISIBLE);
            simpleExoPlayerView.setVisibility(View.GONE);
            new DefaultBandwidthMeter();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(Objects.requireNonNull(getValidActivity()));
            exoPlayer = new SimpleExoPlayer.Builder(getValidActivity()).setTrackSelector(trackSelector).build();
            Uri uri = Uri.parse(promourl);
            DefaultHttpDataSource.Factory dataSource = new DefaultHttpDataSource.Factory();
            dataSource.setUserAgent(((YuppApplication) getValidActivity().getApplication()).getUserAgent());
            new DefaultExtractorsFactory();
            // Always built as HLS, whatever the URL's extension.
            HlsMediaSource videoSource = new HlsMediaSource.Factory(dataSource).createMediaSource(MediaItem.fromUri(uri));
            // No controller, so the promo cannot be paused or skipped from this view.
            exoPlayerView.setUseController(false);
            exoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onPlayerError(ExoPlaybackException e) {
                    YuppLog.e(TAG, "onPlayerError : promo " + e.getMessage());
                    initializeAfterPromURL();
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    YuppLog.e(TAG, "onPlayerStateChanged : promo " + playbackState);
                    switch (playbackState) {
                        case Player.STATE_IDLE:
                            showProgress(true);
                            break;
                        case Player.STATE_BUFFERING:
                            showProgress(true);
                            break;
                        case Player.STATE_READY:
                            showProgress(false);
                            // Playback starts only when this is set, since prepare alone does not
                            // start it.
                            exoPlayer.setPlayWhenReady(true);
                            break;
                        case Player.STATE_ENDED:
                            initializeAfterPromURL();
                            break;
                    }
                }
            });
            exoPlayerView.setPlayer(exoPlayer);
            exoPlayer.prepare(videoSource);
        } catch (Exception e) {
            YuppLog.e("TAG", "Error : " + e.toString());
            initializeAfterPromURL();
        }
    }

    /**
     * Releases the promo player, switches the views back and starts the main stream with the
     * bundle that playerInitRunnable built before calling promoUrlPlayer. exoPlayer must be
     * non-null when this runs.
     */
    private void initializeAfterPromURL(){
        exoPlayer.stop();
        exoPlayer.release();
        exoPlayer = null;
        exoPlayerView.setVisibility(View.GONE);
        mFrameLayout.setVisibility(View.VISIBLE);
        simpleExoPlayerView.setVisibility(View.VISIBLE);
        initializePlayer(mPlayerBundle);
    }

    /**
     * Called by the ads manager once an ad is ready. Marking it prepared and not failed makes
     * createMediaItem leave out the IMA ad tag, and the ad is then shown in adFrameLayout.
     */
    @Override
    public void onAdPrepared() {
        isJioAdPrepaired = true;
        isJioAdFailed = false;
        jioAdsManager.loadJioAdsFromNewExo(adFrameLayout);
    }

    /**
     * The host must implement FragmentHost; any other activity makes this cast throw.
     */
    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        mFragmentHost = (FragmentHost) mActivity;
    }

    /**
     * The data source factory is built here because it needs getActivity(); the fragment is
     * already attached when onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getParentFragmentManager();
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        adHandler = new Handler();
        // Installs the shared cookie manager as the process default; the identity check skips
        // replacing it on later fragment creations.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
    }

    /**
     * Inflates the layout, attaches the surface view and caches child views. The root starts
     * INVISIBLE and is made visible only by showArtwork.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = inflater.inflate(R.layout.us_exoplayer, container, false);

        setHasOptionsMenu(true);
        // Empty until callStartPlayerAfterJioAdCompletedOrFailed replaces it with the URL and DRM
        // keys.
        mPlayerBundle = new Bundle();

        setPlayerView(this.container);
        relatedvideotext_id = this.container.findViewById(R.id.relatedvideotext_id);

        playIcon = this.container.findViewById(R.id.play_icon);
        progressBar = this.container.findViewById(R.id.progressBar);
        overlayFrame = this.container.findViewById(R.id.playback_overlay_fragment);
        upNextFrame = this.container.findViewById(R.id.ad_play_fragment);
        playerPreviewTextView = this.container.findViewById(R.id.preview_msg);
        errorTextView = this.container.findViewById(R.id.error_text_view);
        channelIcon = this.container.findViewById(R.id.channel_icon);
        adFrameLayout = this.container.findViewById(R.id.adsFrame);
        frgmtManager = getParentFragmentManager();
        ft = frgmtManager.beginTransaction();
        shouldRestorePosition = false;
        loadAutoplayLayout();
        partner_logo =this.container.findViewById(R.id.partner_logo);
        mSubtitleView = this.container.findViewById(R.id.subtittleview);
        this.container.setVisibility(View.INVISIBLE);
        simpleExoPlayerView.setUseArtwork(true);
        return this.container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = getActivity();
        mUsAnalytics = USAnalytics.getInstance(mActivity);
        mPreferenceUtils = PreferenceUtils.instance(mActivity);
        audioEventManager = new AudioEventManager(mActivity);
    }

    /**
     * On API 24 and up the player is rebuilt here, pairing with the release in onStop. It happens
     * only when the host reports a current state above 0; older APIs use onResume and onPause
     * instead.
     */
    @Override
    public void onStart() {
        super.onStart();
        YuppLog.e(TAG, "Fragment state onStart");

        if (isAdded()) {
            if (Util.SDK_INT > 23 && mFragmentHost.getPlayerCurrentState() > 0) {
                isOnPause = false;
                isInitPlayer = true;
                initializePlayer(mPlayerBundle);
            }
        }
    }

    /**
     * Rebuilds on API 23 and below, or on newer APIs when onStart produced no player, again only
     * when the host state is above 0.
     */
    @Override
    public void onResume() {

        super.onResume();
        YuppLog.e(TAG, "Fragment state onResume");
        // A new focus listener is registered on every resume, and onPause unregisters it.
        registerAudioFocus();
        playIcon.setVisibility(View.INVISIBLE);

        if (isAdded()) {
            if ((Util.SDK_INT <= 23 || player == null) && mFragmentHost.getPlayerCurrentState() > 0) {
                YuppLog.e(TAG, "#onResume inside isAdded");
                isOnPause = false;
                initializePlayer(mPlayerBundle);
            }
        }

        // Only for Device.FIRETV: listens for HDMI plug broadcasts and audio device changes.
        // onPause unregisters both under the same check, so the calls stay paired.
        if (DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
            registerAudioPlugV21(true);
            registerAudioPlugV23(true);
        }
    }

    /**
     * Does nothing below API 23. The unregister uses the instance stored by the last registration.
     */
    private void registerAudioPlugV23(boolean isRegister) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            if (isRegister) {
                mAudioManagerAudioDeviceCallback = new AudioManagerAudioDeviceCallback();
                // A null handler makes the callbacks run on the main looper. The platform also
                // calls onAudioDevicesAdded with the devices already present right after
                // registration, so togglePlayer(true) runs on every resume.
                audioManager.registerAudioDeviceCallback(mAudioManagerAudioDeviceCallback, null);
            } else {
                audioManager.unregisterAudioDeviceCallback(mAudioManagerAudioDeviceCallback);
            }
        }
    }

    /**
     * Registers eventReceiver for HDMI audio plug broadcasts. Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so register and unregister
     * calls must stay paired.
     */
    public void registerAudioPlugV21(boolean isRegister) {
        if (isRegister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.ACTION_HDMI_AUDIO_PLUG);
            mActivity.registerReceiver(eventReceiver, filter);
        } else {
            mActivity.unregisterReceiver(eventReceiver);
        }
    }

    /**
     * On API 23 and below the player is released here. The content position goes into
     * seekPosition, isReInitPlayer is set so the next ready callback redoes overlay and premier
     * status, and analytics ends the session as stopped by the user.
     */
    @Override
    public void onPause() {
        super.onPause();
        YuppLog.e(TAG, "Fragment state onPause");

        if (isAdded()) {
            YuppLog.e(TAG, "#onPause inside isAdded");

            unRegisterAudioFocus();
            if (DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
                registerAudioPlugV23(false);
                registerAudioPlugV21(false);
            }
            if (Util.SDK_INT <= 23) {
                YuppLog.e(TAG, "outside player!=null of #onPause");
                isOnPause = true;
                if (simpleExoPlayerView != null) {
                    simpleExoPlayerView.onPause();
                }
                if (mFragmentHost.getPlayerCurrentState() > 0) {
                    if (player != null) {
                        YuppLog.e(TAG, "Inside player!=null of #onPause");
                        seekPosition = player.getContentPosition();
                        // skipAd records that content, not an ad, was playing when the player was
                        // released.
                        if (!player.isPlayingAd()) {
                            skipAd = true;
                        }
                        player.release();
                        player = null;
                        isReInitPlayer = true;
                    }
                    releaseAnalytics(true);
                }
            }
        }
    }

    /**
     * API 24 and up counterpart of the release in onPause. Here an interrupted ad also releases
     * the IMA loader, so the rebuild gets a new one from initAds.
     */
    @Override
    public void onStop() {
        super.onStop();
        YuppLog.e(TAG, "Fragment state onStop");

        if (isAdded()) {
            YuppLog.e(TAG, "Inside isAdded of #onStop");

            if (Util.SDK_INT > 23) {
                YuppLog.e(TAG, "Outside player!=null of #onStop");
                isOnPause = true;
                if (simpleExoPlayerView != null) {
                    simpleExoPlayerView.onPause();
                }
                if (mFragmentHost.getPlayerCurrentState() > 0) {
                    if (player != null) {
                        YuppLog.e(TAG, "Inside player!=null of #onStop");
                        seekPosition = player.getContentPosition();
                        if (!player.isPlayingAd()) {
                            skipAd = true;
                        } else {
                            releaseAdsLoader();
                        }
                        player.release();
                        player = null;
                        isReInitPlayer = true;
                    }
                    releaseAnalytics(true);
                }
            }
        }
    }

    /**
     * Cancels every pending seek runnable, sends premier status 3 and releases both players and
     * the preview timer.
     */
    @Override
    public void onDestroy() {
        YuppLog.e(TAG, "#onDestroy");
        super.onDestroy();
        unRegisterAudioFocus();
        forwardSeekHandler.removeCallbacks(forwardSeekBar);
        backwardSeekHandler.removeCallbacks(backwardSeekBar);
        forwardSeekToHandler.removeCallbacks(forwardSeekToRunnable);
        backwardSeekToHandler.removeCallbacks(rewindSeekToRunnable);
        showProgress(false);
        sendPremiumPlayerStatus((byte) 3);
        if (player != null) {
            // Errors from stopping or releasing a player that has already been released are
            // swallowed.
            try {
                player.stop();
                player.release();
            } catch (Exception e){

            }
        }
        if (mPreviewTimer != null){
            mPreviewTimer.cancel();
        }
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Acts only when the track group array is a different object from the last one seen. It shows
     * a toast when no renderer supports the video or audio tracks, and rebuilds audiotrackList
     * through getPlayerAudioTrackName.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        updateButtonVisibilities();
        if (trackGroups != lastSeenTrackGroupArray) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showToast(R.string.error_unsupported_video);
                }
                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showToast(R.string.error_unsupported_audio);
                }
                this.newMappedTrackInfo = mappedTrackInfo;
                getPlayerAudioTrackName(mappedTrackInfo);
            }
            lastSeenTrackGroupArray = trackGroups;
        }
    }

    /**
     * Forwards play state to analytics together with the last stored playback state. Once ready
     * and track info exist, it also refreshes the overlay settings button.
     */
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        YuppLog.e(TAG, "onIsPlayingChanged isPlaying "
                + isPlaying + " playbackstate " + playBackState);
        if (mYuppExoAnalyticsInterface != null) {
            mYuppExoAnalyticsInterface.
                    onPlayerStateChanged(isPlaying,playBackState);
        }
        YuppLog.e(TAG, "onIsPlayingChanged isAudioTrackChanged "
                + isAudioTrackChanged);
        if (overlayFragment != null &&
                newMappedTrackInfo != null &&
                trackSelector != null &&
                playBackState == Player.STATE_READY) {
            overlayFragment.updateSettingBtnData(this,
                    newMappedTrackInfo, bitratekbps, subtittleLanguage,
                    audioTrackLanguage, audiotrackList, trackSelector);
        }
    }

    /**
     * Handles ENDED, READY and BUFFERING. onPlayWhenReadyChanged runs a matching version of the
     * ENDED and READY branches against the player's current state.
     */
    @Override
    public void onPlaybackStateChanged(int i) {
        playBackState = i;

        YuppLog.e(TAG, "onPlaybackStateChanged ::: " + i);
        if (i == Player.STATE_ENDED) {
            if (player != null && mYuppExoAnalyticsInterface != null) {
                mYuppExoAnalyticsInterface.onPlayerStateChanged(player.isPlaying(), i);
            }
            // Incremented before the list check. With 3 streams and index 2, ending gives 3, which
            // is not below 3, so control falls through to the EPG, episode and exit branches.
            streamPosition += 1;
            if (overlayFragment != null)
                overlayFragment.stopProgress();
            if (hasPreview) {
                showPreviewDialog(sourceScreen);
                releaseAnalytics(false);
            } else if (mStreamList != null && streamPosition < mStreamList.size()) {// Play the next stream in the list
                releaseAnalytics(false);
                releasePlayerForAutoPlay();
                isAutoPlay = true;
                analyticsAutoPlay = true;
                PreferenceUtils.instance(mActivity).setBooleanPreference("analyticsAutoPlay", analyticsAutoPlay);
                YuppLog.d(TAG, "startPlayer 1");
                startPlayer(mStreamList, adTagUriString, itemObject, 0, playerResponse, dayCode, isDrm, certificate);
            } else if (itemObject != null && itemObject instanceof ProgramEPG || itemObject instanceof EPG) {
                //Auto play for next upcoming Programs
                forwardSeek = backwardSeek = 0;
                // Next-program auto-play for a ProgramEPG or EPG item. Seek targets are reset,
                // analytics is closed, and the fetched items arrive later in
                // autoPlayStatusListener.
                isAutoPlay = true;
                releaseAnalytics(false);
                analyticsAutoPlay = true;
                Constants.IS_AUTO_PLAY = true;
                PreferenceUtils.instance(mActivity).setBooleanPreference("analyticsAutoPlay", analyticsAutoPlay);
                // Integer.parseInt throws NumberFormatException for a non-numeric dayCode; a null
                // dayCode uses -1.
                if (dayCode != null) {
                    PlayerUtils.getAutoPlayData(itemObject, autoPlayStatusListener, Integer.parseInt(dayCode));
                } else {
                    PlayerUtils.getAutoPlayData(itemObject, autoPlayStatusListener, -1);
                }
                // The progress media event is sent only when more than 1 ms has played.
                if (player != null && player.getCurrentPosition() > 1) {
                    CTAnalyticsUtils.getInstance().mediaplayerEvents(getActivity(), NavigationUtils.getContentSectionCode(), itemObject, sourceScreen, NavigationUtils.getSectionPage(), player.getCurrentPosition());
                }
            } else if (itemObject != null && itemObject instanceof TVShowEpisodes) {
                // Episodes end in the up-next screen rather than starting the next item directly;
                // the overlay and spinner are hidden first.
                releaseAnalytics(false);
                hidePlayerOverlay();
                showProgress(false);
                isAudioTrackLangChanged = false;
                //Auto play for Web Series Episodes
                openUpNextPlayItemFragment(itemObject);
            } else {

                endOfPlayer();

            }
        }

        // Ready: hides loading, shows subtitles and ends any held seek tick. The one-off work
        // below is skipped while an ad plays.
        if (i == Player.STATE_READY) {
            showHidePlayerLoading(false);
            showProgress(false);
            mSubtitleView.setVisibility(View.VISIBLE);
            showExoPlayerView(true);
            forwardSeekHandler.removeCallbacks(forwardSeekBar);
            backwardSeekHandler.removeCallbacks(backwardSeekBar);
            if (player != null) {
                if (!player.isPlayingAd()) {
                    // The first ready after a start, and later the first ready after an auto-play
                    // or rebuild, each show the overlay (full-screen host only) and send premier
                    // status 1 then 2. Status 2 starts the repeating ping.
                    if (isInitPlayer) {
                        if (mFragmentHost.getPlayerState() == 1 && overlayFragment != null) {
                            overlayFrame.setVisibility(View.VISIBLE);
                            overlayFragment.playerReady();
                            isOverlayPlayerReadyCalled = true;
                            overlayFragment.togglePlayback(true);
                            showControls();
                        }

                        sendPremiumPlayerStatus((byte) 1);
                        sendPremiumPlayerStatus((byte) 2);

                        isInitPlayer = false;
                        startTimeInMillsec = System.currentTimeMillis();
                    }

                    if (isAutoPlay || isReInitPlayer) {
                        if (mFragmentHost.getPlayerState() == 1 && overlayFragment != null) {
                            overlayFrame.setVisibility(View.VISIBLE);
                            overlayFragment.playerReady();
                            isOverlayPlayerReadyCalled = true;
                            overlayFragment.togglePlayback(true);
                            showControls();
                        }

                        sendPremiumPlayerStatus((byte) 1);
                        sendPremiumPlayerStatus((byte) 2);

                        isAutoPlay = false;
                        isReInitPlayer = false;
                    }
                    try {
                        if (player != null && player.getVideoFormat() != null) {
                            // Example: 3,500,000 bps gives 3.5 Mbps, which times 1024 and rounded
                            // is 3584.
                            float bitrateMbps = player.getVideoFormat().bitrate / (1000f * 1000f);
                            float bitrateKbps = bitrateMbps * 1024;
                            bitratekbps = Math.round(bitrateKbps);
                            if (player != null && player.getAudioFormat() != null) {
                                previousSelectedAudioTrack = false;
                                //checking for previous saved value in preference
                                if (audiotrackList != null && audiotrackList.size() > 0 && PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage").length() != 0 && !PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage").isEmpty()) {
                                    for (int i1 = 0; i1 < audiotrackList.size(); i1++) {
                                        if (PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage") != null && PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage").equalsIgnoreCase(audiotrackList.get(i1))) {
                                            audioTrackLanguage = PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage");
                                            YuppLog.e(TAG, "track item :: preferecevalue IF *****");
                                            previousSelectedAudioTrack = true;
                                            break;
                                        }
                                    }
                                } else if (audiotrackList.size() != 0) {
                                    previousSelectedAudioTrack = false;
                                }
                                if (newMappedTrackInfo != null && trackSelector != null) {
                                    // Re-applies the subtitle override on renderer index 2, at
                                    // group subtitlegroupindex, track 0, on each ready callback
                                    // while subtitles exist.
                                    if (subtitleList.size() > 0 && subtittleLanguage != null) {
                                        TrackGroupArray trackGroups = newMappedTrackInfo.getTrackGroups(2);
                                        DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(subtitlegroupindex, 0);
                                        trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(2, trackGroups, selectionOverride));
                                    }
                                }
                                // Three cases. With nothing stored yet, the current audio format's
                                // display language is stored once. When the stored language is not
                                // among the tracks, it is overwritten with the current one.
                                // Otherwise the stored value is kept.
                                if (PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage").length() == 0 && PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage").isEmpty() && !isAudioTrackLangChanged) {
                                    isAudioTrackLangChanged = true;
                                    audioTrackLanguage = buildLanguageString(player.getAudioFormat());
                                    PreferenceUtils.instance(getActivity()).setStringPreference("audiotracklanguage", audioTrackLanguage);
                                } else if (!previousSelectedAudioTrack && audiotrackList.size() != 0) {
                                    audioTrackLanguage = buildLanguageString(player.getAudioFormat());
                                    PreferenceUtils.instance(getActivity()).setStringPreference("audiotracklanguage", audioTrackLanguage);
                                } else if (audiotrackList.size() > 0) {
                                    audioTrackLanguage = PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage");
                                }
                            }
                            if (mUsAnalytics != null) {
                                mUsAnalytics.setBitrate(bitratekbps);
                            }
                            if (mUsAnalytics != null && isAudioBitrateChanged) {
                                mUsAnalytics.setBitrateEvent(bitratekbps);
                                isAudioBitrateChanged = false;
                            }
                            if (mYuppExoAnalyticsInterface != null) {
                                mYuppExoAnalyticsInterface.updateBitrate(bitratekbps);
                            }
                            YuppLog.e(TAG, "isAudioTrackLangChanged :: " + isAudioTrackLangChanged);
                            // With no named audio tracks, analytics receives "-1" and no change
                            // flag.
                            if (audioTrackLanguage != null && mUsAnalytics != null && audiotrackList.size() != 0) {
                                mUsAnalytics.sendAudioTrackNames(audioTrackLanguage, isAudioTrackChanged);
                            } else if (mUsAnalytics != null) {
                                mUsAnalytics.sendAudioTrackNames("-1", false);
                            }
                            if (mYuppExoAnalyticsInterface != null && audioTrackLanguage != null && audiotrackList.size() != 0) {
                                mYuppExoAnalyticsInterface.updateAudioTrackLang(audioTrackLanguage);
                            }
                            // This runs inside the try, so a missing overlay only logs an
                            // exception.
                            overlayFragment.updateSettingBtnData(this, newMappedTrackInfo, bitratekbps, subtittleLanguage, audioTrackLanguage, audiotrackList, trackSelector);
                            YuppLog.e(TAG, "bitratekbps :: " + bitratekbps);
                            YuppLog.e(TAG, "audiotrackvalue :: " + player.getAudioFormat().language);
                        }

                    } catch (Exception e) {
                        YuppLog.e(TAG, "Exception :: playerstatechnaged " + e.getMessage());
                    }
                }
            }
        }

        if (i == Player.STATE_BUFFERING) {
            showProgress(true);
        }
    }

    /**
     * Scans every audio renderer track and stores in mgroupindex the last group whose display name
     * contains the stored language; with no match, mgroupindex keeps its previous value. An empty
     * stored string is contained in every name, so the last audio group wins.
     */
    public void getSelectedAudioTrackPosition(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            int rendererType = mappedTrackInfo.getRendererType(i);
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                for (int trackIndex = 0; trackIndex < trackGroups.get(groupIndex).length; trackIndex++) {
                    String trackName = new CustomTrackNameProvider(getResources()).getTrackName(trackGroups.get(groupIndex).getFormat(trackIndex));
                    mappedTrackInfo.getTrackSupport(i, groupIndex, trackIndex);
                    if (rendererType == C.TRACK_TYPE_AUDIO) {
                        if (trackName.contains(PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage"))) {
                            mgroupindex = groupIndex;

                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds audiotrackList from each audio renderer's tracks through CustomTrackNameProvider.
     * It drops empty, "Unknown" and "Stereo" names, ignoring case, and keeps duplicates. The list
     * is cleared for each audio renderer, so with several audio renderers only the last one's
     * names remain.
     */
    public  void getPlayerAudioTrackName(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            int rendererType = mappedTrackInfo.getRendererType(i);
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            parameters.getSelectionOverride(i, trackGroups);

            if (rendererType == C.TRACK_TYPE_AUDIO) {
                audiotrackList.clear();
                for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                    for (int trackIndex = 0; trackIndex < trackGroups.get(groupIndex).length; trackIndex++) {
                        String trackName = new CustomTrackNameProvider(getResources()).getTrackName(trackGroups.get(groupIndex).getFormat(trackIndex));
                        // 4 means the format is fully handled by the renderer
                        boolean isTrackSupported = mappedTrackInfo.getTrackSupport(i, groupIndex, trackIndex) == 4;
                        if (!trackName.isEmpty() && !trackName.equalsIgnoreCase("Unknown") && !trackName.equalsIgnoreCase("Stereo")) {
                            audiotrackList.add(trackName);
                        }
                        YuppLog.e(TAG, "track item " + groupIndex + ": trackName: " + trackName + ", isTrackSupported: " + isTrackSupported);
                        YuppLog.e(TAG, "track item :: audiotrackList  " + audiotrackList.size());
                    }
                }
                savedAudiotrackList.addAll(audiotrackList);
            }
        }
    }

    /**
     * Turns a format's language tag into a display name in the device locale, for example "fr"
     * into "French" on an English device. It returns null for an empty tag, for "und", or when
     * anything throws.
     */
    private String buildLanguageString(Format format) {
        String languageString = null;
        try {
            String language = format.language;
            if (TextUtils.isEmpty(language) || "und".equals(language)) {

                return null;
            }
            Locale languageLocale;
            // forLanguageTag parses BCP 47 tags such as "en-US"; the constructor fallback treats
            // the whole string as a language code.
            if (Util.SDK_INT >= 21) {
                languageLocale = Locale.forLanguageTag(language);
            } else {
                languageLocale = new Locale(language);
            }
            YuppLog.e(TAG, "onDownstreamFormatChanged :" + languageLocale.getDisplayLanguage());
            YuppLog.e(TAG, "onDownstreamFormatChanged :" + languageLocale.getDisplayName());

            languageString = languageLocale.getDisplayName();
        }catch(Exception e){}
        return languageString;
    }

    /**
     * The passed state is replaced by the player's current one, or IDLE when no player exists,
     * before the ended, ready and buffering handling runs.
     */
    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {
        playbackState = player != null ? player.getPlaybackState() : Player.STATE_IDLE;
        YuppLog.e(TAG, "#onPlayWhenReadyChanged::playbackState " + playbackState + "onPlayWhenReadyChanged ::playbackState " + playbackState);
        if (mYuppExoAnalyticsInterface != null) mYuppExoAnalyticsInterface.onPlayerStateChanged(playWhenReady, playbackState);

        if (playbackState == Player.STATE_ENDED) {
            streamPosition = streamPosition + 1;
            if (overlayFragment != null) {
                overlayFragment.stopProgress();
            }
            if (hasPreview) {
                showPreviewDialog(sourceScreen);
                releaseAnalytics(false);
            } else {
                if (mStreamList != null && streamPosition < mStreamList.size()) {
                    releaseAnalytics(false);
                    releasePlayerForAutoPlay();
                    isAutoPlay = true;
                    analyticsAutoPlay = true;
                    PreferenceUtils.instance(mActivity).setBooleanPreference("analyticsAutoPlay",analyticsAutoPlay);
                    YuppLog.d(TAG, "startPlayer 2");
                    startPlayer(mStreamList, adTagUriString, itemObject, 0, playerResponse, dayCode, isDrm, certificate);
                }else if (itemObject != null && (itemObject instanceof ProgramEPG || itemObject instanceof EPG)) {
                    forwardSeek = 0;
                    backwardSeek = 0;
                    isAutoPlay = true;
                    releaseAnalytics(false);
                    analyticsAutoPlay = true;
                    Constants.IS_AUTO_PLAY = true;
                    PreferenceUtils.instance(mActivity).setBooleanPreference("analyticsAutoPlay",analyticsAutoPlay);
                    if (dayCode != null) {
                        int position = Integer.parseInt(dayCode);
                        PlayerUtils.getAutoPlayData(itemObject, autoPlayStatusListener, position);
                    }
                    else
                        PlayerUtils.getAutoPlayData(itemObject, autoPlayStatusListener, -1);
                    if (player != null && player.getCurrentPosition() > 1) {
                        CTAnalyticsUtils.getInstance().mediaplayerEvents(getActivity(), NavigationUtils.getContentSectionCode(), itemObject, sourceScreen, NavigationUtils.getSectionPage(), player.getCurrentPosition());
                    }
                }else if (itemObject != null && itemObject instanceof TVShowEpisodes) {
                    releaseAnalytics(false);
                    hidePlayerOverlay();
                    showProgress(false);
                    isAudioTrackLangChanged = false;
                    openUpNextPlayItemFragment(itemObject);
                }
                else {
                    endOfPlayer();
                }
            }
        }

        if (playbackState == Player.STATE_READY) {

            showHidePlayerLoading(false);
            showProgress(false);
            showExoPlayerView(true);

            forwardSeekHandler.removeCallbacks(forwardSeekBar);
            backwardSeekHandler.removeCallbacks(backwardSeekBar);

            if ( player!=null && !player.isPlayingAd()) {
                if (isInitPlayer) {

                    /* =============QoS ================= */
                    if (mFragmentHost.getPlayerState() == 1 && overlayFragment != null) {
                        overlayFrame.setVisibility(View.VISIBLE);
                        overlayFragment.playerReady();
                        isOverlayPlayerReadyCalled = true;
                        overlayFragment.togglePlayback(true);
                        showControls();
                    }

                    sendPremiumPlayerStatus((byte) 1);
                    sendPremiumPlayerStatus((byte) 2);

                    isInitPlayer = false;
                    startTimeInMillsec = System.currentTimeMillis();
                }

                if (isAutoPlay || isReInitPlayer) {

                    /* =============QoS ================= */
                    if (mFragmentHost.getPlayerState() == 1 && overlayFragment != null) {
                        overlayFrame.setVisibility(View.VISIBLE);
                        overlayFragment.playerReady();
                        isOverlayPlayerReadyCalled = true;
                        overlayFragment.togglePlayback(true);
                        showControls();
                    }

                    sendPremiumPlayerStatus((byte) 1);
                    sendPremiumPlayerStatus((byte) 2);

                    isAutoPlay = false;
                    isReInitPlayer = false;

                }

                /* =============Analytics ================= */
                try {
                    if (player != null && player.getVideoFormat() != null) {
                        // Same conversion as the other ready handler in one expression: bitrate
                        // divided by 1,000,000, times 1024, rounded.
                        bitratekbps=Math.round((player.getVideoFormat().bitrate/1000000f)*1024f);
                        previousSelectedAudioTrack = false;
                        if (audiotrackList.size() > 0 && PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage").length() != 0 && !PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage").isEmpty()) {
                            for (int i = 0; i < audiotrackList.size(); i++) {

                                if (PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage") != null && PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage").equalsIgnoreCase(audiotrackList.get(i))) {
                                    audioTrackLanguage = PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage");
                                    YuppLog.e(TAG, "track item :: preferecevalue IF *****");
                                    previousSelectedAudioTrack = true;
                                    break;
                                }
                            }
                        } else if (audiotrackList.size() != 0) {
                            previousSelectedAudioTrack = false;
                        }

                        if (newMappedTrackInfo != null && trackSelector != null && subtitleList.size() > 0 && subtittleLanguage != null) {
                            // renderer index used for subtitles
                            TrackGroupArray trackGroups = newMappedTrackInfo.getTrackGroups(2);
                            DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(subtitlegroupindex, 0);
                            trackSelector.setParameters(trackSelector.buildUponParameters()
                                    .setSelectionOverride(
                                            2,
                                            trackGroups,
                                            selectionOverride));
                        }

                        if (PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage").length() == 0 && PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage").isEmpty() && !isAudioTrackLangChanged) {
                            isAudioTrackLangChanged = true;
                            // requireNonNull throws when the player has no audio format, and the
                            // catch below only logs it.
                            audioTrackLanguage = buildLanguageString(Objects.requireNonNull(player.getAudioFormat()));
                            PreferenceUtils.instance(getActivity()).setStringPreference("audiotracklanguage", audioTrackLanguage);

                        } else if (!previousSelectedAudioTrack && audiotrackList.size() != 0) {
                            audioTrackLanguage = buildLanguageString(Objects.requireNonNull(player.getAudioFormat()));
                            PreferenceUtils.instance(getActivity()).setStringPreference("audiotracklanguage", audioTrackLanguage);
                        } else if (audiotrackList.size() > 0) {
                            audioTrackLanguage = PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage");
                        }
                        if(mUsAnalytics!=null) mUsAnalytics.setBitrate(bitratekbps);
                        if(mUsAnalytics!=null &&isAudioBitrateChanged){
                            mUsAnalytics.setBitrateEvent(bitratekbps);
                            isAudioBitrateChanged=false;
                        }
                        if (mYuppExoAnalyticsInterface != null) mYuppExoAnalyticsInterface.updateBitrate(bitratekbps);

                        /*============== us analytics send Audio TracksName====================*/
                        if (audioTrackLanguage != null && mUsAnalytics!=null && audiotrackList.size() != 0 ) {
                            mUsAnalytics.sendAudioTrackNames(audioTrackLanguage, isAudioTrackChanged);
                        } else if (mUsAnalytics != null) {
                            mUsAnalytics.sendAudioTrackNames("-1", false);
                        }

                        if (mYuppExoAnalyticsInterface != null && audioTrackLanguage != null && audiotrackList.size() != 0 )  {
                            mYuppExoAnalyticsInterface.updateAudioTrackLang(audioTrackLanguage);
                        }

                        overlayFragment.updateSettingBtnData(this, newMappedTrackInfo, bitratekbps, subtittleLanguage, audioTrackLanguage, audiotrackList,trackSelector);

                        YuppLog.e(TAG, "audiotrackvalue :: "+Objects.requireNonNull(player.getAudioFormat()).language);
                    }
                } catch (Exception e) {
                    YuppLog.e(TAG, "Exception :: playerstatechnaged " + e.getMessage());
                }
            }

        }

        if (playbackState == Player.STATE_BUFFERING) {
            showProgress(true);
        }
        updateButtonVisibilities();

    }

    /**
     * When the fragment is added, it reports the cause, releases the player and flags a source
     * retry. It then rebuilds after a behind-live-window error, refetches the URL after a 403, or
     * shows the error text.
     */
    @Override
    public void onPlayerError (ExoPlaybackException e){
        YuppLog.e(TAG, "onPlayerError ::" + e.getCause().getMessage());

        if (isAdded()) {
            if (mYuppExoAnalyticsInterface != null && e.getCause().getMessage() != null)
                mYuppExoAnalyticsInterface.updateError(e.getCause().getMessage());
            String errorString;
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getString(R.string.error_no_secure_decoder,
                                    decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder,
                                    decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder,
                                decoderInitializationException.codecInfo);
                    }
                }
            }
            if (player != null) player.release();
            player = null;
            needRetrySource = true;

            // Behind the live window: resume fields are cleared and the player is rebuilt from the
            // same bundle. mBehindLiveWindow stops initializePlayer from opening a new analytics
            // session.
            if (isBehindLiveWindow(e)) {
                mBehindLiveWindow = true;
                clearResumePosition();
                AnalyticsUtils.getInstance().trackLocalyticsBehindLiveWindowEvent();
                initializePlayer(mPlayerBundle);
            } else if (isTokenExpired(e) && Constants.RETRY_COUNT < 3 && mPlayerType == 1) {
                updateStreamUrl();
            } else {
                // Last resort: closes analytics, keeps the resume position and shows the error
                // text with the cause message.
                releaseAnalytics(false);
                updateResumePosition();
                updateButtonVisibilities();
                showControls();
                showHideError(true, e.getCause().getMessage());
                Constants.RETRY_COUNT = 0;
            }

        }
    }

    /**
     * Increments the shared retry count, asks PlayerUtils for a fresh stream of the current item
     * and restarts through startPlayer. Only a ChannelStreamResponse restarts playback, and the
     * player released by onPlayerError stays released otherwise.
     */
    private void updateStreamUrl() {
        YuppLog.e("tokenExpired", "trying to update stream" + Constants.RETRY_COUNT);
        Constants.RETRY_COUNT++;
        if (itemObject != null) {
            PlayerUtils.getStreamResponse(itemObject, new PlayerUtils.StatusListener() {
                @Override
                public void onResponseReceived(Object itemObject, Object data) {
                    // For ContinueWatching or SearchItem wrappers, the item returned with the
                    // response replaces the stored one.
                    if (ExoPlayerFragmentNew.this.itemObject instanceof ContinueWatching || ExoPlayerFragmentNew.this.itemObject instanceof SearchItem)
                        ExoPlayerFragmentNew.this.itemObject = itemObject;

                    if (data instanceof ChannelStreamResponse) {

                        ChannelStreamResponse mStreamingUrlResponse = (ChannelStreamResponse) data;
                        List<Stream> streams = mStreamingUrlResponse.getStreams();

                        if (mStreamingUrlResponse == null || streams == null || streams.isEmpty() || streams.get(0) == null) {
                            return;
                        }
                        int seek;
                        // Seek in ms: the continue-watch seek when positive, else the response's
                        // seek in seconds times 1000, e.g. 90 gives 90,000. The catch covers a
                        // missing continue-watch chain.
                        try {
                            if (mStreamingUrlResponse.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec()>0)
                                seek=mStreamingUrlResponse.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec();
                            else
                                seek = mStreamingUrlResponse.getSeek() * 1000;
                        } catch (Exception e) {
                            seek = mStreamingUrlResponse.getSeek() * 1000;
                        }

                        // mp4 streams pass the whole list so that ending one can advance to the
                        // next; other types pass only the first URL.
                        if (streams.get(0).getSType().equalsIgnoreCase("mp4")) {
                            YuppLog.d(TAG, "startPlayer 3");
                            startPlayer(streams, PlayerUtils.getAdUrl(streams.get(0).getAdDetails()), itemObject, seek, data, dayCode, false, "");
                        } else {
                            YuppLog.d(TAG, "startPlayer 4");
                            startPlayer(streams.get(0).getStreamUrl(), PlayerUtils.getAdUrl(streams.get(0).getAdDetails()), itemObject, seek, data, dayCode, false, "");
                        }
                    }

                }

                @Override
                public void artUrl(String url, boolean isAudio) {

                }
            });
        }
    }

    /**
     * Called by the overlay's play/pause control. It records the leanback state and resumes or
     * pauses the player.
     */
    @Override
    public void onFragmentPlayPause ( int position, Boolean isPlaying){

        if (position == 0 || mPlaybackState == LeanbackPlaybackState.IDLE) {
            mPlaybackState = LeanbackPlaybackState.IDLE;
        }
        if (isPlaying) {
            mPlaybackState = LeanbackPlaybackState.PLAYING;
            resumeContent();
        } else {
            mPlaybackState = LeanbackPlaybackState.PAUSED;
            pauseContent();
        }

    }

    /**
     * Two halves. The first builds a player only when none exists, the fragment is visible and not
     * paused: track selector, optional DRM, renderers, IMA loader, media source factory, analytics
     * and listeners. The second runs when playerNeedsSource is set and a player exists: it builds
     * the media item, seeks, adds the item, applies the audio language and prepares.
     */
    private void initializePlayer(Bundle extras) {
        if (extras == null) {
            return;
        }
        if (player == null && isVisible() && !isOnPause) {
            YuppLog.d(TAG,"isVisible of initializePlayer");
            showHideError(false, "");
            partner_logo.setVisibility(View.VISIBLE);

            if (getValidActivity() == null) {
                return;
            }

            new AdaptiveTrackSelection.Factory();

            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(getValidActivity()).build();
            trackSelector = new DefaultTrackSelector(getValidActivity());
            trackSelector.setParameters(trackSelectorParameters);
            lastSeenTrackGroupArray = null;
            eventLogger = new EventLogger(trackSelector);
            UUID drmSchemeUuid = null;
            // A bundle naming a DRM scheme builds a session manager. An unsupported scheme shows a
            // toast and returns with no player built.
            if (extras.containsKey("drm_scheme_uuid")) {
                drmSchemeUuid = UUID.fromString(extras.getString("drm_scheme_uuid"));
            }

            if (drmSchemeUuid != null) {
                String drmLicenseUrl = extras.getString("drm_license_url");
                String[] keyRequestPropertiesArray =
                        extras.getStringArray("drm_key_request_properties");
                try {
                    drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl, keyRequestPropertiesArray);
                } catch (UnsupportedDrmException e) {
                    // Message choice: below API 18 it reports no DRM support, an
                    // unsupported-scheme reason reports that, and anything else reports an unknown
                    // error.
                    showToast(
                            Util.SDK_INT < 18
                                    ? R.string.error_drm_not_supported
                                    : e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                                    ? R.string.error_drm_unsupported_scheme
                                    : R.string.error_drm_unknown);
                    return;
                }
            }

            boolean preferExtensionDecoders = extras.getBoolean("prefer_extension_decoders", false);
            // Extension renderers stay off unless the application enables them; then the bundle
            // flag chooses PREFER, or ON when the flag is absent or false.
            int extensionRendererMode =
                    ((YuppApplication) (getValidActivity().getApplication())).useExtensionRenderers()
                            ? (preferExtensionDecoders ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER :
                            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                            : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getValidActivity()).setExtensionRendererMode(extensionRendererMode);

            // initAds must come first: the ads-loader provider reads imaAdsLoader when an item
            // needs it, and setPlayer below dereferences it.
            initAds();
            DataSource.Factory dataSourceFactory = buildDataSourceFactory(true);
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory)
                    .setAdsLoaderProvider(baseMediaItem -> imaAdsLoader)
                    .setAdViewProvider(simpleExoPlayerView);
            YuppLog.d(TAG,"initializePlayer");

            player = new SimpleExoPlayer.Builder(getValidActivity(), renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .build();
            YuppLog.d(TAG,"initializePlayer over");

            if (mUsAnalytics == null)
                mUsAnalytics = USAnalytics.getInstance(mActivity);
            if (!mBehindLiveWindow) {
                initAnalytics(player, false);
            }

            player.addListener(this);
            // Passing true lets the player pause and resume itself on audio focus changes.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            simpleExoPlayerView.setPlayer(player);
            // Subtitles are drawn by mSubtitleView from the layout through the text output below,
            // so the player view's own subtitle view is hidden.
            simpleExoPlayerView.getSubtitleView().setVisibility(View.GONE);

            player.addTextOutput(cues -> {
                if (mSubtitleView != null) {
                    mSubtitleView.onCues(cues);
                    mSubtitleView.setMotionEventSplittingEnabled(true);
                }
            });

            // The IMA loader must know the player before the item with an ad tag is prepared.
            imaAdsLoader.setPlayer(player);

            if (shouldRestorePosition) {
                if (playerPosition == C.TIME_UNSET) {
                    player.seekToDefaultPosition(playerWindow);
                } else {
                    player.seekTo(playerWindow, playerPosition);
                }
            }
            player.setPlayWhenReady(true);
            playerNeedsSource = true;

        }

        if (playerNeedsSource && player != null) {

            Uri[] uris;
            // A missing "playerurl" parses as an empty URI.
            Uri uri = Uri.parse(extras.containsKey("playerurl") ? extras.getString("playerurl") : "");
            if (extras.containsKey("extension"))
                extras.getString("extension");
            uris = new Uri[]{uri};

            List<MediaItem> mediaItems = new ArrayList<>();
            for (int i = 0; i < uris.length; i++) {
                mediaItems.add(createMediaItem(extras, uris[i]));

            }

            try {
                // Clears ad views left in the overlay frame by a previous item.
                simpleExoPlayerView.getOverlayFrameLayout().setVisibility(View.INVISIBLE);
                simpleExoPlayerView.getOverlayFrameLayout().removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Host state 2 returns focus to the activity; the cast assumes MainActivity hosts that
            // state.
            if(mFragmentHost.getPlayerState() == 2){
                ((MainActivity) mActivity).setRequestFocus();
            }
            YuppLog.e(TAG,"seekPosition **** "+seekPosition);
            // The seek is issued before the item is added, and only for a positive offset, so a
            // start at 0 plays from the default position.
            if(seekPosition > 0){
                if(player != null)
                    player.seekTo(seekPosition);
            }

            for (MediaItem mediaitem : mediaItems) {
                if(player != null)
                    player.addMediaItem(mediaitem);
            }

            YuppLog.e(TAG,"SelectedAudioTrackLang**** "+PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage"));
            // Each prepare caps video at SD size and prefers the stored audio language.
            if (trackSelector != null) {
                if (PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage") != null) {
                    trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd().setPreferredAudioLanguage(PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage")));
                }
            }

            if(player != null)
                player.prepare();

            // Cleared so a later call with the same player does not add the item twice.
            playerNeedsSource = false;
            YuppLog.e("Player","isLive"+(player != null &&player.isCurrentWindowLive()));
        }
        // Reset here so only the rebuild that immediately follows a behind-live-window error skips
        // analytics.
        mBehindLiveWindow = false;
    }

    /**
     * Parses the current ad tag, or returns null when there is none.
     */
    private Uri getAdTagUri() {

        String adTagUriString = this.adTagUriString;
        if (adTagUriString != null) {
            return Uri.parse(adTagUriString);
        }
        return null;
    }

    /**
     * Builds the MediaItem. It adds DRM UUID, license URL and request headers when the bundle
     * names a scheme, the IMA ad tag only when one exists and isJioAdFailed is true, and VTT
     * subtitles from the first stream of a StreamResponse.
     */
    private MediaItem createMediaItem(Bundle intent, Uri uri) {
        MediaItem mediaItem = null;

        String drmLicenseUrl = intent.getString("drm_license_url");
        String[] keyRequestPropertiesArray =
                intent.getStringArray("drm_key_request_properties");
        UUID drmSchemeUuid = intent.containsKey("drm_scheme_uuid") ? UUID.fromString(intent.getString("drm_scheme_uuid")) : null;

        if (drmSchemeUuid != null) {
            Map<String, String> keyRequestPropertiesMap = new HashMap<>();
            if (keyRequestPropertiesArray != null) {
                // Request properties are flat key/value pairs: ["A","1","B","2"] gives {A=1, B=2}.
                // playerInitRunnable passes an empty array, which gives no headers.
                for (int i = 0; i < keyRequestPropertiesArray.length; i += 2) {
                    keyRequestPropertiesMap.put(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
                }
            }


            Uri adtaguri = getAdTagUri();

            if (adtaguri != null && isJioAdFailed) {

                mediaItem = new MediaItem.Builder()
                        .setUri(uri)
                        .setAdTagUri(adtaguri)
                        .setDrmUuid(drmSchemeUuid)
                        .setDrmLicenseUri(drmLicenseUrl)
                        .setDrmLicenseRequestHeaders(keyRequestPropertiesMap)
                        .build();
            } else {


                mediaItem = new MediaItem.Builder()
                        .setUri(uri)
                        .setDrmUuid(drmSchemeUuid)
                        .setDrmLicenseUri(drmLicenseUrl)
                        .setDrmLicenseRequestHeaders(keyRequestPropertiesMap)
                        .build();
            }
        } else {
            Uri adtaguri = getAdTagUri();

            if (adtaguri != null && isJioAdFailed) {

                mediaItem = new MediaItem.Builder()
                        .setUri(uri)
                        .setAdTagUri(adtaguri)
                        .build();
            } else {
                mediaItem = new MediaItem.Builder()
                        .setUri(uri)
                        .build();
            }
        }

        try {
            DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
            // Keep the renderer at index 2 (text) enabled.
            parametersBuilder.setRendererDisabled(2, false);
            trackSelector.setParameters(parametersBuilder);
            // Cleared for each item so subtitles from the previous item do not carry over.
            subtitleList.clear();
            subtittleLanguage = null;
            if (playerResponse != null) {
                if (playerResponse instanceof StreamResponse) {
                    if (((StreamResponse.Stream) ((StreamResponse) playerResponse).getStreams().get(0)).getSubtittleInfo() != null) {
                        // Each entry adds a VTT track flagged as default. With several entries,
                        // subtittleLanguage ends as the last entry's language.
                        for (int i = 0; i < ((StreamResponse.Stream) ((StreamResponse) playerResponse).getStreams().get(0)).getSubtittleInfo().size(); i++) {
                            String SubtittleUrl = ((SubtittleInfo) ((StreamResponse.Stream) ((StreamResponse) playerResponse).getStreams().get(0)).getSubtittleInfo().get(i)).getPath();
                            subtittleLanguage = ((SubtittleInfo) ((StreamResponse.Stream) ((StreamResponse) playerResponse).getStreams().get(0)).getSubtittleInfo().get(i)).getLanguage();
                            Uri subtitleUri = Uri.parse(SubtittleUrl);
                            MediaItem.Subtitle subtitle =
                                    new MediaItem.Subtitle(
                                            subtitleUri, MimeTypes.TEXT_VTT, subtittleLanguage, C.SELECTION_FLAG_DEFAULT, 0,
                                            /* label= */ null);
                            subtitleList.add(subtitle);
                        }
                    }
                }
            }

            if (subtitleList.size() > 0) {
                mediaItem = mediaItem.buildUpon().setSubtitles(subtitleList).build();
            }
        } catch (Exception e) {
            YuppLog.e(TAG, "Subtittle exception --- " + e.getMessage());
        }


        return mediaItem;
    }

    /**
     * Allow to toggle player state depending on actual player state
     */
    public void togglePlayer(boolean t) {
        // Does nothing without a player, when detached, or when the host's current state is 0.
        // Otherwise the play icon shows only when pausing.
        YuppLog.e(TAG, "#togglePlayer::" + t);
        if (player != null && isAdded()) {
            if(mFragmentHost.getPlayerCurrentState() == 0)
                return;
            if (t) {
                playIcon.setVisibility(View.INVISIBLE);
            } else
                playIcon.setVisibility(View.VISIBLE);
            player.setPlayWhenReady(t);
        }
    }

    /**
     * releases all the Analytics object
     */
    private void releaseAnalytics(boolean toKill) {
        // Stops the EPG loop, zeroes the bitrate and cleans up the analytics interface. It then
        // ends the session as user-ended (toKill true) or as a natural end, closing a running ad
        // first. mUsAnalytics is always set to null, so initAnalytics needs it fetched again.
        if(epgChechHandler != null ) {
            epgChechHandler.removeCallbacks(epgChekRunnable);
        }
        if (mUsAnalytics != null) {
            if (mYuppExoAnalyticsInterface != null) {
                mYuppExoAnalyticsInterface.updateBitrate(0);
                mYuppExoAnalyticsInterface.cleanup();
            }
            mYuppExoAnalyticsInterface = null;
            if (toKill) {
                if (player != null && player.isPlayingAd()) {
                    mUsAnalytics.handleAdEndedByUser("0");
                }
                mUsAnalytics.handlePlayEndedByUser();
            } else {
                if (player != null && player.isPlayingAd()) {
                    mUsAnalytics.handleAdEnd("0");
                }
                mUsAnalytics.handlePlayEnd();
            }

        }
        mUsAnalytics = null;
    }

    /**
     * Acts once per program for player type 1 with a known end time. The host activity is asked to
     * change the EPG.
     */
    public void checkRequestEPG() {
        if (itemObject != null && !programRequested) {
            // The test adds a minute to the end time: with programEndTime 3,600,000 ms, the
            // request fires once the current time reaches 3,660 s.
            if (mPlayerType == 1) {
                // Request the next program one minute before the current one ends
                if (programEndTime > 0 && System.currentTimeMillis() / 1000 - 60 >= programEndTime / 1000) {
                    YuppLog.e("Player change", "Program change request");
                    programRequested = true;
                    if (getValidActivity() != null && getValidActivity() instanceof MainActivity)
                        ((MainActivity) getValidActivity()).requestChangeEPG();
                    else if (getValidActivity() != null && getActivity() instanceof PlayerActivity)
                        ((PlayerActivity) getValidActivity()).requestChangeEPG();
                }
            }
        }
    }

    /**
     * Triggers whenever a new programme started
     */

    public void triggerChangeProgramAnalytics(Object itemObject) {

        // Called when a new program starts on the same stream. The player keeps running while
        // analytics closes the old session and opens a new one flagged as auto-play. The current
        // paused or playing state is then copied into the state machine, so the new session starts
        // in that state.
        YuppLog.d(TAG, "#triggerChangeProgramAnalytics");
        this.itemObject = itemObject;
        overlayFragment.updatePlaybackRow(itemObject);
        releaseAnalytics(false);
        isAutoPlay = true;
        analyticsAutoPlay = true;
        PreferenceUtils.instance(mActivity).setBooleanPreference("analyticsAutoPlay", analyticsAutoPlay);
        programRequested = false;
        if(mUsAnalytics == null && getValidActivity() != null)
            mUsAnalytics = USAnalytics.getInstance(getValidActivity());
        initAnalytics(player, false);

        if (mYuppExoAnalyticsInterface != null) {
            mYuppExoAnalyticsInterface.updatePauseStateProgramChange();
            if(player!= null)
                YuppLog.e(TAG,"Program change"+player.getPlayWhenReady());
            if (player != null && !player.getPlayWhenReady()) {
                YuppLog.e(TAG,"Program change Paused"+player.getPlayWhenReady());
                if(USAnalytics.getPlayStateMachine() != null) {
                    USAnalytics.getPlayStateMachine().updateTempPlaystate(StateMachine.PlayerState.PAUSED);
                    USAnalytics.getPlayStateMachine().setPlayerState(StateMachine.PlayerState.PAUSED);
                }
            } else {
                if(player != null)
                    YuppLog.e(TAG,"Program change playing"+player.getPlayWhenReady());
                if(USAnalytics.getPlayStateMachine() != null) {
                    USAnalytics.getPlayStateMachine().updateTempPlaystate(StateMachine.PlayerState.PLAYING);
                    USAnalytics.getPlayStateMachine().setPlayerState(StateMachine.PlayerState.PLAYING);
                }
            }
        }
    }

    /**
     * Inflates the surface-based StyledPlayerView into mFrameLayout only when none exists or the
     * current one does not render to a SurfaceView. Otherwise the view is kept, which lets every
     * start call this.
     */
    private void setPlayerView(View view) {
        if (getValidActivity() != null) {
            mFrameLayout = view.findViewById(R.id.player_view);
            exoPlayerView = view.findViewById(R.id.promo_ExoPlayerVIew);
            if (simpleExoPlayerView == null || !(simpleExoPlayerView.getVideoSurfaceView() instanceof SurfaceView)) {
                simpleExoPlayerView = (StyledPlayerView) LayoutInflater.from(getValidActivity()).inflate(R.layout.us_exo_surface, (ViewGroup) view, false);
                if (mFrameLayout.getChildCount() > 0)
                    mFrameLayout.removeAllViews();
                // Fixed width: the height follows the video's aspect ratio.
                simpleExoPlayerView.setResizeMode(
                        AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);

                // Controls come from the overlay fragment, not from the player view.
                simpleExoPlayerView.setUseController(false);
                simpleExoPlayerView.setKeepScreenOn(true);
                mFrameLayout.addView(simpleExoPlayerView);

            }
        }
    }

    /**
     * Build new media source
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {

        MediaSource mediaSource;
        // The content type is inferred from the URI and the override extension. DASH and
        // progressive sources receive drmSessionManager, SmoothStreaming and HLS do not, and
        // unknown types throw.
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                mediaSource =
                        new DashMediaSource.Factory(mediaDataSourceFactory)
                                .setDrmSessionManager(drmSessionManager)
                                .createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_SS:
                mediaSource =
                        new SsMediaSource.Factory(mediaDataSourceFactory)
                                .createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_HLS:
                mediaSource =
                        new HlsMediaSource.Factory(mediaDataSourceFactory)
                                .createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_OTHER:
                mediaSource =
                        new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                                .setDrmSessionManager(drmSessionManager)
                                .createMediaSource(MediaItem.fromUri(uri));
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
        return mediaSource;
    }

    /* Builds the DRM session manager; ALT Balaji content fetches its licence through the SDK.
     *
     * */
    private DrmSessionManager buildDrmSessionManager(UUID uuid, String licenseUrl,
                                                     String[] keyRequestPropertiesArray) throws UnsupportedDrmException {
        // Below API 18 it returns null, so no DRM is used.
        if (Util.SDK_INT < 18) {
            return null;
        }
        boolean isALTBalaji = false;
        // The partner code check applies only to a StreamResponse with a Movie, MovieDetail or
        // TVShowEpisodes item, compared ignoring case.
        if (playerResponse instanceof StreamResponse) {
            if (itemObject instanceof Movie) {
                String partner = ((Movie) itemObject).getPartner();
                isALTBalaji = partner != null && partner.equalsIgnoreCase("alt-balaji");
            }else if (itemObject instanceof MovieDetail) {
                    String partner = ((MovieDetail) itemObject).getPartner();
                    isALTBalaji = partner != null && partner.equalsIgnoreCase("alt-balaji");
            }else if (itemObject instanceof TVShowEpisodes) {
                String partner = ((TVShowEpisodes) itemObject).getPartner();
                isALTBalaji = partner != null && partner.equalsIgnoreCase("alt-balaji");
            }
        }

        if (isALTBalaji){
            // For that partner, provisioning goes over HTTP through executePost. Key requests go
            // through the SDK media manager with the Base64 request and the partner stream id of
            // the first stream whose DRM subtype is "widevine-dash", or 0 if none matches.
            MediaDrmCallback mediaDrmCallback = new MediaDrmCallback() {
                @Override
                public byte[] executeProvisionRequest(UUID bytes, ExoMediaDrm.ProvisionRequest provisionRequest) {
                    // The provisioning data is appended as a query parameter, not sent as a body.
                    // If the request fails, the exception is passed on to the DRM session.
                    String url = provisionRequest.getDefaultUrl() + "&signedRequest=" + new String(provisionRequest.getData());
                    try {
                        return executePost(url, null, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public byte[] executeKeyRequest(UUID bytes, ExoMediaDrm.KeyRequest keyRequest) {
                    int streamId = 0;
                    for (StreamResponse.Stream stream: ((StreamResponse)playerResponse).getStreams()) {
                        if (stream.getDrmSubType().trim().equalsIgnoreCase("widevine-dash")){
                            streamId = stream.getPartnerStreamId();
                            break;
                        }
                    }
                    return YuppTVSDK.getInstance().getMediaManager().getALTDRMLicense(Base64.encodeToString(keyRequest.getData(), Base64.DEFAULT), "widevine", streamId);

                }
            };
            return new DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
                    .build(mediaDrmCallback);
        } else {
            // Other content sends key requests to licenseUrl over HTTP with the header pairs from
            // the bundle. Multi-session lets the manager hold several sessions at once.
            HttpMediaDrmCallback drmCallback =
                    new HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(false));
            if (keyRequestPropertiesArray != null) {
                // Stops at length − 1, so a trailing key without a value is dropped; e.g. 5
                // entries give 2 headers.
                for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                    drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
                }
            }
            return new DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
                    .setMultiSession(true)
                    .build(drmCallback);
        }


    }

    // Posts the data to the url and returns the response body
    private byte[] executePost(String url, byte[] data, Map<String, String> requestProperties) throws IOException {
        // Sends no body when data is null. The whole response is read into a byte array, and the
        // stream is closed even when reading fails.
        HttpDataSource.Factory manager = ((YuppApplication) getActivity().getApplication()).buildHttpDataSourceFactory(null);
        HttpDataSource dataSource = manager.createDataSource();
        if (requestProperties != null) {
            for (Map.Entry<String, String> requestProperty : requestProperties.entrySet()) {
                dataSource.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
            }
        }
        // Gzip is allowed, and an unset length reads to the end of the response.
        DataSpec spec = new DataSpec(Uri.parse(url), data, 0, 0, C.LENGTH_UNSET, null, DataSpec.FLAG_ALLOW_GZIP);
        DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, spec);
        try {
            return Util.toByteArray(inputStream);
        } finally {
            Util.closeQuietly(inputStream);
        }
    }

    /**
     * Sends a final progress event if the played event is not yet sent, records position and
     * duration (-1 when not positive) and the resume position, releases the player and drops
     * per-player objects. URL, item and bundle are cleared even when no player existed, so later
     * lifecycle rebuilds return early.
     */
    private void releasePlayer() {
        if (player != null) {
            YuppLog.e(TAG, "PlayerDuration : " + player.getCurrentPosition());
            YuppLog.e(TAG, "sourceScreen : " + sourceScreen);
            String screenSource = sourceScreen;
            // The source label comes from the overlay on Device.ANDROIDTV only for
            // "PlayerRelated", and on Device.FIRETV whenever an overlay exists.
            if (DeviceConfiguration.DEVICE_ID == Device.ANDROIDTV && overlayFragment != null && sourceScreen.equalsIgnoreCase("PlayerRelated")) {
                screenSource = overlayFragment.getScreenSource_Player();
            } else if (DeviceConfiguration.DEVICE_ID == Device.FIRETV && overlayFragment != null) {
                screenSource = overlayFragment.getScreenSource_Player();
            }

            if (!Constants.IS_PLAYED_EVENT_SENT && player.getCurrentPosition() > 1) {
                CTAnalyticsUtils.getInstance().mediaplayerEvents(getActivity(), NavigationUtils.getContentSectionCode(),
                        itemObject, screenSource, NavigationUtils.getSectionPage(),
                        player.getCurrentPosition());

            }

            playercurrentposition = player.getCurrentPosition() > 0 ? player.getCurrentPosition() : -1;
            playerduration = player.getDuration() > 0 ? player.getDuration() : -1;
            updateResumePosition();
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
            mUrl = "";
            // Ensures the next ready callback after any restart redoes overlay and premier status
            // work.
            isReInitPlayer = true;
            playerPreviewTextView.setVisibility(View.GONE);
            sendPremiumPlayerStatus((byte) 3);

        }
        
        
        mUrl = null;
        itemObject = null;
        mPlayerBundle = null;
        if (overlayFragment != null) {
            overlayFragment.resetSeekBar();
            overlayFragment.stopProgress();
        }
    }

    /**
     * Non-seekable windows store C.TIME_UNSET, and a negative position is stored as 0.
     */
    private void updateResumePosition() {
        if (player != null) {
            resumeWindow = player.getCurrentWindowIndex();
            resumePosition = (long) ((player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET));
        }
    }

    /**
     * Unset markers, so no stale resume point survives a behind-live-window rebuild.
     */
    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    /**
     * Both factories come from the application and use getActivity(), so they must run while the
     * fragment is attached.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((YuppApplication) getActivity().getApplication()).buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((YuppApplication) getActivity().getApplication()).buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Final step when nothing follows. It goes home for app-recommendation sources, stops and
     * releases the player with analytics, tells the host to exit, and finishes a PlayerActivity
     * host.
     */
    private void endOfPlayer() {

        // Playback requested from app recommendations returns to the home screen

        if (sourceScreen != null && sourceScreen.equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION)) {
            NavigationUtils.navigateToHome(mActivity);
        }

        showProgress(false);

        if (player != null) {
            //sending analytics on player stop
            releaseAnalytics(false);
            stopPlayer();
            player = null;
            eventLogger = null;
            sendPremiumPlayerStatus((byte) 3);
        }
        showControls();
        mFragmentHost.exitPlayer();

        // close the hosting activity when the player runs in PlayerActivity
        if (getActivity() instanceof PlayerActivity) {
            getActivity().finish();
        }
    }

    /**
     * Lighter release for moving to the next item: it keeps the URL, item and bundle that
     * releasePlayer clears.
     */
    public void releasePlayerForAutoPlay() {
        if (player != null) {
            updateResumePosition();

            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }
    }

    /**
     * tickle shows the overlay controls, skipped while an ad plays; overlayFragment is
     * dereferenced whenever a player exists.
     */
    private void showControls() {
        if (player != null) {
            if (!player.isPlayingAd())
                overlayFragment.tickle();
        }
    }

    /**
     * Resolves the string resource and shows it as a long toast while the fragment is attached.
     */
    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        if (getValidActivity() != null)
            Toast.makeText(getValidActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * @param show hide or show the startup error
     * @param err  Error text
     */
    public void showHideError(boolean show, final String err) {
        // Runs on the UI thread so player error callbacks can call it. The text is larger when the
        // host's current state is 1 and smaller otherwise; playerMinimised and playerMaximised
        // resize it later.
        if (getValidActivity() != null) {
            getValidActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        upNextFrame.setVisibility(View.GONE);

                        showProgress(false);
                        showHidePlayerLoading(false);

                        errorTextView.setVisibility(View.VISIBLE);
                        if (playIcon != null && playIcon.getVisibility() == View.VISIBLE) {
                            playIcon.setVisibility(View.GONE);
                        }
                        errorTextView.setText(err);
                        hidePlayerOverlay();
                        if (overlayFragment != null)
                            overlayFragment.stopProgress();

                        if (mFragmentHost.getPlayerCurrentState() == 1)
                            errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_30_5));
                        else
                            errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_15));

                    } else {
                        errorTextView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Shows the stream-message dialog with the item's image and the given message. Dismissing
     * without a button goes home for app-recommendation sources or closes the player. Every button
     * navigates and then closes the player, except subscribe, which only exits a MainActivity
     * host.
     */
    public void showErrorPopUP(Object itemObject, String Message, boolean isMobileVerified, final String sourceScreen) {
        if (getActivity() != null && isAdded()) {
            HashMap<String, String> dialogData = new HashMap<>();
            dialogData.put("dialog_key_stream_is_live", mPlayerType == 1 ? "true" : "false");
            dialogData.put("dialog_key_image_url", PlayerUtils.getChannelImage(itemObject));
            dialogData.put("dialog_key_stream_is_mobile_verified", isMobileVerified ? "true" : "false");
            dialogData.put("dialog_key_heading", Message);
            dialogData.put("dialog_key_set_cancelable", "true");

            // isActionClicked tells onDismiss whether a button already handled closing the player.
            NavigationUtils.showDialog((FragmentActivity) mActivity, DialogType.DIALOG_STREAM_MESSAGE, dialogData, new DialogListener() {
                boolean isActionClicked = false;

                @Override
                public void onDismiss() {

                    if (isAdded()) {
                        if (!isActionClicked) {
                            if (sourceScreen != null && sourceScreen.equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION)) {
                                NavigationUtils.navigateToHome(mActivity);// Once user dismiss this dialog, send it to Home..
                            } else if (mActivity instanceof PlayerActivity) {
                                ((PlayerActivity) mActivity).finish();// This code will execute once we have PlayerActivity as host activity to show Player
                            } else {
                                ((MainActivity) mActivity).exitPlayer();// This code will execute once we have MainActivity as host activity to show Player
                            }

                        }
                    }

                }

                @Override
                public void onButtonClicked(final Button button) {// Actions on this dialog..
                    if (isAdded()) {
                        isActionClicked = true;
                        if (button.getTag() != null) {
                            // Buttons are matched by tag against the localized action strings.
                            final String tag = (String) button.getTag();

                            if (tag.equalsIgnoreCase(getString(R.string.action_subscribe))) {
                                NavigationUtils.navigateToPackages(getActivity(), AnalyticsUtils.EVENT_PLAYER);
                                if (mActivity instanceof MainActivity) {
                                    ((MainActivity) mActivity).exitPlayer();
                                }
                                return;
                            } else if (tag.equalsIgnoreCase(getString(R.string.action_sign_in))) {
                                mbundle = new Bundle();
                                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, ExoPlayerFragmentNew.this.sourceScreen);
                                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, mbundle);

                                NavigationUtils.navigateToSignIn(getActivity(), ScreenType.SIGNIN_PLAYER_DIALOG.getValue(), ExoPlayerFragmentNew.this.sourceScreen);
                            } else if (tag.equalsIgnoreCase(getString(R.string.action_sign_up))) {
                                mbundle = new Bundle();
                                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, ExoPlayerFragmentNew.this.sourceScreen);
                                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_CLICK, mbundle);

                                NavigationUtils.navigateToSignUp(getActivity(), ExoPlayerFragmentNew.this.sourceScreen);
                            } else if (tag.equalsIgnoreCase(getString(R.string.action_continue_browsing))) {
                                if (sourceScreen != null && sourceScreen.equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION)) {
                                    NavigationUtils.navigateToHome(mActivity);

                                }
                            } else if (tag.equalsIgnoreCase(mActivity.getResources().getString(R.string.action_verify))) {
                                User loggedUser = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                                // A stored mobile number leads to the verify screen; none leads to
                                // the update-mobile screen.
                                if (loggedUser.getMobile() != null && !loggedUser.getMobile().isEmpty()) {
                                    NavigationUtils.navigateToUpdateMobile(getActivity(), ScreenType.MOBILE_VERIFY, sourceScreen);
                                } else {
                                    NavigationUtils.navigateToUpdateMobile(getActivity(), ScreenType.UPDATE_MOBILE, sourceScreen);
                                }

                                mbundle = new Bundle();
                                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, ExoPlayerFragmentNew.this.sourceScreen);
                                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION, mbundle);
                            }
                            if (mActivity instanceof PlayerActivity) {
                                ((PlayerActivity) mActivity).finish();// This code will execute once we have PlayerActivity as host activity to show Player
                            } else {
                                ((MainActivity) mActivity).exitPlayer();// This code will execute once we have MainActivity as host activity to show Player
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Null-safe, so it can run before the view is created.
     */
    public void showProgress(boolean show) {
        if (progressBar != null)
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Loading art and spinner shown or hidden together.
     */
    public void showHidePlayerLoading(boolean show) {
        channelIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        showProgress(show);
    }

    /**
     * Spinner only, without the channel image.
     */
    public void showHidePlayerLoading4Preview() {
        channelIcon.setVisibility(View.GONE);
        showProgress(true);
    }

    /**
     * Ends the preview without touching the player.
     */
    public void stopPreviewPlayer() {

        hasPreview = false;
        if (mPreviewTimer != null) {
            mPreviewTimer.cancel();
            mPreviewTimer = null;
        }
    }

    /**
     * Full stop: IMA loader, analytics (ended by the user), player, preview timer, up-next
     * fragment, stream index, EPG loop and premier pings.
     */
    public void stopPlayer() {
        releaseAdsLoader();
        mForeground = false;
        hasPreview = false;
        releaseAnalytics(true);
        releasePlayer();
        if (mPreviewTimer != null) {
            mPreviewTimer.cancel();
            mPreviewTimer = null;
        }
        try {
            // Removes the up-next screen if it is in the parent manager under its tag.
            Fragment fragment = getParentFragmentManager().findFragmentByTag("UpNextPlayItemFragment");
            if (fragment instanceof UpNextPlayItemFragment) {
                ((UpNextPlayItemFragment) fragment).removeUpNextFrag();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        streamPosition = 0;
        if (null != epgChechHandler) {
            epgChechHandler.removeCallbacks(epgChekRunnable);//stop once player stops or is cancelled
        }
        if (premierPingHandler != null) {
            premierPingHandler.removeCallbacks(premierStreamPingRunnable);
        }

    }

    /**
     * Docked mode: logs the dock event, shrinks any error text, and hides the overlay, logos and
     * up-next item.
     */
    public void playerMinimised() {
        AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, itemObject,
                AnalyticsUtils.EVENT_DOCK, sourceScreen);
        if (errorTextView.getVisibility() == View.VISIBLE)
            errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_15));

        hidePlayerOverlay();

        channelIcon.setVisibility(View.GONE);
        partner_logo.setVisibility(View.GONE);
        try {
            Fragment fragment = getParentFragmentManager().findFragmentByTag("UpNextPlayItemFragment");
            if (fragment instanceof UpNextPlayItemFragment) {
                ((UpNextPlayItemFragment) fragment).showHideUpNextItem(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Full-screen mode: a new overlay fragment replaces the old one and gets the item, stream
     * index and track settings; the overlay shows unless an ad is playing.
     */
    public void playerMaximised() {
        if (errorTextView != null && errorTextView.getVisibility() == View.VISIBLE)
            errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_30_5));
        if (!isOverlayPlayerReadyCalled) {
            isOverlayPlayerReadyCalled = true;
        }
        mSubtitleView.setVisibility(View.VISIBLE);

        if (itemObject != null) {
            overlayFragment = new PlaybackOverlayFragment();
            fragmentTransaction = getParentFragmentManager().beginTransaction();
            // The transaction runs later; the setters below act on the new fragment object right
            // away.
            fragmentTransaction.replace(overlayFrame.getId(), overlayFragment).commitAllowingStateLoss();
            overlayFragment.setData(playerResponse, itemObject);
            overlayFragment.setStreamPosition(streamPosition);
            overlayFragment.setScreenSource_Player(sourceScreen);
            overlayFragment.setPlayer(this);
            overlayFragment.updateSettingBtnData(this, newMappedTrackInfo,bitratekbps, subtittleLanguage, audioTrackLanguage, audiotrackList, trackSelector);
            overlayFragment.setOnPlayPauseClickedListener(this);
        }

        partner_logo.setVisibility(View.VISIBLE);
        try {
            Fragment fragment = getParentFragmentManager().findFragmentByTag("UpNextPlayItemFragment");
            if (fragment instanceof UpNextPlayItemFragment) {
                ((UpNextPlayItemFragment) fragment).showHideUpNextItem(true);
                ((UpNextPlayItemFragment) fragment).requestFocusItems(((UpNextPlayItemFragment) fragment).getKeyCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (player != null) {
            if (!player.isPlayingAd())
                showPlayerOverlay();
        }
    }

    /**
     * Also stops overlay progress updates and hides the preview banner.
     */
    public void hidePlayerOverlay() {
        overlayFrame.setVisibility(View.GONE);
        if (overlayFragment != null) overlayFragment.stopProgressAutomation();
        if (hasPreview || playerPreviewTextView.getVisibility() == View.VISIBLE)
            playerPreviewTextView.setVisibility(View.GONE);
    }

    /**
     * Only when the host's current state is 1; the overlay frame stays hidden while an error is
     * visible.
     */
    public void showPlayerOverlay() {
        if (mFragmentHost.getPlayerCurrentState() == 1) {
            if (errorTextView.getVisibility() != View.VISIBLE)
                overlayFrame.setVisibility(View.VISIBLE);
            if (overlayFragment != null) {
                overlayFragment.startProgressAutomation();
                overlayFragment.setProgramStartTime(programStartTime);
                overlayFragment.playerReady();
            }
            if (hasPreview) playerPreviewTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the ad overlay frame while an ad plays.
     */
    public void hideControlsWithoutAnim() {
        if (player != null && player.isPlayingAd()) {
            Log.e("Player", "player:GONE");
            Objects.requireNonNull(simpleExoPlayerView.getOverlayFrameLayout()).setVisibility(View.GONE);
        }
    }

    /**
     * Also forwarded to the overlay when it exists.
     */
    public void setProgramStartTime(long programStartTime) {
        this.programStartTime = programStartTime;
         if (overlayFragment != null)
        overlayFragment.setProgramStartTime(programStartTime);
    }

    /**
     * Read by checkRequestEPG.
     */
    public void setProgramEndTime(long programEndTime) {
        this.programEndTime = programEndTime;
    }

    /**
     * Uses INVISIBLE, not GONE, so layout space is kept.
     */
    public void updateSurfaceView(boolean makeVisible) {
        if (simpleExoPlayerView != null) {
            simpleExoPlayerView.setVisibility(makeVisible ? View.VISIBLE : View.INVISIBLE);
            if (simpleExoPlayerView.getVideoSurfaceView() != null) {
                simpleExoPlayerView.getVideoSurfaceView().setVisibility(makeVisible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public void showArtwork(String posterImageUrl, boolean isExoArtWork) {

        // Stops any current playback, then shows the poster. With isExoArtWork it preloads the
        // bitmap and shows the surface; otherwise the poster goes into channelIcon with a spinner.
        // playerNeedsSource is set so the next initializePlayer loads a source.
        stopPlayer();

        showHideError(false, "");
        playIcon.setVisibility(View.GONE);
        channelIcon.setBackground(null);

        mPlaybackState = LeanbackPlaybackState.IDLE;
        isAutoPlay = false;

        artURl = posterImageUrl;
        playerNeedsSource = true;
        mForeground = true;
        updateSurfaceView(true);
        if (getValidActivity() != null)
            getValidActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Guards against a detached fragment, since this runs later on the UI thread.
                    if (!isAdded()) return;
                    container.setVisibility(View.VISIBLE);
                    if (isExoArtWork) {
                        Glide.with(getActivity()).load(posterImageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                updateSurfaceView(true);
                            }
                        });
                    } else {
                        showExoPlayerView(false);
                        showProgress(true);
                        showHidePlayerLoading(true);
                        Glide.with(getActivity()).load(posterImageUrl).into(channelIcon);
                    }
                }
            });
    }

    @Override
    public
    void startPreviewTimer(long duration, final String previewMessage, final boolean isOTPScreen, final String screenSource) {
        sourceScreen = screenSource;
        setShowPreview(duration, previewMessage, isOTPScreen);
        // Counts down duration seconds (600 gives 600,000 ms), ticking each second with no work
        // per tick. On finish it stops the player and shows the preview-ended dialog, and errors
        // there are swallowed.
        mPreviewTimer = new CountDownTimer(duration * 1000L, 1000L) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (isAdded()) {
                    try {
                        player.stop();
                        player.release();

                        //Show preview ended dialog.
                        showPreviewDialog(screenSource);
                        releaseAnalytics(false);
                    } catch (Exception e) {
                    }
                }
            }
        };
        mPreviewTimer.start();
    }

    /**
     * Shows the banner and stores the message, flag and duration used by the preview-ended dialog.
     */
    @Override
    public void setShowPreview(long previewDuration, String previewMessage, boolean isOTPScreen) {
        try {
            hasPreview = true;
            this.previewMessage = previewMessage;
            this.isOTPScreen = isOTPScreen;
            this.previewDuration = previewDuration;
            playerPreviewTextView.setText(previewMessage);
            playerPreviewTextView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }    //Show preview ended dialog.

    private void showPreviewDialog(final String screenSource) {
        YuppLog.e(TAG, "#showPreviewDialog#screenSource :: " + screenSource);
        if (getActivity() == null || !isAdded()) return;
        // A negative previewDuration falls back to the player's duration in seconds.
        if (previewDuration < 0 && player != null)
            previewDuration = player.getDuration() / 1000L;
        releaseAnalytics(false);
        if (player.getCurrentPosition() > 1)
            CTAnalyticsUtils.getInstance().mediaplayerEvents(getActivity(), NavigationUtils.getContentSectionCode(), itemObject, sourceScreen, NavigationUtils.getSectionPage(), player.getCurrentPosition());
        HashMap hashMap = new HashMap();

        hashMap.put("dialog_key_stream_is_live", mPlayerType == 1 ? "true" : "false");
        hashMap.put("dialog_key_stream_is_mobile_verified", isOTPScreen ? "true" : "false");
        hashMap.put("dialog_key_image_url", PlayerUtils.getChannelImage(itemObject));
        hashMap.put("dialog_key_heading", getString(R.string.ten_minutes_preview_ended, PlayerUtils.getFormattedDuration("" + previewDuration)));
        hashMap.put("dialog_key_message", previewMessage);
        hashMap.put("dialog_key_set_cancelable", "true");
        // Buttons and dismissal behave as in showErrorPopUP; the preview is stopped right after
        // the dialog is requested.
        NavigationUtils.showDialog((FragmentActivity) mActivity, DialogType.DIALOG_STREAM_MESSAGE, hashMap, new DialogListener() {
            boolean isActionClicked = false;

            public void onButtonClicked(Button button) {
                if (isAdded()) {
                    isActionClicked = true;
                    if (button.getTag() == null) return;
                    String btnVal = (String) button.getTag();
                    if (btnVal.equalsIgnoreCase(getString(R.string.action_subscribe))) {
                        NavigationUtils.navigateToPackages(getActivity(), AnalyticsUtils.EVENT_PLAYER);
                        if (mActivity instanceof MainActivity) {
                            ((MainActivity) mActivity).exitPlayer();
                        }
                        return;
                    } else if (btnVal.equalsIgnoreCase(getString(R.string.action_sign_in))) {
                        //Analytics
                        mbundle = new Bundle();
                        mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource);
                        CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, mbundle);

                        NavigationUtils.navigateToSignIn(getActivity(), ScreenType.SIGNIN_PLAYER_DIALOG.getValue(), screenSource);
                    } else if (btnVal.equalsIgnoreCase(getString(R.string.action_sign_up))) {
                        //Analytics
                        mbundle = new Bundle();
                        mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource);
                        CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_CLICK, mbundle);

                        NavigationUtils.navigateToSignUp(getActivity(), sourceScreen);
                    } else if (btnVal.equalsIgnoreCase(getString(R.string.action_continue_browsing))) {
                        if (screenSource != null && screenSource.equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION)) {
                            NavigationUtils.navigateToHome(mActivity);
                        }
                    } else if (btnVal.equalsIgnoreCase(mActivity.getResources().getString(R.string.action_verify))) {
                        User user = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                        if (user.getMobile() == null || user.getMobile().isEmpty()) {
                            // Navigate to enter mobile screen.
                            NavigationUtils.navigateToUpdateMobile(getActivity(), ScreenType.UPDATE_MOBILE, sourceScreen);
                        } else {
                            // Navigate to OTP verify screen
                            NavigationUtils.navigateToUpdateMobile(getActivity(), ScreenType.MOBILE_VERIFY, sourceScreen);
                        }
                        //Analytics
                        mbundle = new Bundle();
                        mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen);
                        CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION, mbundle);
                    }

                    if (mActivity instanceof PlayerActivity) {
                        ((PlayerActivity) mActivity).finish();
                    } else {
                        ((MainActivity) mActivity).exitPlayer();
                    }
                }
            }

            @Override
            public void onDismiss() {
                if (isAdded() && !isActionClicked) {
                    if (screenSource != null && screenSource.equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION)) {
                        NavigationUtils.navigateToHome(mActivity);
                    } else {
                        if (mActivity instanceof PlayerActivity) {
                            ((PlayerActivity) mActivity).finish();
                        } else {
                            ((MainActivity) mActivity).exitPlayer();
                        }
                    }

                }
            }
        });
        // Clears hasPreview and the timer so the ended handlers and the timer don't show the
        // dialog again.
        stopPreviewPlayer();
    }

    /**
     * Lets callers clear the preview flag without cancelling the timer.
     */
    public void resetPreviewFlag() {
        hasPreview = false;
    }

    @Override
    public void setJioAdObject(JioAdsManager jioAdsManager) {
        this.jioAdsManager = jioAdsManager;
    }

    /**
     * Entry point for a new item. When the session country code is "IN", the ad URL is non-empty
     * and an ads manager is set, the ad frame is shown and cached and playback waits on the ad
     * callbacks; otherwise playback starts directly.
     */
    public void startPlayer(final Object streams, String adUrl, final Object item, final int seekPosition, final Object playerResponse, final String dayCode, final boolean isMpd, final String certificate) {
        YuppLog.e(TAG, "#startPlayer" + sourceScreen);
        // Jio ads play before the stream for sessions in India when an ad url is given
        if (YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().equalsIgnoreCase("IN") && adUrl != null && !adUrl.isEmpty() && jioAdsManager != null) {
            channelIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            adFrameLayout.setVisibility(View.VISIBLE);
            jioAdsManager.cacheAd(adFrameLayout);
            callJioAdBeforePlayerStart(streams, adUrl, item, seekPosition, playerResponse, dayCode, isMpd, certificate);
        } else {
            callStartPlayerAfterJioAdCompletedOrFailed(streams, adUrl, item, seekPosition, playerResponse, dayCode, isMpd, certificate);
        }
    }

    // Loads the Jio ad and starts playback once it completes or fails
    private void callJioAdBeforePlayerStart(final Object streams, final String adurl, final Object item, final int seekPosition, final Object playerResponse, final String dayCode, final boolean isMpd, final String certificate) {
        // Each ad outcome hides the ad frame, shows the loading art and continues with the same
        // arguments. It then replaces the ads manager with a fresh one bound to this fragment for
        // the next start.
        try {
            jioAdsManager.loadJioAds(adFrameLayout, new JioAdsManager.JIOAdsListener() {
                @Override
                public void jioAdRender() {
                    // A rendered ad means the IMA ad tag will be left out.
                    isJioAdFailed = false;
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void jioAdCompleted() {
                    isJioAdFailed = false;
                    YuppLog.e(TAG, "Jio Ad Completed");
                    channelIcon.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    adFrameLayout.setVisibility(View.GONE);
                    callStartPlayerAfterJioAdCompletedOrFailed(streams, adurl, item, seekPosition, playerResponse, dayCode, isMpd, certificate);
                    isJioAdFailed = false;
                    jioAdsManager = new JioAdsManager(getActivity(), ExoPlayerFragmentNew.this);
                    setJioAdObject(jioAdsManager);
                }

                @Override
                public void jioAdFailed() {
                    // A failed ad keeps isJioAdFailed true, so the IMA ad tag is attached instead.
                    isJioAdFailed = true;
                    YuppLog.e(TAG, "Jio Ad LoadFailed");
                    channelIcon.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    adFrameLayout.setVisibility(View.GONE);
                    callStartPlayerAfterJioAdCompletedOrFailed(streams, adurl, item, seekPosition, playerResponse, dayCode, isMpd, certificate);
                    jioAdsManager = new JioAdsManager(getActivity(), ExoPlayerFragmentNew.this);
                    setJioAdObject(jioAdsManager);
                }
            });
        } catch (Exception e) {
            isJioAdFailed = true;
            YuppLog.e(TAG, "Jio Ad LoadFailed");
            channelIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            adFrameLayout.setVisibility(View.GONE);
            callStartPlayerAfterJioAdCompletedOrFailed(streams, adurl, item, seekPosition, playerResponse, dayCode, isMpd, certificate);
            isJioAdFailed = false;
            jioAdsManager = new JioAdsManager(getActivity(), ExoPlayerFragmentNew.this);
            setJioAdObject(jioAdsManager);
        }
    }

    /**
     * Resets per-start state, looks up a promo URL, sends start analytics and prepares the overlay
     * fragment. It then posts playerInitRunnable, which resolves the URL and ad tag and either
     * plays the promo first or calls initializePlayer.
     */
    private void callStartPlayerAfterJioAdCompletedOrFailed(Object objectUrl, String adTagUri, Object itemObject,
                                                            int startPosition, Object response, String dayCode, boolean isDrm, String certificate) {

        playIcon.setVisibility(View.GONE);
        this.isDrm = isDrm;
        skipAd = false;
        this.certificate = certificate;
        this.programRequested = false;
        seekPosition = startPosition;
        this.dayCode = dayCode;
        startTimeInMillsec = 0;
        this.playerobject = itemObject;
        promoUrl = null;
        // Partner code taken from whichever response type was passed; any other type gives null.
        if (response instanceof StreamResponse) {
            partnercode = ((StreamResponse) response).getPartnerCode();
        } else if (response instanceof ChannelStreamResponse) {
            partnercode = ((ChannelStreamResponse) response).getPartnerCode();
        } else if (response instanceof PremierStreamResponse) {
            partnercode = ((PremierStreamResponse) response).getStreams().getPartnerCode();
        } else {
            partnercode = null;
        }

        List<AppConfig.ContentPartner> promolist = YuppTVSDK.getInstance().getPreferenceManager().getContentPartnerList();
        // The first partner whose code is a substring of the response's partner code wins; e.g.
        // partner code "abc-hd" matches an entry "abc". A null partner code gives no promo.
        if (promolist != null && promolist.size() > 0) {
            int itemPromo = promolist.size();
            YuppLog.e(TAG, "partnercode :: " + partnercode);
            for (int p = 0; p < itemPromo; p++) {
                if (partnercode != null && partnercode.contains(promolist.get(p).getCode())) {
                    promoUrl = promolist.get(p).getPromoStreamUrl();
                    break;
                } else {
                    promoUrl = null;
                }
            }
        } else {
            promoUrl = null;
        }
        YuppLog.e(TAG, "PromUrl :: " + promoUrl);
        // A player still running from the previous item reports its progress before being
        // replaced.
        if (player != null && player.getCurrentPosition() > 1) {
            YuppLog.e(TAG, "ContentSction" + NavigationUtils.getContentSectionCode());
            CTAnalyticsUtils.getInstance().mediaplayerEvents(getActivity(),NavigationUtils.getContentSectionCode(), this.itemObject, sourceScreen,NavigationUtils.getSectionPage(), player.getCurrentPosition());
        }

        try {
            YuppLog.e(TAG, "Contentsction  ::: " + NavigationUtils.getContentSectionCode());
            // For recommended episodes started from "PlayerRelated", or for any recommended
            // movies, the source label is the overlay's.
            if (NavigationUtils.getContentSectionCode() != null && NavigationUtils.getContentSectionCode().equalsIgnoreCase("Recommended Episodes") && overlayFragment != null && sourceScreen.equalsIgnoreCase("PlayerRelated")) {
                sourceScreen = overlayFragment.getScreenSource_Player();
            }

            if (overlayFragment != null && NavigationUtils.getContentSectionCode() != null && NavigationUtils.getContentSectionCode().equalsIgnoreCase("Recommended Movies")) {
                sourceScreen = overlayFragment.getScreenSource_Player();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // IS_AUTO_PLAY is set by the EPG auto-play path and consumed once here to label the source
        // as auto-play.
        if (Constants.IS_AUTO_PLAY) {
            Constants.IS_AUTO_PLAY = false;
            sourceScreen = AnalyticsUtils.SCREEN_SOURCE_CATCH_UP_PLAYER + " -   " + "AutoPlay" + "   - " + NavigationUtils.getContentSectionCode();
            CTAnalyticsUtils.getInstance().mediaplayerEvents(mActivity,NavigationUtils.getContentSectionCode(), this.playerobject, sourceScreen,NavigationUtils.getSectionPage(), 0);
        } else {
            CTAnalyticsUtils.getInstance().mediaplayerEvents(mActivity,NavigationUtils.getContentSectionCode(), this.playerobject, sourceScreen,NavigationUtils.getSectionPage(), 0);
        }
        // Lets releasePlayer send its final progress event for this item.
        Constants.IS_PLAYED_EVENT_SENT = false;


        if (getValidActivity() != null) {

            getValidActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    overlayFrame.setVisibility(View.GONE);
                }
            });
            // Keeps the existing surface view when it can be reused.
            setPlayerView(this.container);
            // The first start creates the overlay; later starts reuse it through updatePlayItem
            // and reset the ready flag.
            if (overlayFragment == null) {
                overlayFragment = new PlaybackOverlayFragment();
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(overlayFrame.getId(), overlayFragment).commitAllowingStateLoss();
                overlayFragment.setData(response, itemObject);
                overlayFragment.setStreamPosition(streamPosition);
                overlayFragment.setScreenSource_Player(sourceScreen);
                overlayFragment.setPlayer(this);

            } else {
                isOverlayPlayerReadyCalled = false;
                overlayFragment.updatePlayItem(response, itemObject);
                overlayFragment.setStreamPosition(streamPosition);
                overlayFragment.setScreenSource_Player(sourceScreen);
                overlayFragment.setPlayer(this);
            }
            overlayFragment.setOnPlayPauseClickedListener(this);

            playerInitRunnable = () -> {

                YuppLog.e(TAG, "#Adurl : " + adTagUri);
                // The ad tag gets timestamp substitution, then IFA substitution below. With a
                // stream list, the selected stream's own ad replaces it.
                adTagUriString = PlayerUtils.replaceTimeStampInAd(itemObject, adTagUri);
                YuppLog.e(TAG, "#adTagUriString : " + adTagUriString);

                this.itemObject = itemObject;
                playerResponse = response;
                mStreamList = null;
                // The player type is recomputed from the new item before analytics and type-1
                // features read it.
                mPlayerType = PlayerUtils.getPlayerType(itemObject);
                if (mPlayerType == 1) {
                    PlayerUtils.saveResentChannel(mActivity, itemObject);
                }

                AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, this.itemObject, AnalyticsUtils.EVENT_PLAYER, sourceScreen);
                if (objectUrl instanceof String) {
                    mUrl = (String) objectUrl;
                } else if (objectUrl instanceof List) {
                    mStreamList = (List) objectUrl;
                    Stream stream = (Stream) mStreamList.get(streamPosition);
                    mUrl = stream.getStreamUrl();
                    adTagUriString = PlayerUtils.replaceTimeStampInAd(itemObject, PlayerUtils.getAdUrl(stream.getAdDetails()));

                }
                adTagUriString = PlayerUtils.replaceIFA(mActivity, adTagUriString);
                YuppLog.e(TAG, "#adTagUriString#IFA_REPLACED :: " + adTagUriString);

                YuppLog.e(TAG, "Stream url" + mUrl);
                // A missing URL shows the unknown-error text and no player is built.
                if (mUrl == null || mUrl.isEmpty()) {
                    showHideError(true, getString(com.evberen.firetv.R.string.video_error_unknown_error));
                } else {
                    mPlayerBundle = new Bundle();
                    mPlayerBundle.putString("playerurl", mUrl);
                    // DRM bundle: the widevine scheme UUID, no extra headers, and the certificate
                    // string as license URL. A ParserException leaves the scheme out, so playback
                    // starts without DRM.
                    if (this.isDrm) {
                        try {
                            mPlayerBundle.putString("drm_scheme_uuid", Utils.getDrmUuid("widevine").toString());
                        } catch (ParserException e) {
                            e.printStackTrace();
                        }
                        mPlayerBundle.putStringArray("drm_key_request_properties", new String[0]);
                        mPlayerBundle.putString("drm_license_url", certificate);
                    }
                    // A promo, when present, plays first; initializeAfterPromURL then starts the
                    // main stream with this bundle.
                    if (promoUrl != null && promoUrl.length() != 0) {
                        promoUrlPlayer(promoUrl);
                    } else {
                        exoPlayerView.setVisibility(View.GONE);
                        mFrameLayout.setVisibility(View.VISIBLE);
                        initializePlayer(mPlayerBundle);
                    }
                }
            };
            mHandler.post(playerInitRunnable);
        }
    }

    /**
     * After 350 ms, shows the ad overlay if an ad is playing at that moment.
     */
    public void showOverLayLayoutIfAny() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (player != null && player.isPlayingAd())
                    simpleExoPlayerView.getOverlayFrameLayout().setVisibility(View.VISIBLE);

            }
        }, 350);
    }

    /**
     * Removes only the repeating ticks; the pending commit still fires 500 ms later and seeks.
     */
    private void stopSeekBar() {
        if (forwardSeekHandler != null && forwardSeekBar != null) {
            forwardSeekHandler.removeCallbacks(forwardSeekBar);
        }
        if (backwardSeekHandler != null && backwardSeekBar != null) {
            backwardSeekHandler.removeCallbacks(backwardSeekBar);
        }
    }

    //When Seek Start performed.
    private void sendOnSeekStartEvent() {
        // Records the start position, so a player must exist.
        YuppLog.d(TAG, "#sendOnSeekStartEvent");
        if (mUsAnalytics != null) {
            mUsAnalytics.handleSeekStart((int) player.getCurrentPosition());
        }
        seekStartPosition = player.getCurrentPosition();
        isSeekStart = true;
    }

    //When Seek End processed.
    private void sendOnSeekEndEvent() {
        // Schedules runnableSeekBar 600 ms later, replacing any pending copy, so bursts closer
        // than 600 ms report one end with the latest position.
        YuppLog.d(TAG, "#sendOnSeekEndEvent");
        mHandler.removeCallbacks(runnableSeekBar);
        mHandler.postDelayed(runnableSeekBar, 600);
        AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, this.itemObject, AnalyticsUtils.EVENT_SEEK, sourceScreen);
        isSeekStart = false;

    }

    /**
     * During an ad, only DPAD_CENTER is special: it focuses the ad overlay before the host handles
     * the key. During content, left and right seek while the seek bar is focusable, rewind and
     * fast-forward always seek, and the channel keys switch channels on Device.LEBARA_COSHIP.
     * Play/pause is consumed here and handled in onKeyUp; other keys go to the host.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        YuppLog.e(TAG, "#onKeyDown keyCode :" + keyCode);
        if (player != null && player.isPlayingAd()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                simpleExoPlayerView.getOverlayFrameLayout().requestFocus();
                return mFragmentHost.callSuperOnKeyDown(keyCode, event);
            }
        } else if (player != null && !player.isPlayingAd()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                default:
                    return mFragmentHost.callSuperOnKeyDown(keyCode, event);

                case KeyEvent.KEYCODE_BACK:
                    return mFragmentHost.callSuperOnKeyDown(keyCode, event);

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    YuppLog.e(TAG, "#onKeyDown#KEYCODE_DPAD_LEFT");
                    if (player != null && overlayFragment != null && overlayFragment.isSeekBarFocusable()) {
                        // The first press of a burst reads the start from the overlay's current
                        // time; repeats keep adding to it.
                        if (!isRewindPressed) {
                            isRewindPressed = true;
                            backwardSeek = overlayFragment.getCurrentTime();
                        }
                        // Only the initial key-down (repeat count 0) starts the tick loop, so
                        // auto-repeat events add no extra loops. Handler treats a negative delay
                        // as 0, so the first tick runs at once.
                        if (event.getRepeatCount() == 0) {
                            backwardSeekHandler.postDelayed(backwardSeekBar, -1000);
                        }
                        return true;
                    }
                    return false;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    YuppLog.e(TAG, "#onKeyDown#KEYCODE_DPAD_RIGHT");
                    if (player != null && overlayFragment != null && overlayFragment.isSeekBarFocusable()) {
                        if (!isForwardPressed) {
                            isForwardPressed = true;
                            forwardSeek = overlayFragment.getCurrentTime();
                        }
                        if (event.getRepeatCount() == 0) {
                            forwardSeekHandler.postDelayed(forwardSeekBar, -1000);
                        }
                        return true;
                    }
                    return false;
                // Consumed on key-down; the toggle happens on key-up.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    return true;
                // The channel keys break out of the switch and still reach the host below.
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    if (DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP) {
                        if (overlayFragment != null) {
                            overlayFragment.selectPreviousChannel();
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_CHANNEL_UP:
                    if (DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP) {
                        if (overlayFragment != null) {
                            overlayFragment.selectNextChannel();
                        }
                    }
                    break;

                // Rewind seeks without the focusable check used by DPAD_LEFT.
                case KeyEvent.KEYCODE_MEDIA_REWIND: {
                    YuppLog.e(TAG, "#onKeyDown#KEYCODE_MEDIA_REWIND");
                    if (player != null && overlayFragment != null) {
                        if (!isRewindPressed) {
                            isRewindPressed = true;
                            backwardSeek = overlayFragment.getCurrentTime();
                        }
                        if (event.getRepeatCount() == 0) {
                            backwardSeekHandler.postDelayed(backwardSeekBar, -1000);
                        }
                    }
                    return true;
                }

                // Fast-forward counterpart of the rewind key.
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                    if (player != null && overlayFragment != null) {
                        if (!isForwardPressed) {
                            isForwardPressed = true;
                            forwardSeek = overlayFragment.getCurrentTime();
                        }
                        if (event.getRepeatCount() == 0) {
                            forwardSeekHandler.postDelayed(forwardSeekBar, -1000);
                        }
                    }
                    return true;
                }
            }
        }
        return mFragmentHost.callSuperOnKeyDown(keyCode, event);
    }

    /**
     * Ends seek bursts and handles play and pause keys while content, not an ad, plays. Other
     * keys, and every key during an ad, go to the host.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        YuppLog.e(TAG, "#onKeyUp keyCode :" + keyCode);
        if (player != null && !player.isPlayingAd()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    YuppLog.e(TAG, "#onKeyUp:: KEYCODE_MEDIA_PLAY_PAUSE");
                    if (player != null && overlayFragment != null) {
                        // The icon shows when this press pauses, and togglePlayback receives the
                        // opposite of the current play-when-ready.
                        playIcon.setVisibility(player.getPlayWhenReady() ? View.VISIBLE : View.GONE);
                        overlayFragment.togglePlayback(!player.getPlayWhenReady());
                        return true;
                    }
                    break;
                // Consumed so the host does not act on it.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    YuppLog.d(TAG, "#onKeyUp:: KEYCODE_MEDIA_PLAY");
                    if (overlayFragment != null && player != null && !player.getPlayWhenReady()) {
                        playIcon.setVisibility(View.GONE);
                        overlayFragment.togglePlayback(true);
                    }
                    return true;

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    YuppLog.d(TAG, "#onKeyUp:: KEYCODE_MEDIA_PAUSE");
                    if (overlayFragment != null && player != null && player.getPlayWhenReady()) {
                        playIcon.setVisibility(View.VISIBLE);
                        overlayFragment.togglePlayback(false);
                    }
                    return true;


                // Key-up stops the ticks, clears both press flags, sends a seek start if none was
                // sent, then schedules the seek-end report.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (player != null && (overlayFragment != null) && overlayFragment.isSeekBarFocusable()) {
                        stopSeekBar();
                        isForwardPressed = false;
                        isRewindPressed = false;
                        overlayFragment.updateGoLiveButtonOnSeek();
                        if (!isSeekStart) {
                            sendOnSeekStartEvent();
                        }
                        sendOnSeekEndEvent();
                        return true;
                    } else {
                        return false;
                    }
                // Brings up the controls and moves focus into the overlay.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    YuppLog.e(TAG, "#onKeyUp:: KEYCODE_DPAD_DOWN");
                    if (overlayFragment != null) {
                        showControls();
                        overlayFragment.requestFocus();
                    }
                    return true;
                // Same burst ending as the D-pad keys, without the focusable check.
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                    if (player != null && overlayFragment != null) {
                        stopSeekBar();
                        isRewindPressed = false;
                        isForwardPressed = false;
                        overlayFragment.updateGoLiveButtonOnSeek();
                        if (!isSeekStart) {
                            sendOnSeekStartEvent();
                        }
                        sendOnSeekEndEvent();
                    }
                    return true;
                }
                default:
                    return mFragmentHost.callSuperOnKeyUp(keyCode, event);
            }
        }
        return mFragmentHost.callSuperOnKeyUp(keyCode, event);
    }

    /**
     * Pauses only a playing player; the loading art is hidden in every case.
     */
    private void pauseContent() {
        YuppLog.e(TAG, "#pauseContent");
        if (player != null && player.getPlayWhenReady()) {
            playIcon.setVisibility(View.VISIBLE);
            player.setPlayWhenReady(false);
            YuppLog.e(TAG, "#pauseContent#pause");
        }
        showHidePlayerLoading(false);
    }

    /**
     * Shows the surface even when no player exists.
     */
    private void resumeContent() {
        if (player != null) {
            playIcon.setVisibility(View.GONE);
            player.setPlayWhenReady(true);
        }
        showExoPlayerView(true);
    }

    /**
     * Clears the ad tag and ad overlay views and releases the IMA loader, so the next initAds
     * builds a new one.
     */
    private void releaseAdsLoader() {
        if (imaAdsLoader != null) {
            try {
                adTagUriString = null;
                if (simpleExoPlayerView != null && simpleExoPlayerView.getOverlayFrameLayout() != null) {
                    simpleExoPlayerView.getOverlayFrameLayout().removeAllViews();
                }

                imaAdsLoader.release();
                imaAdsLoader = null;
                FrameLayout overlayFrameLayout = simpleExoPlayerView.getOverlayFrameLayout();
                Objects.requireNonNull(overlayFrameLayout).setVisibility(View.INVISIBLE);
                simpleExoPlayerView.getOverlayFrameLayout().removeAllViews();
            } catch (Exception e) {
                YuppLog.e(TAG, "#createAdsMediaSource::Exception()" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void setSourceScreen(String sourceScreen) {
        this.sourceScreen = sourceScreen;
    }

    /**
     * Walks the source exception's cause chain for BehindLiveWindowException; errors of other
     * types return false.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * True for a source error whose chain holds an InvalidResponseCodeException while the top
     * cause's message is exactly "Response code: 403"; other codes return false.
     */
    private boolean isTokenExpired(ExoPlaybackException e) {
        YuppLog.e("tokenExpired", "got token expired exception" + e.getCause().getMessage());
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof HttpDataSource.InvalidResponseCodeException && e.getCause().getMessage().equals("Response code: 403")) {
                YuppLog.e("tokenExpired", "403 response so trying to get stream again");
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Asks whether to keep watching. "Continue watching", or dismissing without a button, restarts
     * the host's interaction handler; any other button closes the player.
     */
    public void showPlayerInteractionDialog() {
        HashMap<String, String> atts = new HashMap<>();
        if (getValidActivity() != null) {
            NavigationUtils.showDialog((FragmentActivity) getValidActivity(), DialogType.DIALOG_PLAYER_INTERACTION_MESSAGE, atts, new DialogListener() {

                boolean isActionClicked = false;

                @Override
                public void onButtonClicked(Button button) {
                    if (isAdded()) {
                        isActionClicked = true;
                        if (button.getTag().equals(getString(R.string.action_continue_watching))) {
                            if (mActivity instanceof PlayerActivity) {
                                ((PlayerActivity) mActivity).startPlayerInteractionHandler();
                            } else {
                                ((MainActivity) mActivity).startPlayerInteractionHandler();
                            }
                        } else {
                            if (mActivity instanceof PlayerActivity) {
                                ((PlayerActivity) mActivity).finish();
                            } else {
                                ((MainActivity) mActivity).exitPlayer();
                            }
                        }
                    }

                }

                @Override
                public void onDismiss() {
                    if (isAdded() && !isActionClicked) {
                        if (mActivity instanceof PlayerActivity) {
                            ((PlayerActivity) mActivity).startPlayerInteractionHandler();
                        } else {
                            ((MainActivity) mActivity).startPlayerInteractionHandler();
                        }
                    }

                }
            });
        }
    }

    /**
     * Returns 0 without a player; ExoPlayer reports C.TIME_UNSET when the duration is unknown.
     */
    @Override
    public long getDuration() {
        return player != null ? player.getDuration() : 0;

    }

    @Override
    public void seekToDefaultPosition() {
        if (player != null)
            player.seekToDefaultPosition();
    }

    @Override
    public boolean isCurrentWindowDynamic() {
        return player != null && player.isCurrentWindowDynamic();
    }

    /**
     * Negative positions and a missing player both read as 0.
     */
    @Override
    public long getCurrentPosition() {
        return player != null && player.getCurrentPosition() > 0 ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getBufferedPosition() {
        return player != null ? player.getBufferedPosition() : 0;
    }

    @Override
    public void seekTo(long value) {
        if (player != null)
            player.seekTo(value);
    }

    @Override
    public boolean isForwardPressed() {
        return isForwardPressed;
    }

    @Override
    public boolean isRewindPressed() {
        return isRewindPressed;
    }

    /**
     * Returns -1 when dayCode is not numeric.
     */
    @Override
    public int getDayCode() {
        try {
            return Integer.parseInt(dayCode);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Applies only while paused and not in an ad, so the icon never covers running playback.
     */
    @Override
    public void togglePlayPauseIconVisibility(int visibilityMode) {
        YuppLog.e(TAG, "#togglePlayPauseIconVisibility::" + visibilityMode);
        if (player != null && !player.getPlayWhenReady() && !player.isPlayingAd()) {
            playIcon.setVisibility(visibilityMode);
        }

    }

    /**
     * Switches to another stream of the list chosen in the overlay. The index is stored even when
     * out of range, and only a valid index restarts playback from 0 with the same ad tag.
     */
    @Override
    public void playStreamFromMultiStream(int streamPosition) {
        this.streamPosition = streamPosition;
        if (mStreamList != null && streamPosition < mStreamList.size()) {
            releaseAnalytics(true);
            // The media player event is sent only when a player is present and reports more than
            // 1 ms of progress before the release.
            if (player != null && player.getCurrentPosition() > 1) {
                CTAnalyticsUtils.getInstance().mediaplayerEvents(getActivity(), NavigationUtils.getContentSectionCode(),
                        itemObject, sourceScreen, NavigationUtils.getSectionPage(), player.getCurrentPosition());
            }
            releasePlayerForAutoPlay();
            isAutoPlay = true;
            analyticsAutoPlay = true;
            YuppLog.d(TAG, "startPlayer 5");
            startPlayer(mStreamList, adTagUriString, itemObject, 0, playerResponse, dayCode, isDrm, certificate);
        }
    }

    /**
     * Null when detached, so callers can skip UI work after removal.
     */
    private Activity getValidActivity() {
        if (getActivity() != null && isAdded()) {
            return getActivity();
        }
        return null;
    }

    /**
     * Sends a play or pause event for the current item.
     */
    private void sendPlayPauseEvent(boolean isPaused) {
        if (!isPaused)
            AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_PLAY, sourceScreen);
        else
            AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_PAUSE, sourceScreen);
    }

    /**
     * Called every second from the EPG loop. Position and duration go to analytics, as -1 when not
     * positive; a player must exist whenever analytics does.
     */
    public void updatePosition() {
        if (mUsAnalytics != null) {
            mUsAnalytics.setPlayerPosition(player.getCurrentPosition() > 0 ? player.getCurrentPosition() : -1);
            mUsAnalytics.setTotalDuration(player.getDuration() > 0 ? player.getDuration() : -1);
        }

    }

    /**
     * Builds a new listener on every call but creates the loader only when none exists, so a
     * reused loader keeps the listener it was built with.
     */
    public void initAds() {
        imaAdEventListener = adEvent -> {
            AdEvent.AdEventType adEventType = adEvent.getType();

            adEvent.getAd();

            switch (adEventType) {
                // Loading: spinner on, partner logo hidden.
                case LOADED:
                    showProgress(true);
                    partner_logo.setVisibility(View.GONE);
                    YuppLog.e("AdEvent ::", "LOADED : ");
                    break;
                // Ad start: hides loading, plays, reports a pre-roll start, and shows the ad
                // overlay only when the host's current state is 1.
                case STARTED:
                    YuppLog.e("AdEvent ::", "STARTED : ");
                    isAdPlaying = true;
                    if (player != null) {
                        showHidePlayerLoading(false);
                        showProgress(false);
                        togglePlayer(true);
                    }
                    if (mUsAnalytics != null) {
                        mUsAnalytics.handleAdStart(AdPosition.PREROLL);
                    }
                    if (mActivity != null && mFragmentHost.getPlayerCurrentState() == 1) {
                        if (player != null && player.isPlayingAd()) {
                            simpleExoPlayerView.getOverlayFrameLayout().setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (player != null && player.isPlayingAd()) {
                            simpleExoPlayerView.getOverlayFrameLayout().setVisibility(View.GONE);
                        }
                    }

                    break;
                case PAUSED:
                    YuppLog.e("AdEvent ::", "PAUSED : ");
                    break;
                case RESUMED:
                    YuppLog.e("AdEvent ::", "RESUMED : ");
                    break;
                // Skipped: logo back and skip reported; content resumes through the later
                // completion events.
                case SKIPPED:
                    partner_logo.setVisibility(View.VISIBLE);
                    if (mUsAnalytics != null) {
                        mUsAnalytics.handleAdSkipped("0");
                    }
                    YuppLog.e("AdEvent ::", "SKIPPED : ");
                    break;
                // Ad end: clears the ad overlay and its focus, shows the playback overlay, resumes
                // content at seekPosition, and creates the overlay fragment when none exists.
                case COMPLETED:
                    YuppLog.e("AdEvent ::", "COMPLETED : ");
                    partner_logo.setVisibility(View.VISIBLE);
                    if (simpleExoPlayerView != null && simpleExoPlayerView.getOverlayFrameLayout() != null)
                        simpleExoPlayerView.getOverlayFrameLayout().setVisibility(View.GONE);
                    try {
                        simpleExoPlayerView.getOverlayFrameLayout().removeAllViews();
                    } catch (Exception ignored) {
                    }
                    try {
                        simpleExoPlayerView.getOverlayFrameLayout().setFocusable(false);
                        simpleExoPlayerView.getOverlayFrameLayout().setFocusableInTouchMode(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mFragmentHost.getPlayerState() == 1)
                        showPlayerOverlay();
                    isAdPlaying = false;
                    if (mUsAnalytics != null)
                        mUsAnalytics.handleAdEnd("0");
                    togglePlayer(true);
                    if (seekPosition > 0 && player != null) {
                        player.seekTo(seekPosition);
                    }
                    if (overlayFragment == null) {
                        overlayFragment = new PlaybackOverlayFragment();
                        Bundle fragmentArgs = new Bundle();
                        // itemObject must be Parcelable for these arguments, or the cast throws.
                        fragmentArgs.putParcelable("play_item", (Parcelable) itemObject);
                        fragmentArgs.putParcelable("info_play_item", (Parcelable) itemObject);
                        overlayFragment.setArguments(fragmentArgs);
                        getParentFragmentManager().beginTransaction().replace(overlayFrame.getId(), overlayFragment).commit();
                        overlayFragment.setSeekBarOnKeyListener(onKeyListener);
                    }
                    if (overlayFragment != null) {
                        overlayFragment.playerReady();
                    }
                    startTimeInMillsec = System.currentTimeMillis();
                    break;
                // TAPPED and ALL_ADS_COMPLETED fall through to the fetch-error handling. All three
                // end the ad state, resume content at seekPosition and re-show the overlay.
                case TAPPED:
                case ALL_ADS_COMPLETED:
                case AD_BREAK_FETCH_ERROR:
                    YuppLog.e("AdEvent ::", "AD_BREAK_FETCH_ERROR : ");
                    partner_logo.setVisibility(View.VISIBLE);
                    isAdPlaying = false;
                    if (simpleExoPlayerView != null && simpleExoPlayerView.getOverlayFrameLayout() != null)
                        simpleExoPlayerView.getOverlayFrameLayout().setVisibility(View.GONE);
                    try {
                        simpleExoPlayerView.getOverlayFrameLayout().removeAllViews();
                    } catch (Exception ignored) {
                    }
                    if (mUsAnalytics != null)
                        mUsAnalytics.handleAdEnd("0");
                    togglePlayer(true);
                    if (seekPosition > 0 && player != null) {
                        player.seekTo(seekPosition);
                    }
                    // The overlay is re-attached only while the activity is alive and the host is
                    // in state 1; failures are ignored.
                    try {
                        if (getActivity() != null && !getActivity().isDestroyed() && isAdded() && overlayFragment != null) {
                            if (mFragmentHost != null && mFragmentHost.getPlayerState() == 1) {
                                getParentFragmentManager().beginTransaction().replace(overlayFrame.getId(), overlayFragment).commit();
                                overlayFrame.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                    }
                    if (overlayFragment != null) {
                        overlayFragment.playerReady();
                    }
                    break;
                default:
                    break;

            }
        };

        // Focus moves to the skip button when one appears, so a D-pad can reach it.
        if (imaAdsLoader == null) {
            imaAdsLoader = new ImaAdsLoader.Builder(Objects.requireNonNull(getValidActivity()))
                    .setAdEventListener(imaAdEventListener).setFocusSkipButtonWhenAvailable(true).build();
        }
    }

    /**
     * Needs analytics, a URL and a player. It sets the analytics stream position, sends content
     * metadata with the stored auto-play flag and then clears that flag, creates the analytics
     * interface and session, and for player type 1 starts the one-second EPG loop.
     */
    public void initAnalytics(SimpleExoPlayer player, boolean isUpdateFlow) {
        if (mUsAnalytics != null && mUrl != null && player != null) {
            YuppLog.e("ExoPlayerFragment", " #initAnalytics");
            if (mYuppExoAnalyticsInterface != null)
                mYuppExoAnalyticsInterface.cleanup();
            YuppLog.e("Before Conviva analyticsAutoPlay:", ":::" + analyticsAutoPlay);
            // Type 2 with a list of 3 at index 1 gives 1, a list of 1 gives 0, type 2 without a
            // list gives 0, and any other type gives −2.
            if (mPlayerType == 2 && mStreamList != null) {
                mUsAnalytics.setStreamPosition(mStreamList.size() > 1 ? streamPosition : 0);
            } else if (mPlayerType == 2) {
                mUsAnalytics.setStreamPosition(0);
            } else {
                mUsAnalytics.setStreamPosition(-2);
            }

            mUsAnalytics.setContentInfoMetadata(mUrl, sourceScreen, itemObject, PreferenceUtils.instance(mActivity).getBooleanPreference("analyticsAutoPlay"), true, partnercode);
            analyticsAutoPlay = false;
            PreferenceUtils.instance(mActivity).setBooleanPreference("analyticsAutoPlay", analyticsAutoPlay);
            // The new interface is wired into the event logger before the session is created and
            // the player attached.
            mYuppExoAnalyticsInterface = new YuppExoAnalyticsInterface(USAnalytics.getPlayStateMachine(), player);
            mYuppExoAnalyticsInterface.updateBitrate(0);
            if (eventLogger != null)
                eventLogger.setmYuppExoAnalyticsInterface(mYuppExoAnalyticsInterface);
            USAnalytics.getPlayStateMachine().setPlayerVersion("2.13.3");
            mUsAnalytics.createSession();
            mYuppExoAnalyticsInterface.attachPlayer(player);
            // Same ×1024 conversion as the ready handler, applied when a video format is already
            // known.
            if (player != null && player.getVideoFormat() != null) {
                long bitrate_bps = player.getVideoFormat().bitrate;
                float bitrate_mb = (bitrate_bps / 1000000f) * 1024;

                int bitrate = Math.round(bitrate_mb);
                if (mUsAnalytics != null) {
                    mUsAnalytics.setBitrate(bitrate);
                }
                if (mYuppExoAnalyticsInterface != null) {
                    mYuppExoAnalyticsInterface.updateBitrate(bitrate);
                }
            }
            // Only type 1 polls the EPG; removing first keeps a single pending loop.
            if (mPlayerType == 1) {
                if (epgChechHandler == null) {
                    epgChechHandler = new Handler();
                }
                epgChechHandler.removeCallbacks(epgChekRunnable);
                epgChechHandler.postDelayed(epgChekRunnable, 1000);
            }
        }
    }

    /**
     * Stores the response whose ping interval schedules the repeat pings.
     */
    public void sendPremiumStreamStatus(PremierStreamResponse premierResponse) {
        this.premierResponse = premierResponse;
    }

    /**
     * Status 1 and 2 are sent on ready, and 3 on release, destroy and end. Calls apply only to DRM
     * MovieDetail items with a non-empty movie type.
     */
    private void sendPremiumPlayerStatus(byte statusCode) {
        if (isDrm && itemObject instanceof MovieDetail && !((MovieDetail) itemObject).getMovieType().equalsIgnoreCase("")) {
            YuppTVSDK.getInstance().getStatusManager().sendStreamStatus(dayCode, String.valueOf(statusCode), new StatusManager.StatusCallback<StatusResponse>() {
                @Override
                public void onSuccess(StatusResponse response) {
                    // After a successful status 2 the next one is scheduled after the ping
                    // interval, e.g. 30,000 repeats every 30 s, so premierResponse must be set by
                    // then.
                    if (statusCode == 2 && premierResponse.getPingIntervalInMillis() > 0) {
                        premierPingHandler.removeCallbacks(premierStreamPingRunnable);
                        premierPingHandler.postDelayed(premierStreamPingRunnable, premierResponse.getPingIntervalInMillis());
                    }
                    YuppLog.e("SendStream", " response :" + response.getMessage());
                }

                @Override
                public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                    YuppLog.e("SendStream", "error :" + error.getMessage());
                }
            });
        }
    }

    /**
     * Only the play command acts, resuming playback; the other commands only log.
     */
    public void registerAudioFocus() {
        if (audioEventManager == null)
            audioEventManager = new AudioEventManager(mActivity);
        audioEventManager.register(new AudioEventManagerCallbackListener() {
            @Override
            public void CommandCreate() {
                YuppLog.e(TAG, "### Audio CommandCreate");
            }

            @Override
            public void CommandPlay() {
                YuppLog.e(TAG, "### Audio CommandPlay");
                if (player != null)
                    player.setPlayWhenReady(true);
            }

            @Override
            public void CommandPause() {
                YuppLog.e(TAG, "### Audio CommandPause");
            }

            @Override
            public void CommandRelease(boolean withReset) {
                YuppLog.e(TAG, "### Audio CommandRelease");
            }

            @Override
            public void CommandVolume(float volume) {

            }
        });
    }

    /**
     * Safe to call repeatedly, as it only checks that the manager exists.
     */
    public void unRegisterAudioFocus() {
        YuppLog.d(TAG, "audioEventManager=" + audioEventManager);
        if (audioEventManager != null)
            audioEventManager.unregister();
    }

    /**
     * Shows the up-next frame and opens the up-next play item fragment for the given item.
     * @param upNextItem the item to show, passed on as a Parcelable
     */
    public void openUpNextPlayItemFragment( Object upNextItem) {
        // The same fragment is reused for each episode. A null dayCode gives item code 0, and a
        // non-numeric one throws.
        if (upNextPlayItemFragment == null) {
            upNextPlayItemFragment = new UpNextPlayItemFragment();
        }
        upNextFrame.setVisibility(View.VISIBLE);
        fragmentTransaction = getParentFragmentManager().beginTransaction();
        fragmentTransaction.replace(upNextFrame.getId(), upNextPlayItemFragment, "UpNextPlayItemFragment").commitAllowingStateLoss();

        Bundle b = new Bundle();
        b.putParcelable(Constants.ITEM, (Parcelable) upNextItem);
        b.putInt(Constants.ITEM_CODE,dayCode!=null? Integer.parseInt(dayCode) :0);
        b.putString(Constants.SCREEN_SOURCE, sourceScreen);
        upNextPlayItemFragment.setArguments(b);

    }

    private void loadAutoplayLayout() {
       }

    private void showExoPlayerView(boolean isVisible) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onRepeatModeChanged(@Player.RepeatMode int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSeekProcessed() {

    }

    private void updateButtonVisibilities() {

    }

    @Override
    public void onVisibilityChange(int visibility) {

    }
}
