package com.evberen.tvapp.util;

import android.content.Context;

import com.evberen.analytics.plugin.impl.StateMachine;
import com.evberen.analytics.plugin.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The player analytics session. One session a played stream: createSession starts it with the
 * content metadata set before, the player's state machine and the player fragments report into it,
 * and a play end closes it. Each event is written with the session's fields to the analytics log
 * (YuppLog.analyticsLog); no analytics backend is part of this project.
 */
public class USAnalytics implements StateMachine.Listener {
    private static final String TAG = "USAnalytics";

    private static USAnalytics sInstance;
    private static StateMachine sPlayStateMachine;

    private final Context mContext;
    private final Map<String, Object> mMetadata = new LinkedHashMap<>();
    private String mSessionId;
    private long mSessionStart;
    private int mBitrate;
    private int mStreamPosition;
    private long mPlayerPosition = -1;
    private long mTotalDuration = -1;
    private long mAdStart;

    private USAnalytics(Context context) {
        mContext = context.getApplicationContext();
        sPlayStateMachine = new StateMachine(this);
    }

    public static synchronized USAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new USAnalytics(context);
        }
        return sInstance;
    }

    /**
     * The state machine the player interface reports to; null until getInstance has run.
     */
    public static StateMachine getPlayStateMachine() {
        return sPlayStateMachine;
    }

    /**
     * The platform name sent with analytics events, e.g. "firetv".
     */
    public static String getDeviceType() {
        return DeviceConfiguration.DEVICE_ID.name().toLowerCase();
    }

    /**
     * What the next session plays: the stream URL, the screen it was started from, the item, whether
     * it started by itself, whether ExoPlayer plays it, and the content partner.
     */
    public void setContentInfoMetadata(String url, String sourceScreen, Object item, boolean autoPlay, boolean isExoPlayer, String partnerCode) {
        mMetadata.clear();
        mMetadata.put("url", url);
        mMetadata.put("source", sourceScreen);
        mMetadata.put("contentName", PlayerUtils.getPlayerShowName(item));
        mMetadata.put("contentCode", PlayerUtils.getPlayerContentCode(item));
        mMetadata.put("autoPlay", autoPlay);
        mMetadata.put("exoPlayer", isExoPlayer);
        mMetadata.put("partner", partnerCode);
    }

    public void createSession() {
        mSessionId = UUID.randomUUID().toString();
        mSessionStart = System.currentTimeMillis();
        mPlayerPosition = -1;
        mTotalDuration = -1;
        Map<String, Object> event = new LinkedHashMap<>(mMetadata);
        event.put("streamPosition", mStreamPosition);
        event.put("bitrate", mBitrate);
        event.put("platform", getDeviceType());
        event.put("network", Utils.getNetworkClass(mContext));
        event.put("playerVersion", sPlayStateMachine.getPlayerVersion());
        send("session_start", event);
    }

    public void setStreamPosition(int streamPosition) {
        mStreamPosition = streamPosition;
    }

    /** Bitrate in kbps; reported with the next events. */
    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    /** A change of bitrate while playing. */
    public void setBitrateEvent(int bitrate) {
        mBitrate = bitrate;
        send("bitrate_change", field("bitrate", bitrate));
    }

    public void setPlayerPosition(long playerPosition) {
        mPlayerPosition = playerPosition;
        sPlayStateMachine.setCurrentDuration(playerPosition);
    }

    public void setTotalDuration(long totalDuration) {
        mTotalDuration = totalDuration;
        sPlayStateMachine.setTotalDuration(totalDuration);
    }

    /** The audio track now playing; "-1" when the stream has none to choose. */
    public void sendAudioTrackNames(String audioTrack, boolean isChanged) {
        Map<String, Object> event = field("audioTrack", audioTrack);
        event.put("changed", isChanged);
        send("audio_track", event);
    }

    public void handleSeekStart(int position) {
        send("seek_start", field("position", position));
    }

    public void handleSeekEnd(int position, long seekStartPosition) {
        Map<String, Object> event = field("position", position);
        event.put("from", seekStartPosition);
        send("seek_end", event);
    }

    public void handleAdStart(AdPosition adPosition) {
        mAdStart = System.currentTimeMillis();
        send("ad_start", field("adPosition", adPosition.name()));
    }

    public void handleAdEnd(String adId) {
        endAd("ad_end", adId);
    }

    public void handleAdSkipped(String adId) {
        endAd("ad_skipped", adId);
    }

    public void handleAdEndedByUser(String adId) {
        endAd("ad_ended_by_user", adId);
    }

    public void handlePlayEnd() {
        endSession("play_end");
    }

    public void handlePlayEndedByUser() {
        endSession("play_ended_by_user");
    }

    @Override
    public void onStateChanged(StateMachine.PlayerState state, long currentDuration, long totalDuration) {
        Map<String, Object> event = field("state", state.name());
        event.put("position", currentDuration);
        event.put("duration", totalDuration);
        send("player_state", event);
    }

    @Override
    public void onError(String error) {
        send("error", field("error", error));
    }

    @Override
    public void onEvent(String name, String value) {
        send(name, field("value", value));
    }

    /**
     * After the ad the content goes back to the state the player had put aside for it.
     */
    private void endAd(String name, String adId) {
        Map<String, Object> event = field("adId", adId);
        event.put("adDuration", mAdStart > 0 ? System.currentTimeMillis() - mAdStart : -1);
        mAdStart = 0;
        send(name, event);
        if (sPlayStateMachine.getTempPlayState() != null) {
            sPlayStateMachine.setPlayerState(sPlayStateMachine.getTempPlayState());
        }
    }

    private void endSession(String name) {
        if (mSessionId == null) {
            return;
        }
        sPlayStateMachine.setPlayerState(StateMachine.PlayerState.STOPPED);
        Map<String, Object> event = field("position", mPlayerPosition);
        event.put("duration", mTotalDuration);
        event.put("sessionTime", System.currentTimeMillis() - mSessionStart);
        send(name, event);
        mSessionId = null;
    }

    private static Map<String, Object> field(String key, Object value) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put(key, value);
        return event;
    }

    private void send(String name, Map<String, Object> event) {
        event.put("sessionId", mSessionId);
        YuppLog.analyticsLog(TAG, name + " " + event);
    }
}
