package com.evberen.tvapp.ui.fragment.player.exoplayer;

import android.content.res.Resources;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.Locale;

/**
 * Track names for the player settings: video qualities by height and bitrate ("720p, 2.50 Mbps"),
 * audio and text tracks as ExoPlayer names them (language first, so a saved language is found in
 * the name).
 */
public class CustomTrackNameProvider extends DefaultTrackNameProvider {

    public CustomTrackNameProvider(Resources resources) {
        super(resources);
    }

    @Override
    public String getTrackName(Format format) {
        if ((MimeTypes.isVideo(format.sampleMimeType) || MimeTypes.isVideo(MimeTypes.getMediaMimeType(format.codecs)))
                && format.height != Format.NO_VALUE) {
            return format.bitrate == Format.NO_VALUE ? format.height + "p"
                    : String.format(Locale.US, "%dp, %.2f Mbps", format.height, format.bitrate / 1000000f);
        }
        return super.getTrackName(format);
    }
}
