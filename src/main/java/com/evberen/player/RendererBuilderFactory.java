package com.evberen.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * Makes the player's source for a stream by its video type: DASH (0), SmoothStreaming (1),
 * HLS (2) or any other progressive file (3), the values of ExoPlayer's C.TYPE_*.
 */
public class RendererBuilderFactory {

    public static DemoPlayer.RendererBuilder createRendererBuilder(final Context context, final int videoType, final Uri uri) {
        final Context appContext = context.getApplicationContext();
        return new DemoPlayer.RendererBuilder() {
            @Override
            public Context getContext() {
                return appContext;
            }

            @Override
            public MediaSource buildMediaSource() {
                DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(appContext, Util.getUserAgent(appContext, "YuppTV"));
                MediaItem mediaItem = MediaItem.fromUri(uri);
                switch (videoType) {
                    case C.TYPE_DASH:
                        return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                    case C.TYPE_SS:
                        return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                    case C.TYPE_HLS:
                        return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                    default:
                        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                }
            }
        };
    }
}
