/*
 * Stand-in for the Android TV companion library's BaseTvInputService (no registry serves the
 * library): a TvInputService whose sessions play the program that the TV provider lists for the
 * tuned channel now, switch at each program's end and at its ad slots, keep parental controls, and
 * hand surface, volume and time-shift calls to the session's TvPlayer.
 */
package com.google.android.media.tv.companionlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.PlaybackParams;
import android.media.tv.TvContentRating;
import android.media.tv.TvInputManager;
import android.media.tv.TvInputService;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.media.tv.companionlibrary.model.Advertisement;
import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.Program;
import com.google.android.media.tv.companionlibrary.model.RecordedProgram;
import com.google.android.media.tv.companionlibrary.utils.TvContractUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseTvInputService extends TvInputService {
    private final List<Session> mSessions = new ArrayList<>();

    private final BroadcastReceiver mParentalControlsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (Session session : new ArrayList<>(mSessions)) {
                session.onParentalControlsChanged();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(TvInputManager.ACTION_BLOCKED_RATINGS_CHANGED);
        filter.addAction(TvInputManager.ACTION_PARENTAL_CONTROLS_ENABLED_CHANGED);
        registerReceiver(mParentalControlsReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mParentalControlsReceiver);
        super.onDestroy();
    }

    /** Keeps the session told of parental control changes until it is released. */
    public Session sessionCreated(Session session) {
        mSessions.add(session);
        return session;
    }

    public abstract class Session extends TvInputService.Session {
        private final Context mContext;
        private final TvInputManager mTvInputManager;
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Runnable mPlayCurrentProgram = this::playCurrentProgram;
        private final Set<TvContentRating> mUnblockedRatings = new HashSet<>();
        private Uri mCurrentChannelUri;
        private Program mCurrentProgram;
        private TvContentRating mBlockedRating;
        private Surface mSurface;
        private float mVolume = 1f;
        private long mTimeShiftStartMs = TvInputManager.TIME_SHIFT_INVALID_TIME;

        public Session(Context context, String inputId) {
            super(context);
            mContext = context;
            mTvInputManager = (TvInputManager) context.getSystemService(Context.TV_INPUT_SERVICE);
        }

        /** Plays the program from startPosMs into it; program is null when none is on now. */
        public abstract boolean onPlayProgram(Program program, long startPosMs);

        public abstract boolean onPlayRecordedProgram(RecordedProgram recordedProgram);

        public abstract TvPlayer getTvPlayer();

        public abstract void onPlayAdvertisement(Advertisement advertisement);

        public Uri getCurrentChannelUri() {
            return mCurrentChannelUri;
        }

        @Override
        public boolean onTune(Uri channelUri) {
            mCurrentChannelUri = channelUri;
            mUnblockedRatings.clear();
            playCurrentProgram();
            return true;
        }

        /** Tells the TV app that the rating is blocked; playback stops in the subclass. */
        public void onBlockContent(TvContentRating rating) {
            notifyContentBlocked(rating);
        }

        @Override
        public void onUnblockContent(TvContentRating unblockedRating) {
            mUnblockedRatings.add(unblockedRating);
            if (mBlockedRating != null) {
                playCurrentProgram();
            }
        }

        private void onParentalControlsChanged() {
            if (mCurrentProgram == null) {
                return;
            }
            TvContentRating blocked = blockedRating(mCurrentProgram);
            if (blocked == null ? mBlockedRating != null : !blocked.equals(mBlockedRating)) {
                playCurrentProgram();
            }
        }

        /** Plays what is on now, and comes back when that changes. */
        private void playCurrentProgram() {
            mHandler.removeCallbacks(mPlayCurrentProgram);
            long now = System.currentTimeMillis();
            Program program = TvContractUtils.getProgramAt(mContext.getContentResolver(),
                    mCurrentChannelUri, now);
            mCurrentProgram = program;
            mBlockedRating = program == null ? null : blockedRating(program);
            if (mBlockedRating != null) {
                onBlockContent(mBlockedRating);
                mHandler.postDelayed(mPlayCurrentProgram, program.getEndTimeUtcMillis() - now);
                return;
            }
            if (program == null) {
                onPlayProgram(null, 0);
                return;
            }
            notifyContentAllowed();
            long next = program.getEndTimeUtcMillis();
            Advertisement adNow = null;
            List<Advertisement> ads = program.getInternalProviderData() == null
                    ? new ArrayList<Advertisement>() : program.getInternalProviderData().getAds();
            for (Advertisement ad : ads) {
                if (ad.getStartTimeUtcMillis() <= now && now < ad.getStopTimeUtcMillis()) {
                    adNow = ad;
                    next = Math.min(next, ad.getStopTimeUtcMillis());
                } else if (ad.getStartTimeUtcMillis() > now) {
                    next = Math.min(next, ad.getStartTimeUtcMillis());
                }
            }
            boolean playing = true;
            if (adNow != null) {
                onPlayAdvertisement(adNow);
            } else {
                playing = onPlayProgram(program, now - program.getStartTimeUtcMillis());
            }
            if (playing) {
                startedPlaying(now);
                mHandler.postDelayed(mPlayCurrentProgram, next - now);
            }
        }

        private TvContentRating blockedRating(Program program) {
            if (mTvInputManager == null || !mTvInputManager.isParentalControlsEnabled()) {
                return null;
            }
            for (TvContentRating rating : program.getContentRatings()) {
                if (!mUnblockedRatings.contains(rating) && mTvInputManager.isRatingBlocked(rating)) {
                    return rating;
                }
            }
            return null;
        }

        /** Hands the surface and volume to the new player; time shift counts from startMs. */
        private void startedPlaying(long startMs) {
            mTimeShiftStartMs = startMs;
            TvPlayer player = getTvPlayer();
            if (player != null) {
                player.setSurface(mSurface);
                player.setVolume(mVolume);
            }
        }

        @Override
        public void onTimeShiftPlay(Uri recordedProgramUri) {
            mHandler.removeCallbacks(mPlayCurrentProgram);
            mCurrentProgram = null;
            List<RecordedProgram> recorded = TvContractUtils.query(mContext.getContentResolver(),
                    recordedProgramUri, RecordedProgram.PROJECTION, RecordedProgram::fromCursor);
            if (!recorded.isEmpty() && onPlayRecordedProgram(recorded.get(0))) {
                startedPlaying(0);
            }
        }

        @Override
        public boolean onSetSurface(Surface surface) {
            mSurface = surface;
            TvPlayer player = getTvPlayer();
            if (player != null) {
                player.setSurface(surface);
            }
            return true;
        }

        @Override
        public void onSetStreamVolume(float volume) {
            mVolume = volume;
            TvPlayer player = getTvPlayer();
            if (player != null) {
                player.setVolume(volume);
            }
        }

        @Override
        public void onTimeShiftPause() {
            TvPlayer player = getTvPlayer();
            if (player != null) {
                player.pause();
            }
        }

        @Override
        public void onTimeShiftResume() {
            TvPlayer player = getTvPlayer();
            if (player != null) {
                player.play();
            }
        }

        @Override
        public void onTimeShiftSeekTo(long timeMs) {
            TvPlayer player = getTvPlayer();
            if (player != null) {
                player.seekTo(timeMs - mTimeShiftStartMs);
            }
        }

        @Override
        public void onTimeShiftSetPlaybackParams(PlaybackParams params) {
            TvPlayer player = getTvPlayer();
            if (player != null) {
                player.setPlaybackParams(params);
            }
        }

        @Override
        public long onTimeShiftGetStartPosition() {
            return mTimeShiftStartMs;
        }

        @Override
        public long onTimeShiftGetCurrentPosition() {
            TvPlayer player = getTvPlayer();
            return player == null ? TvInputManager.TIME_SHIFT_INVALID_TIME
                    : mTimeShiftStartMs + player.getCurrentPosition();
        }

        @Override
        public void onRelease() {
            mHandler.removeCallbacksAndMessages(null);
            mSessions.remove(this);
        }
    }

    /**
     * A recording session that is told, when recording stops, which program or channel it was
     * recording. The program comes from onStartRecording(Uri, Bundle), which the system calls from
     * API 30; before that a stop reports the tuned channel.
     */
    public abstract class RecordingSession extends TvInputService.RecordingSession {
        private final Context mContext;
        private Uri mChannelUri;
        private Uri mProgramUri;

        public RecordingSession(Context context, String inputId) {
            super(context);
            mContext = context;
        }

        public abstract void onStopRecording(Program programToRecord);

        public abstract void onStopRecordingChannel(Channel channelToRecord);

        @Override
        public void onTune(Uri channelUri, Bundle params) {
            mChannelUri = channelUri;
            onTune(channelUri);
        }

        @Override
        public void onStartRecording(Uri programUri, Bundle params) {
            mProgramUri = programUri;
            onStartRecording(programUri);
        }

        @Override
        public void onStopRecording() {
            if (mProgramUri != null) {
                List<Program> programs = TvContractUtils.query(mContext.getContentResolver(),
                        mProgramUri, Program.PROJECTION, Program::fromCursor);
                onStopRecording(programs.isEmpty() ? null : programs.get(0));
            } else {
                List<Channel> channels = mChannelUri == null ? new ArrayList<Channel>()
                        : TvContractUtils.query(mContext.getContentResolver(), mChannelUri,
                                Channel.PROJECTION, Channel::fromCursor);
                onStopRecordingChannel(channels.isEmpty() ? null : channels.get(0));
            }
        }
    }
}
