package com.evberen.tvapp.ui.fragment.player.mediaplayer;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PlayerUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.model.stream.PremierStreamResponse;
import com.evberen.yupptvsdk.model.stream.Stream;

import java.util.HashMap;
import java.util.List;

/**
 * Player on the platform MediaPlayer (a VideoView), used when the ExoPlayer preference is off.
 * It plays plain and HLS urls; DRM streams and ads are not played on this path.
 */
public class MediaPlayerFragment extends Fragment {
    private static final String TAG = MediaPlayerFragment.class.getSimpleName();

    public ImageView partner_logo;
    private VideoView videoView;
    private ProgressBar progressBar;
    private TextView errorTextView;
    private ImageView artworkView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String sourceScreen;
    private String adStatus;
    private Boolean adPlaying = false;
    private long programStartTime, programEndTime;
    private boolean previewShown = false;
    private int seekPosition;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(0xFF000000);
        videoView = new VideoView(inflater.getContext());
        root.addView(videoView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        artworkView = new ImageView(inflater.getContext());
        artworkView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        artworkView.setVisibility(View.GONE);
        root.addView(artworkView, new FrameLayout.LayoutParams(-1, -1));
        progressBar = new ProgressBar(inflater.getContext());
        root.addView(progressBar, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        errorTextView = new TextView(inflater.getContext());
        errorTextView.setTextColor(0xFFFFFFFF);
        errorTextView.setVisibility(View.INVISIBLE);
        root.addView(errorTextView, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        partner_logo = new ImageView(inflater.getContext());
        partner_logo.setVisibility(View.GONE);
        root.addView(partner_logo, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        videoView.setOnPreparedListener(mp -> {
            showHidePlayerLoading(false);
            artworkView.setVisibility(View.GONE);
            if (seekPosition > 0) mp.seekTo(seekPosition);
            mp.start();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            showHideError(true, "Playback error (" + what + ", " + extra + ")");
            return true;
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null && !adPlaying && !videoView.isPlaying()) videoView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            if (videoView.getCurrentPosition() > 0) seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    /**
     * streams is a stream url, or a list of streams of which the first is played.
     */
    public void startPlayer(Object streams, String adUrl, Object item, int seekPosition, Object playerResponse, String dayCode, boolean isMpd, String certificate) {
        String url = null;
        if (streams instanceof String) {
            url = (String) streams;
        } else if (streams instanceof List && !((List<?>) streams).isEmpty() && ((List<?>) streams).get(0) instanceof Stream) {
            url = ((Stream) ((List<?>) streams).get(0)).getStreamUrl();
        }
        YuppLog.d(TAG, "#startPlayer " + url);
        if (url == null || videoView == null) {
            showHideError(true, "No stream");
            return;
        }
        this.seekPosition = seekPosition;
        showHideError(false, null);
        showHidePlayerLoading(true);
        videoView.setVideoURI(Uri.parse(url.trim()));
    }

    public void stopPlayer() {
        handler.removeCallbacksAndMessages(null);
        if (videoView != null) videoView.stopPlayback();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (videoView == null) return false;
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (videoView.isPlaying()) videoView.pause();
            else videoView.start();
            return true;
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public void playerMaximised() {
        if (videoView != null) videoView.requestFocus();
    }

    public void playerMinimised() {
        showHideError(false, null);
    }

    public void resetPreviewFlag() {
        previewShown = false;
    }

    /**
     * Plays the preview for playSpan seconds, then stops and shows the message.
     */
    public void startPreviewTimer(long playSpan, final String message, boolean isMobileVerified) {
        if (previewShown) return;
        previewShown = true;
        handler.postDelayed(() -> {
            stopPlayer();
            showHideError(true, message);
        }, playSpan * 1000);
    }

    public void sendPremiumStreamStatus(PremierStreamResponse premierResponse) {
        YuppLog.d(TAG, "#sendPremiumStreamStatus");
    }

    public void setAdStatus(String status) {
        adStatus = status;
    }

    public void setPlayerState(Boolean state) {
        adPlaying = state != null && state;
        if (videoView == null) return;
        if (adPlaying) videoView.pause();
        else videoView.start();
    }

    public void setProgramStartTime(long programStartTime) {
        this.programStartTime = programStartTime;
    }

    public void setProgramEndTime(long programEndTime) {
        this.programEndTime = programEndTime;
    }

    public void setSourceScreen(String sourceScreen) {
        this.sourceScreen = sourceScreen;
    }

    public void showArtwork(String posterImageUrl) {
        if (artworkView == null || posterImageUrl == null || getActivity() == null) return;
        artworkView.setVisibility(View.VISIBLE);
        Glide.with(getActivity()).load(posterImageUrl).into(artworkView);
    }

    public void showErrorPopUP(Object itemObject, String message, boolean isMobileVerified) {
        if (getActivity() == null || !isAdded()) return;
        HashMap<String, String> dialogData = new HashMap<>();
        dialogData.put("dialog_key_stream_is_live", "true");
        dialogData.put("dialog_key_image_url", PlayerUtils.getChannelImage(itemObject));
        dialogData.put("dialog_key_stream_is_mobile_verified", isMobileVerified ? "true" : "false");
        dialogData.put("dialog_key_heading", message);
        dialogData.put("dialog_key_set_cancelable", "true");
        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_STREAM_MESSAGE, dialogData, new DialogListener() {
            @Override
            public void onButtonClicked(android.widget.Button button) {
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    public void showHideError(boolean show, String err) {
        if (errorTextView == null) return;
        if (show) {
            showHidePlayerLoading(false);
            errorTextView.setText(err);
            errorTextView.setVisibility(View.VISIBLE);
        } else {
            errorTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void showHidePlayerLoading(boolean show) {
        if (progressBar != null) progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showProgress(boolean show) {
        showHidePlayerLoading(show);
    }

    /**
     * There is no idle prompt on this path; playback just pauses.
     */
    public void showPlayerInteractionDialog() {
        if (videoView != null) videoView.pause();
    }

    public void triggerChangeProgramAnalytics(Object itemObject) {
        YuppLog.d(TAG, "#triggerChangeProgramAnalytics " + sourceScreen);
    }
}
