package com.evberen.tvapp.ui.fragment.player.exoplayer;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.util.Util;
import com.evberen.playerinterface.YuppExoAnalyticsInterface;
import com.evberen.tvapp.ui.interfaces.FragmentHost;
import com.evberen.tvapp.ui.interfaces.PlayerInterface;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.JioAdsManager;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PlayerUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.USAnalytics;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.model.EPG;
import com.evberen.yupptvsdk.model.TVShowEpisodes;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExoPlayerFragmentNew extends Fragment implements Player.EventListener,
        PlayerControlView.VisibilityListener, PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {

    public String TAG = getClass().getSimpleName();
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    public SubtitleView mSubtitleView;
    private PlaybackOverlayFragment overlayFragment;
    private FrameLayout overlayFrame;
    private List mStreamList;
    public Object playerResponse, itemObject;
    private FragmentHost mFragmentHost;
    private boolean hasPreview = false;
    private String sourceScreen = "";
    private int streamPosition = 0;
    private long forwardSeek = 0;
    private long backwardSeek = 0;
    private int playBackState;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this fragment.
     */
    private final Handler forwardSeekHandler = new Handler();
    private final Handler backwardSeekHandler = new Handler();
    private boolean isInitPlayer = true;
    private boolean isReInitPlayer = false;
    private boolean isAutoPlay = false;
    private boolean analyticsAutoPlay = false;
    private boolean isOverlayPlayerReadyCalled = false;
    private long startTimeInMillsec = 0;
    private String dayCode;
    private boolean isDrm = false;
    private String certificate="";
    public boolean isAudioTrackLangChanged;
    private Context mActivity;
    public MappingTrackSelector.MappedTrackInfo newMappedTrackInfo;
    public boolean previousSelectedAudioTrack;
    public boolean isAudioTrackChanged;
    public boolean isAudioBitrateChanged;
    String audioTrackLanguage;
    int bitratekbps;
    int mgroupindex;
    int subtitlegroupindex;
    public ArrayList<String> audiotrackList;
    ArrayList<String> savedAudiotrackList;
    List<MediaItem.Subtitle> subtitleList;
    String subtittleLanguage;
    private YuppExoAnalyticsInterface mYuppExoAnalyticsInterface;
    private String adTagUriString = null;
    private USAnalytics mUsAnalytics;

    /**
     * On STATE_ENDED the next action is chosen in this order: preview dialog, next stream in
     * mStreamList, next EPG program, next web-series episode, otherwise end of playback.
     */
    @Override
    public void onPlaybackStateChanged(int i) {
        playBackState = i;

        YuppLog.e(TAG, "onPlaybackStateChanged ::: " + i);
        if (i == Player.STATE_ENDED) {
            if (player != null && mYuppExoAnalyticsInterface != null) {
                mYuppExoAnalyticsInterface.onPlayerStateChanged(player.isPlaying(), i);
            }
            // The index moves past the finished stream before the branches below compare it with
            // the list size.
            streamPosition += 1;
            if (overlayFragment != null)
                overlayFragment.stopProgress();
            if (hasPreview) {
                showPreviewDialog(sourceScreen);
                // Only analytics is released here. The player itself is left as it is while the
                // preview dialog shows.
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
                isAutoPlay = true;
                releaseAnalytics(false);
                analyticsAutoPlay = true;
                Constants.IS_AUTO_PLAY = true;
                PreferenceUtils.instance(mActivity).setBooleanPreference("analyticsAutoPlay", analyticsAutoPlay);
                if (dayCode != null) {
                    // dayCode must hold a decimal integer. Any other text throws
                    // NumberFormatException out of this callback, and the auto-play lookup is
                    // never made.
                    PlayerUtils.getAutoPlayData(itemObject, autoPlayStatusListener, Integer.parseInt(dayCode));
                } else {
                    PlayerUtils.getAutoPlayData(itemObject, autoPlayStatusListener, -1);
                }
                if (player != null && player.getCurrentPosition() > 1) {
                    CTAnalyticsUtils.getInstance().mediaplayerEvents(getActivity(), NavigationUtils.getContentSectionCode(), itemObject, sourceScreen, NavigationUtils.getSectionPage(), player.getCurrentPosition());
                }
            } else if (itemObject != null && itemObject instanceof TVShowEpisodes) {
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

        if (i == Player.STATE_READY) {
            showHidePlayerLoading(false);
            showProgress(false);
            mSubtitleView.setVisibility(View.VISIBLE);
            showExoPlayerView(true);
            // Pending forward and backward seek runnables are dropped once the player reports
            // ready.
            forwardSeekHandler.removeCallbacks(forwardSeekBar);
            backwardSeekHandler.removeCallbacks(backwardSeekBar);
            if (player != null) {
                // Track, bitrate and overlay handling is skipped while an ad is playing.
                if (!player.isPlayingAd()) {
                    // This runs only on the first ready state after the player is created, and the
                    // flag is cleared below. startTimeInMillsec is wall-clock time from that
                    // moment.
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

                    // This covers ready events that follow auto-play or a re-init. Both flags are
                    // cleared so it runs once per restart. When isInitPlayer is also set, the
                    // overlay and status steps run a second time.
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
                    // Any exception in this block is only logged, and the remaining steps are
                    // skipped. That includes a null subtitleList, audiotrackList or
                    // overlayFragment, so the analytics and settings updates below may not happen
                    // on that ready event.
                    try {
                        if (player != null && player.getVideoFormat() != null) {
                            // Format.bitrate is in bits per second, so this gives decimal
                            // megabits, which the next line scales by 1024. For example, 2,000,000
                            // bps gives 2.0, then 2048, so bitratekbps is 2048. Format.NO_VALUE
                            // (-1) rounds to 0.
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
                                    if (subtitleList.size() > 0 && subtittleLanguage != null) {
                                        // Renderer index 2 is taken as the text renderer. The
                                        // override selects track 0 of group subtitlegroupindex, so
                                        // subtitlegroupindex must be a valid group index for that
                                        // renderer.
                                        TrackGroupArray trackGroups = newMappedTrackInfo.getTrackGroups(2);
                                        DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(subtitlegroupindex, 0);
                                        trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(2, trackGroups, selectionOverride));
                                    }
                                }
                                // With no saved language, the first ready event seeds the
                                // preference from the playing audio format.
                                // isAudioTrackLangChanged keeps this from repeating.
                                if (PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage").length() == 0 && PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage").isEmpty() && !isAudioTrackLangChanged) {
                                    isAudioTrackLangChanged = true;
                                    audioTrackLanguage = buildLanguageString(player.getAudioFormat());
                                    PreferenceUtils.instance(getActivity()).setStringPreference("audiotracklanguage", audioTrackLanguage);
                                } else if (!previousSelectedAudioTrack && audiotrackList.size() != 0) {
                                    audioTrackLanguage = buildLanguageString(player.getAudioFormat());
                                    PreferenceUtils.instance(getActivity()).setStringPreference("audiotracklanguage", audioTrackLanguage);
                                } else if (audiotrackList.size() > 0) {
                                    // The saved language matched a track, so it is kept as it is.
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
                            if (audioTrackLanguage != null && mUsAnalytics != null && audiotrackList.size() != 0) {
                                mUsAnalytics.sendAudioTrackNames(audioTrackLanguage, isAudioTrackChanged);
                            } else if (mUsAnalytics != null) {
                                // "-1" is reported when there is no language or no named audio
                                // track.
                                mUsAnalytics.sendAudioTrackNames("-1", false);
                            }
                            if (mYuppExoAnalyticsInterface != null && audioTrackLanguage != null && audiotrackList.size() != 0) {
                                mYuppExoAnalyticsInterface.updateAudioTrackLang(audioTrackLanguage);
                            }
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
    private final PlayerUtils.StatusListener autoPlayStatusListener;

    private final Runnable forwardSeekBar;

    private final Runnable backwardSeekBar;


    /**
     * Sets mgroupindex to the last audio group with any track whose name contains the saved
     * language. If no track matches, mgroupindex keeps its previous value.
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
     * Rebuilds audiotrackList from the audio renderer's tracks. Requires trackSelector,
     * audiotrackList and savedAudiotrackList to be non-null.
     */
    public  void getPlayerAudioTrackName(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            int rendererType = mappedTrackInfo.getRendererType(i);
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            parameters.getSelectionOverride(i, trackGroups);

            if (rendererType == C.TRACK_TYPE_AUDIO) {
                // The list is cleared for each audio renderer, so with several audio renderers
                // only the last one's names remain.
                audiotrackList.clear();
                for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                    for (int trackIndex = 0; trackIndex < trackGroups.get(groupIndex).length; trackIndex++) {
                        String trackName = new CustomTrackNameProvider(getResources()).getTrackName(trackGroups.get(groupIndex).getFormat(trackIndex));
                        // 4 means the format is fully handled by the renderer
                        boolean isTrackSupported = mappedTrackInfo.getTrackSupport(i, groupIndex, trackIndex) == 4;
                        // Empty, "Unknown" and "Stereo" names (any case) are left out, so the list
                        // holds only distinguishable track names.
                        if (!trackName.isEmpty() && !trackName.equalsIgnoreCase("Unknown") && !trackName.equalsIgnoreCase("Stereo")) {
                            audiotrackList.add(trackName);
                        }
                        YuppLog.e(TAG, "track item " + groupIndex + ": trackName: " + trackName + ", isTrackSupported: " + isTrackSupported);
                        YuppLog.e(TAG, "track item :: audiotrackList  " + audiotrackList.size());
                    }
                }
                // savedAudiotrackList is appended to and not cleared here, so repeated calls add
                // the same names again.
                savedAudiotrackList.addAll(audiotrackList);
            }
        }
    }

    /**
     * Returns a display name in the device's default locale, such as "English" for "en" or
     * "English (United States)" for "en-US". Returns null for an empty or "und" (undetermined)
     * tag, and for any exception, including a null format.
     */
    private String buildLanguageString(Format format) {
        String languageString = null;
        try {
            String language = format.language;
            if (TextUtils.isEmpty(language) || "und".equals(language)) {

                return null;
            }
            Locale languageLocale;
            // Locale.forLanguageTag exists only from API 21. Below that, the whole tag is used as
            // a bare language code, so region subtags are not parsed.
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

}
