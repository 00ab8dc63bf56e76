package com.evberen.player;

import android.content.Context;
import android.media.PlaybackParams;
import android.media.tv.TvTrackInfo;
import android.os.Build;
import android.view.Surface;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The TV input's player: an ExoPlayer (SimpleExoPlayer) playing the media source its renderer
 * builder makes, with the listener, caption and track calls of the live-TV session. Track types
 * are TvTrackInfo's (audio, video, subtitle); a track index counts the tracks of all groups of
 * that type in order, and -1 means none (the renderer off).
 */
public class DemoPlayer implements com.google.android.media.tv.companionlibrary.TvPlayer {

    /**
     * Makes what the player plays.
     */
    public interface RendererBuilder {
        Context getContext();

        MediaSource buildMediaSource();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    private final RendererBuilder rendererBuilder;
    private final DefaultTrackSelector trackSelector;
    private final SimpleExoPlayer player;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private CaptionListener captionListener;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        Context context = rendererBuilder.getContext();
        trackSelector = new DefaultTrackSelector(context);
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                notifyStateChanged();
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                notifyStateChanged();
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                for (Listener listener : listeners) {
                    listener.onError(error);
                }
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                for (Listener listener : listeners) {
                    listener.onVideoSizeChanged(videoSize.width, videoSize.height,
                            videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio);
                }
            }

            @Override
            public void onCues(List<com.google.android.exoplayer2.text.Cue> cues) {
                if (captionListener == null) return;
                List<Cue> captions = new ArrayList<>();
                for (com.google.android.exoplayer2.text.Cue cue : cues) {
                    captions.add(new Cue(cue));
                }
                captionListener.onCues(captions);
            }
        });
    }

    private void notifyStateChanged() {
        for (Listener listener : listeners) {
            listener.onStateChanged(player.getPlayWhenReady(), player.getPlaybackState());
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setCaptionListener(CaptionListener listener) {
        captionListener = listener;
    }

    public void prepare() {
        player.setMediaSource(rendererBuilder.buildMediaSource());
        player.prepare();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        listeners.clear();
        captionListener = null;
        player.release();
    }

    @Override
    public void setSurface(Surface surface) {
        if (surface == null) {
            player.clearVideoSurface();
        } else {
            player.setVideoSurface(surface);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public float getPlaybackSpeed() {
        return player.getPlaybackParameters().speed;
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    @Override
    public void play() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void setPlaybackParams(PlaybackParams params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            player.setPlaybackParameters(new PlaybackParameters(params.getSpeed(), params.getPitch()));
        }
    }

    public int getTrackCount(int type) {
        TrackGroupArray groups = trackGroups(type);
        int count = 0;
        for (int group = 0; groups != null && group < groups.length; group++) {
            count += groups.get(group).length;
        }
        return count;
    }

    public MediaFormat getTrackFormat(int type, int index) {
        int[] position = position(type, index);
        return position == null ? null : new MediaFormat(trackGroups(type).get(position[0]).getFormat(position[1]));
    }

    /**
     * The chosen track's index, or -1 when the type is off or nothing of it plays.
     */
    public int getSelectedTrack(int type) {
        int renderer = rendererIndex(type);
        TrackGroupArray groups = trackGroups(type);
        if (renderer < 0 || groups == null || trackSelector.getParameters().getRendererDisabled(renderer)) {
            return -1;
        }
        DefaultTrackSelector.SelectionOverride override = trackSelector.getParameters().getSelectionOverride(renderer, groups);
        if (override != null) {
            return index(groups, override.groupIndex, override.tracks[0]);
        }
        TrackSelection selection = player.getCurrentTrackSelections().get(renderer);
        if (selection == null) {
            return -1;
        }
        Format format = selection.getFormat(0);
        for (int group = 0; group < groups.length; group++) {
            int track = groups.get(group).indexOf(format);
            if (track != C.INDEX_UNSET) return index(groups, group, track);
        }
        return -1;
    }

    public void setSelectedTrack(int type, int index) {
        int renderer = rendererIndex(type);
        if (renderer < 0) return;
        DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters()
                .clearSelectionOverrides(renderer);
        int[] position = index < 0 ? null : position(type, index);
        if (position == null) {
            parameters.setRendererDisabled(renderer, true);
        } else {
            parameters.setRendererDisabled(renderer, false)
                    .setSelectionOverride(renderer, trackGroups(type), new DefaultTrackSelector.SelectionOverride(position[0], position[1]));
        }
        trackSelector.setParameters(parameters);
    }

    private static int c(int tvTrackType) {
        switch (tvTrackType) {
            case TvTrackInfo.TYPE_AUDIO:
                return C.TRACK_TYPE_AUDIO;
            case TvTrackInfo.TYPE_VIDEO:
                return C.TRACK_TYPE_VIDEO;
            case TvTrackInfo.TYPE_SUBTITLE:
                return C.TRACK_TYPE_TEXT;
            default:
                return C.TRACK_TYPE_UNKNOWN;
        }
    }

    private int rendererIndex(int type) {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info == null) return -1;
        for (int renderer = 0; renderer < info.getRendererCount(); renderer++) {
            if (info.getRendererType(renderer) == c(type) && info.getTrackGroups(renderer).length > 0) {
                return renderer;
            }
        }
        return -1;
    }

    private TrackGroupArray trackGroups(int type) {
        int renderer = rendererIndex(type);
        return renderer < 0 ? null : trackSelector.getCurrentMappedTrackInfo().getTrackGroups(renderer);
    }

    /** {group, track} of the index-th track of the type, or null. */
    private int[] position(int type, int index) {
        TrackGroupArray groups = trackGroups(type);
        for (int group = 0; groups != null && group < groups.length; group++) {
            if (index < groups.get(group).length) return new int[]{group, index};
            index -= groups.get(group).length;
        }
        return null;
    }

    private static int index(TrackGroupArray groups, int group, int track) {
        int index = track;
        for (int i = 0; i < group; i++) {
            index += groups.get(i).length;
        }
        return index;
    }
}
