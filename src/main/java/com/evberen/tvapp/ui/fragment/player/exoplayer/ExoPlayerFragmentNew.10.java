package com.evberen.tvapp.ui.fragment.player.exoplayer;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.evberen.tvapp.ui.fragment.player.UpNextPlayItemFragment;
import com.evberen.tvapp.ui.interfaces.PlayerInterface;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.JioAdsManager;
import com.evberen.tvapp.util.YuppLog;
import java.util.Arrays;

public class ExoPlayerFragmentNew extends Fragment implements Player.EventListener, PlayerControlView.VisibilityListener,
        PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface,
        JioAdsManager.JIOAdsListenerForFailedAnyIssue {
    /**
     * Uses the runtime class, so a subclass logs under its own name.
     */
    public String TAG = getClass().getSimpleName();
    private FrameLayout upNextFrame;
    private UpNextPlayItemFragment upNextPlayItemFragment;

    private FragmentTransaction fragmentTransaction;
    private String dayCode;
    private String sourceScreen="";
    interface ControllerEventAnalytics {
        void sendFullScreenEvent();

        void sendDockEvent();
    }

    public enum LeanbackPlaybackState {PLAYING, PAUSED, BUFFERING, IDLE}

    /**
     * Shows the up-next frame and opens the up-next play item fragment for the given item.
     * @param upNextItem the item to show, passed on as a Parcelable
     */
    public void openUpNextPlayItemFragment( Object upNextItem) {
        // One instance is created lazily and reused by every later call.
        if (upNextPlayItemFragment == null) {
            upNextPlayItemFragment = new UpNextPlayItemFragment();
        }
        upNextFrame.setVisibility(View.VISIBLE);
        fragmentTransaction = getParentFragmentManager().beginTransaction();
        // commitAllowingStateLoss avoids the exception a plain commit throws after the state is
        // saved, but then this swap can be lost if the activity is recreated.
        fragmentTransaction.replace(upNextFrame.getId(), upNextPlayItemFragment, "UpNextPlayItemFragment").commitAllowingStateLoss();

        // The commit only runs later on the main thread, so arguments set here are in place before
        // the fragment is attached.
        Bundle b = new Bundle();
        // Precondition: upNextItem must be Parcelable, or this cast throws ClassCastException.
        b.putParcelable(Constants.ITEM, (Parcelable) upNextItem);
        // dayCode must be a decimal integer string, for example "3" gives 3; null gives 0, and any
        // other text throws NumberFormatException.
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

    private class AudioManagerAudioDeviceCallback extends AudioDeviceCallback {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            YuppLog.e(TAG, "onAudioDevicesAdded :: " + Arrays.toString(addedDevices));
            togglePlayer(false);
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            YuppLog.e(TAG, "onAudioDevicesRemoved :: " + Arrays.toString(removedDevices));
            togglePlayer(true);
        }
    }

    private void updateButtonVisibilities() {

    }

    @Override
    public void onVisibilityChange(int visibility) {

    }
}
