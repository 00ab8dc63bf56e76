package com.evberen.tvapp.ui.fragment.player.exoplayer;

import androidx.annotation.Nullable;

import com.evberen.playerinterface.YuppExoAnalyticsInterface;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * ExoPlayer's event log for the player, which also reports video bitrate changes and playback
 * errors to the player analytics once they are attached.
 */
public class EventLogger extends com.google.android.exoplayer2.util.EventLogger {

    @Nullable
    private YuppExoAnalyticsInterface mYuppExoAnalyticsInterface;

    public EventLogger(DefaultTrackSelector trackSelector) {
        super(trackSelector);
    }

    public void setmYuppExoAnalyticsInterface(@Nullable YuppExoAnalyticsInterface yuppExoAnalyticsInterface) {
        mYuppExoAnalyticsInterface = yuppExoAnalyticsInterface;
    }

    /**
     * Reported in the unit the player uses for analytics: bits per second / 1,000,000 × 1024.
     */
    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format, @Nullable DecoderReuseEvaluation decoderReuseEvaluation) {
        super.onVideoInputFormatChanged(eventTime, format, decoderReuseEvaluation);
        if (mYuppExoAnalyticsInterface != null && format.bitrate != Format.NO_VALUE) {
            mYuppExoAnalyticsInterface.updateBitrate(Math.round((format.bitrate / 1000000f) * 1024));
        }
    }

    @Override
    public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
        super.onPlayerError(eventTime, error);
        if (mYuppExoAnalyticsInterface != null) {
            mYuppExoAnalyticsInterface.updateError(error.getMessage());
        }
    }
}
