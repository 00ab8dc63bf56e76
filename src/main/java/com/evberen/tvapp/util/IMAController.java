/*
 * Plays Google IMA ads over an ExoPlayer-driven screen. requestAds sets up a loader and an ad
 * request for a tag URL. When the ads manager loads, this object is registered on it and init is
 * called; the resulting LOADED event then starts the ads. Pause and resume requests from the SDK
 * toggle mIsAdDisplayed and the player's playWhenReady, while errors resume the content. The
 * caller learns about start, skip and completion through AdListner.
 */
package com.evberen.tvapp.util;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.Player;

/*
This Class Used to add the Google ima Ads
 */
public class IMAController implements AdErrorEvent.AdErrorListener,
        AdEvent.AdEventListener {
    private final String TAG=this.getClass().getSimpleName();

    private AdsLoader mAdsLoader;
    private ImaSdkFactory mSdkFactory;
    private ViewGroup mAdUiContainer;
    private Player mVideoPlayer;
    private AdsManager mAdsManager;
    /**
     * Set to true from CONTENT_PAUSE_REQUESTED until CONTENT_RESUME_REQUESTED. The progress
     * provider, onPause and onResume all read it.
     */
    private boolean mIsAdDisplayed;
    Context context;
    AdListner mAdListner;

    /**
     * Only stores its collaborators; no ad is requested until requestAds is called. The player may
     * be null, and each use of it checks for null first.
     */
    public IMAController(Context context, Player videoPlayer,
                         ViewGroup adUiContainer,AdListner adListner) {
        mVideoPlayer = videoPlayer;
        mAdUiContainer = adUiContainer;
        mSdkFactory = ImaSdkFactory.getInstance();
        this.context=context;
        this.mAdListner=adListner;
    }

    /**
     * Sets the argument as the ad tag URL. Each call creates a new loader and replaces the
     * previous one in mAdsLoader.
     */
    public void requestAds(String adsResponse) {
        AdDisplayContainer adDisplayContainer =
                mSdkFactory.createAdDisplayContainer();
        final ImaSdkSettings imaSdkSettings = mSdkFactory.createImaSdkSettings();

        mAdsLoader = mSdkFactory.createAdsLoader(context, imaSdkSettings,
                adDisplayContainer);
        adDisplayContainer.setAdContainer(mAdUiContainer);
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adsResponse);
        request.setContentProgressProvider(
                new ContentProgressProvider() {
                    @Override
                    public VideoProgressUpdate getContentProgress() {
                        // Reports "not ready" while an ad is playing, when there is no player, or
                        // when the content duration is not yet known. This keeps the SDK from
                        // timing mid-roll ads against invalid positions.
                        if (mIsAdDisplayed || mVideoPlayer == null || mVideoPlayer.getDuration() <= 0) {
                            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                        }
                        return new VideoProgressUpdate(mVideoPlayer.getCurrentPosition(),
                                mVideoPlayer.getDuration());
                    }
                });
        // Both listeners are attached before requestAds is issued, so neither the loaded callback
        // nor an early error can be missed.
        mAdsLoader.addAdErrorListener(this);
        mAdsLoader.addAdsLoadedListener(
                new AdsLoader.AdsLoadedListener() {
                    @Override
                    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                        YuppLog.e(TAG, "Event: "+" Type" + adsManagerLoadedEvent.getAdsManager());
                        // The manager is kept in a field so onAdEvent, onPause, onResume and
                        // onDestroy can reach it. Calling init is what later produces the LOADED
                        // event.
                        mAdsManager = adsManagerLoadedEvent.getAdsManager();
                        mAdsManager.addAdErrorListener(IMAController.this);
                        mAdsManager.addAdEventListener(IMAController.this);
                        mAdsManager.init();
                    }
                });
        mAdsLoader.requestAds(request);
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        YuppLog.e(TAG, "Event: "+adEvent.getType());
        switch (adEvent.getType()) {
            case LOADED:
                // Starts the loaded ad first, then tells the caller that an ad has started.
                mAdsManager.start();
                if (mAdListner!=null) {
                    mAdListner.adstart();
                }

                YuppLog.e(TAG, "Event: "+" LOADED" + adEvent.getType());

                break;
            case CONTENT_PAUSE_REQUESTED:
                // The ad has started: pause the content.
                mIsAdDisplayed = true;
                if (mVideoPlayer!=null) {
                    mVideoPlayer.setPlayWhenReady(false);
                }
                break;
            case CONTENT_RESUME_REQUESTED:
                // The ad has finished: resume the content.
                mIsAdDisplayed = false;
                if (mVideoPlayer!=null) {
                    mVideoPlayer.setPlayWhenReady(true);
                }
                if (mAdListner!=null) {
                    mAdListner.adCompleted();
                }
                YuppLog.e(TAG, "Event: "+" AdCompleted");
                break;
            case SKIPPED:
                if (mAdListner!=null) {
                    mAdListner.adSkipped();
                }
                break;

            // Destroys the manager and clears the field, so later onPause, onResume and onDestroy
            // calls skip it.
            case ALL_ADS_COMPLETED:
                YuppLog.e(TAG, "Event: "+" ALL_ADS_COMPLETED" );

                if (mAdsManager != null) {

                    mAdsManager.destroy();
                    mAdsManager = null;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        YuppLog.e(TAG, "Ad Error: "+adErrorEvent.getError().getMessage());
        if (mVideoPlayer!=null) {
            mVideoPlayer.setPlayWhenReady(true);
        }
        if (mAdListner!=null) {
            mAdListner.adCompleted();
        }
    }

    public void onPause() {
        // Acts only while an ad is on screen; content playback is left to the caller.
        if (mAdsManager != null && mIsAdDisplayed) {
            mAdsManager.pause();
        }
    }

    public void onResume() {
        if (mAdsManager != null && mIsAdDisplayed) {
            mAdsManager.resume();
        }
    }

    /**
     * Must be called only after requestAds, because it uses the loader created there.
     */
    public void onDestroy() {
        mAdsLoader.contentComplete();
        mAdsLoader= null;
        if (mAdsManager != null) {
            mAdsManager.destroy();

            mAdsManager = null;
        }
    }
    /**
     * adCompleted fires both on a normal content resume and on an ad error.
     */
    public interface AdListner {
        void adCompleted();
       void adstart();
        void adSkipped();
    }
}
