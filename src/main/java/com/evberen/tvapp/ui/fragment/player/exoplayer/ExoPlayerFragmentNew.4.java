package com.evberen.tvapp.ui.fragment.player.exoplayer;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.evberen.firetv.R;
import com.evberen.playerinterface.YuppExoAnalyticsInterface;
import com.evberen.tvapp.ui.interfaces.FragmentHost;
import com.evberen.tvapp.ui.interfaces.PlayerInterface;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.JioAdsManager;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PlayerUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.USAnalytics;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.model.ContinueWatching;
import com.evberen.yupptvsdk.model.EPG;
import com.evberen.yupptvsdk.model.TVShowEpisodes;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;
import com.evberen.yupptvsdk.model.search.SearchItem;
import com.evberen.yupptvsdk.model.stream.ChannelStreamResponse;
import com.evberen.yupptvsdk.model.stream.Stream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Player fragment that reacts to ExoPlayer state changes: at the end of a stream it moves to the
 * next item, and on errors it either retries or shows the error. It also pushes bitrate,
 * audio-track and subtitle choices to the analytics objects and the overlay.
 */
public class ExoPlayerFragmentNew extends Fragment implements Player.EventListener,
        PlayerControlView.VisibilityListener, PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {
    public String TAG = getClass().getSimpleName();
    public SimpleExoPlayer player;
    public Object itemObject;
    private List mStreamList;
    private FragmentHost mFragmentHost;
    private FrameLayout overlayFrame;
    private PlaybackOverlayFragment overlayFragment;
    private int mPlayerType;
    private Bundle mPlayerBundle;
    private boolean hasPreview = false;
    private String sourceScreen = "";
    private int streamPosition = 0;
    private long forwardSeek = 0;
    private long backwardSeek = 0;
    private String dayCode;
    private USAnalytics mUsAnalytics;

    private final Handler forwardSeekHandler = new Handler();
    private final Handler backwardSeekHandler = new Handler();

    private boolean isInitPlayer = true;
    private boolean isReInitPlayer = false;
    private boolean isAutoPlay = false;
    private boolean analyticsAutoPlay = false;

    public DefaultTrackSelector trackSelector;
    private LeanbackPlaybackState mPlaybackState = LeanbackPlaybackState.IDLE;

    private boolean isOverlayPlayerReadyCalled = false;

    //analytics
    String subtittleLanguage;
    String audioTrackLanguage;
    int bitratekbps;

    private Context mActivity;

    public MappingTrackSelector.MappedTrackInfo newMappedTrackInfo;

    // analytics player
    private YuppExoAnalyticsInterface mYuppExoAnalyticsInterface;

    //qos
    private long startTimeInMillsec = 0;

    public Object playerResponse;
    private boolean isDrm = false;
    private String certificate = "";

    public boolean isAudioTrackLangChanged;
    public boolean previousSelectedAudioTrack;
    public boolean isAudioTrackChanged;
    public boolean isAudioBitrateChanged;

    List<MediaItem.Subtitle> subtitleList;
    int subtitlegroupindex;
    public ArrayList<String> audiotrackList;

    private boolean needRetrySource;
    private String adTagUriString = null;
    private boolean mBehindLiveWindow = false;

    private final PlayerUtils.StatusListener autoPlayStatusListener;
    private final Runnable forwardSeekBar;
    private final Runnable backwardSeekBar;

    public enum LeanbackPlaybackState {PLAYING, PAUSED, BUFFERING, IDLE}

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {
        YuppLog.e(TAG, "#onPlayWhenReadyChanged::playbackState " + playbackState + "onPlayWhenReadyChanged ::playbackState " + playbackState);
        if (mYuppExoAnalyticsInterface != null) mYuppExoAnalyticsInterface.onPlayerStateChanged(playWhenReady, playbackState);

        if (playbackState == Player.STATE_ENDED) {
            // The position advances before the list check below. With a one-item list it becomes
            // 1, so 1 < size fails and the EPG, episode or end-of-player branches are tried
            // instead.
            streamPosition = streamPosition + 1;
            if (overlayFragment != null) {
                overlayFragment.stopProgress();
            }
            // Preview content always stops at the preview dialog, even when more streams remain.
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
                    // dayCode must be a decimal integer string here because Integer.parseInt is
                    // used. When it is null, -1 is passed instead.
                    if (dayCode != null) {
                        int position = Integer.parseInt(dayCode);
                        PlayerUtils.getAutoPlayData(itemObject, autoPlayStatusListener, position);
                    }
                    else
                        PlayerUtils.getAutoPlayData(itemObject, autoPlayStatusListener, -1);
                    // The media-player event is sent only when the position is above 1 ms, so an
                    // immediate end sends nothing.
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

            // Pending seek-bar runnables are cancelled once playback is ready, so a queued forward
            // or backward seek update does not run afterwards.
            forwardSeekHandler.removeCallbacks(forwardSeekBar);
            backwardSeekHandler.removeCallbacks(backwardSeekBar);

            if ( player!=null && !player.isPlayingAd()) {
                // This runs only on the first READY after init. Status 1 is sent before 2, and the
                // QoS start time is taken after both.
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

                // READY after an auto-play or re-init repeats the overlay setup. Both flags are
                // then cleared, so a later READY, such as one after buffering, does not repeat it.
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
                        // Format bitrate in bits/s is scaled to a 1024-based kbps value. For
                        // example, 2,000,000 becomes 2 * 1024 = 2048. An unknown bitrate of -1
                        // rounds to 0.
                        bitratekbps=Math.round((player.getVideoFormat().bitrate/1000000f)*1024f);
                        previousSelectedAudioTrack = false;
                        // audiotrackList and subtitleList must be set before READY. If either is
                        // null, the exception is caught below and the rest of these analytics
                        // updates is skipped.
                        if (audiotrackList.size() > 0 && PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage").length() != 0 && !PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage").isEmpty()) {
                            for (int i = 0; i < audiotrackList.size(); i++) {

                                // The saved language must match an available track, ignoring case,
                                // to count as the previously selected track.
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
                            // The override selects track 0 of group subtitlegroupindex on renderer
                            // 2.
                            DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(subtitlegroupindex, 0);
                            trackSelector.setParameters(trackSelector.buildUponParameters()
                                    .setSelectionOverride(
                                            2,
                                            trackGroups,
                                            selectionOverride));
                        }

                        // With no saved language, the current audio language is stored once per
                        // session flag. If the saved language is not among the tracks, it is
                        // overwritten with the current one. Otherwise the saved value is reused. A
                        // missing audio format throws in requireNonNull and is caught below.
                        if (PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage").length() == 0 && PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage").isEmpty() && !isAudioTrackLangChanged) {
                            isAudioTrackLangChanged = true;
                            audioTrackLanguage = buildLanguageString(Objects.requireNonNull(player.getAudioFormat()));
                            PreferenceUtils.instance(getActivity()).setStringPreference("audiotracklanguage", audioTrackLanguage);

                        } else if (!previousSelectedAudioTrack && audiotrackList.size() != 0) {
                            audioTrackLanguage = buildLanguageString(Objects.requireNonNull(player.getAudioFormat()));
                            PreferenceUtils.instance(getActivity()).setStringPreference("audiotracklanguage", audioTrackLanguage);
                        } else if (audiotrackList.size() > 0) {
                            audioTrackLanguage = PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage");
                        }
                        if(mUsAnalytics!=null) mUsAnalytics.setBitrate(bitratekbps);
                        // The bitrate event is sent once per isAudioBitrateChanged request. The
                        // flag is then cleared.
                        if(mUsAnalytics!=null &&isAudioBitrateChanged){
                            mUsAnalytics.setBitrateEvent(bitratekbps);
                            isAudioBitrateChanged=false;
                        }
                        if (mYuppExoAnalyticsInterface != null) mYuppExoAnalyticsInterface.updateBitrate(bitratekbps);

                        /*============== us analytics send Audio TracksName====================*/
                        if (audioTrackLanguage != null && mUsAnalytics!=null && audiotrackList.size() != 0 ) {
                            mUsAnalytics.sendAudioTrackNames(audioTrackLanguage, isAudioTrackChanged);
                        } else if (mUsAnalytics != null) {
                            // "-1" is reported when there are no audio tracks or no language is
                            // known.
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
        // This runs for every state change, not only ENDED, READY or BUFFERING.
        updateButtonVisibilities();

    }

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
            // The player reference and retry flag are set before any of the three paths below
            // runs.
            player = null;
            needRetrySource = true;

            if (isBehindLiveWindow(e)) {
                mBehindLiveWindow = true;
                // The resume position is cleared so the reinitialised player does not seek back
                // into the window it fell behind.
                clearResumePosition();
                AnalyticsUtils.getInstance().trackLocalyticsBehindLiveWindowEvent();
                initializePlayer(mPlayerBundle);
            } else if (isTokenExpired(e) && Constants.RETRY_COUNT < 3 && mPlayerType == 1) {
                updateStreamUrl();
            } else {
                releaseAnalytics(false);
                updateResumePosition();
                updateButtonVisibilities();
                showControls();
                showHideError(true, e.getCause().getMessage());
                Constants.RETRY_COUNT = 0;
            }

        }
    }

    private void updateStreamUrl() {
        YuppLog.e("tokenExpired", "trying to update stream" + Constants.RETRY_COUNT);
        // The counter is incremented before the request, so a request that never answers still
        // uses up an attempt.
        Constants.RETRY_COUNT++;
        if (itemObject != null) {
            PlayerUtils.getStreamResponse(itemObject, new PlayerUtils.StatusListener() {
                @Override
                public void onResponseReceived(Object itemObject, Object data) {
                    // Only ContinueWatching and SearchItem items are replaced with the item
                    // resolved by the stream request. Other item types are kept.
                    if (ExoPlayerFragmentNew.this.itemObject instanceof ContinueWatching || ExoPlayerFragmentNew.this.itemObject instanceof SearchItem)
                        ExoPlayerFragmentNew.this.itemObject = itemObject;

                    if (data instanceof ChannelStreamResponse) {

                        ChannelStreamResponse mStreamingUrlResponse = (ChannelStreamResponse) data;
                        List<Stream> streams = mStreamingUrlResponse.getStreams();

                        // A response without a usable first stream is dropped silently. No error
                        // is shown and no further retry happens.
                        if (mStreamingUrlResponse == null || streams == null || streams.isEmpty() || streams.get(0) == null) {
                            return;
                        }
                        int seek;
                        try {
                            // A positive continue-watching offset in milliseconds wins. Otherwise
                            // getSeek() is taken as seconds, so 90 becomes 90000 ms. Any exception
                            // in this chain, such as missing seek info, falls back to getSeek().
                            if (mStreamingUrlResponse.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec()>0)
                                seek=mStreamingUrlResponse.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec();
                            else
                                seek = mStreamingUrlResponse.getSeek() * 1000;
                        } catch (Exception e) {
                            seek = mStreamingUrlResponse.getSeek() * 1000;
                        }

                        // For mp4, the whole stream list is passed so later items can
                        // auto-advance. Other types pass only the first stream's URL. A refetch
                        // always starts without DRM and with an empty certificate.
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

    @Override
    public void onFragmentPlayPause ( int position, Boolean isPlaying){

        if (position == 0 || mPlaybackState == LeanbackPlaybackState.IDLE) {
            mPlaybackState = LeanbackPlaybackState.IDLE;
        }
        // mPlaybackState is updated before resumeContent or pauseContent runs.
        if (isPlaying) {
            mPlaybackState = LeanbackPlaybackState.PLAYING;
            resumeContent();
        } else {
            mPlaybackState = LeanbackPlaybackState.PAUSED;
            pauseContent();
        }

    }


}
