package com.evberen.tvapp.ui.fragment.player.exoplayer;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.evberen.tvapp.util.PreferenceUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;

import java.util.Collections;
import java.util.List;

/**
 * The player's track picker for one renderer, on ExoPlayer's TrackSelectionDialogBuilder, with
 * the app's track names. The choice is applied to the track selector; a chosen audio track is
 * also saved as the preferred audio language, which the player restores on the next stream.
 * The dialog it builds is kept, so it can be checked and closed later.
 */
public class CustomTrackSelectionDialogBuilder {

    private final ExoPlayerFragmentNew playerFragment;
    private final Context context;
    private final DefaultTrackSelector trackSelector;
    private final int rendererIndex;
    private final TrackSelectionDialogBuilder builder;
    @Nullable
    private final TrackSelectionDialogBuilder.DialogCallback callback;
    private Dialog dialog;

    /**
     * overrides preselects tracks (null: the selector's current override); callback, if given,
     * hears the choice after it is applied.
     */
    public CustomTrackSelectionDialogBuilder(ExoPlayerFragmentNew playerFragment, Context context, CharSequence title,
                                             DefaultTrackSelector trackSelector, int rendererIndex,
                                             @Nullable List<DefaultTrackSelector.SelectionOverride> overrides,
                                             @Nullable TrackSelectionDialogBuilder.DialogCallback callback) {
        this.playerFragment = playerFragment;
        this.context = context;
        this.trackSelector = trackSelector;
        this.rendererIndex = rendererIndex;
        this.callback = callback;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        builder = new TrackSelectionDialogBuilder(context, title, mappedTrackInfo, rendererIndex, this::onTracksSelected);
        builder.setTrackNameProvider(new CustomTrackNameProvider(context.getResources()));
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        builder.setIsDisabled(parameters.getRendererDisabled(rendererIndex));
        if (overrides != null) {
            builder.setOverrides(overrides);
        } else if (mappedTrackInfo != null) {
            DefaultTrackSelector.SelectionOverride override =
                    parameters.getSelectionOverride(rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex));
            builder.setOverrides(override == null ? Collections.emptyList() : Collections.singletonList(override));
        }
    }

    private void onTracksSelected(boolean isDisabled, List<DefaultTrackSelector.SelectionOverride> overrides) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters()
                    .clearSelectionOverrides(rendererIndex)
                    .setRendererDisabled(rendererIndex, isDisabled);
            if (!overrides.isEmpty()) {
                DefaultTrackSelector.SelectionOverride override = overrides.get(0);
                parameters.setSelectionOverride(rendererIndex, trackGroups, override);
                if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
                    String name = new CustomTrackNameProvider(context.getResources())
                            .getTrackName(trackGroups.get(override.groupIndex).getFormat(override.tracks[0]));
                    PreferenceUtils.instance(context).setStringPreference("audiotracklanguage", name);
                    if (playerFragment != null) {
                        playerFragment.isAudioTrackLangChanged = true;
                    }
                }
            }
            trackSelector.setParameters(parameters);
        }
        if (callback != null) {
            callback.onTracksSelected(isDisabled, overrides);
        }
    }

    public CustomTrackSelectionDialogBuilder setAllowAdaptiveSelections(boolean allow) {
        builder.setAllowAdaptiveSelections(allow);
        return this;
    }

    public CustomTrackSelectionDialogBuilder setTheme(@StyleRes int themeResId) {
        builder.setTheme(themeResId);
        return this;
    }

    public CustomTrackSelectionDialogBuilder setIsDisabled(boolean isDisabled) {
        builder.setIsDisabled(isDisabled);
        return this;
    }

    public CustomTrackSelectionDialogBuilder setAllowMultipleOverrides(boolean allow) {
        builder.setAllowMultipleOverrides(allow);
        return this;
    }

    public CustomTrackSelectionDialogBuilder setShowDisableOption(boolean show) {
        builder.setShowDisableOption(show);
        return this;
    }

    public Dialog build() {
        dialog = builder.build();
        return dialog;
    }

    public boolean isVisible() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
