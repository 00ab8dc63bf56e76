package com.evberen.tvapp.ui.interfaces;

import com.evberen.tvapp.util.JioAdsManager;

/**
 * A player fragment (ExoPlayerFragmentNew, LiveExoplayerFargment) as the playback overlay and the
 * remote keys drive it.
 */
public interface PlayerInterface {

    long getDuration();

    long getCurrentPosition();

    long getBufferedPosition();

    void seekTo(long position);

    void seekToDefaultPosition();

    boolean isCurrentWindowDynamic();

    boolean isForwardPressed();

    boolean isRewindPressed();

    int getDayCode();

    void togglePlayPauseIconVisibility(int visibility);

    void playStreamFromMultiStream(int streamPosition);

    void showArtwork(String posterImageUrl, boolean isExoArtWork);

    void startPreviewTimer(long duration, String message, boolean isMobileVerified, String screenSource);

    void setShowPreview(long duration, String message, boolean isOTPScreen);

    void setJioAdObject(JioAdsManager jioAdsManager);
}
