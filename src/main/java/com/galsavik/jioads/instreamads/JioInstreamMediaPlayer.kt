package com.galsavik.jioads.instreamads

import android.app.AlertDialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.MediaController

import com.galsavik.jioads.cdnlogging.ErrorFlags
import com.galsavik.jioads.common.listeners.JioVastAdListener
import com.galsavik.jioads.controller.ErrorLoggingController
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Plays one ad video through a MediaPlayer drawn into this TextureView, and reports prepared,
 * progress, completion, stall and error events to jioVastViewListener. The constructor
 * dereferences the context with !!, so a null context throws at construction.
 */
class JioInstreamMediaPlayer(mContext: Context?) : TextureView(mContext!!), TextureView.SurfaceTextureListener,
    MediaController.MediaPlayerControl, JioPlayer{

    /**
     * Set to 1 in init and changed only through setObjectNo; it appears in log messages and is
     * returned by getObjectNo.
     */
    private var objectNumber = 0
    private var mContext:Context? = mContext
    private var mMediaPlayer:MediaPlayer? = null
    private var mCurrentBufferPercentage = 0
    private var mSeekWhenPrepared = 0
    private var mVideoWidth = 0
    private var mVideoHeight = 0
    private var mDuration = 0
    /**
     * playerState is the state the player has actually reached, while mTargetState is what the
     * caller last asked for. For example, start() before preparation records STATE_PLAYING, and
     * the prepared listener then starts playback.
     */
    private var playerState = 0
    private var mTargetState = 0
    private var mCanPause = false
    private var mCanSeekBack = false
    private var mCanSeekForward = false
    /**
     * Passed to ErrorLoggingController. It is nullable because setVastErrorParameters copies
     * usingVolley into it as given.
     */
    var isVolleyEnabled: Boolean? = false
    /**
     * isInPlaybackState treats only ERROR, IDLE and PREPARING as unplayable. Every other value
     * counts as playable, including SUSPEND_UNSUPPORTED and RESUME.
     */
    companion object{
        const val STATE_ERROR = -1
        const val STATE_IDLE = 0
        const val STATE_PREPARING = 1
        const val STATE_PREPARED = 2
        const val STATE_PLAYING = 3
        const val STATE_PAUSED = 4
        const val STATE_PLAYBACK_COMPLETED = 5
        const val STATE_SUSPEND = 6
        const val STATE_RESUME = 7
        const val STATE_SUSPEND_UNSUPPORTED = 8
    }

    /**
     * Last position seen by the buffering listener and the stall check. Zero means nothing has
     * been recorded yet, so a player stuck at position 0 is never reported as stalled.
     */
    private var tempCurrentPosition = 0
    /**
     * Keeps at most one bufferRunnable pending on bufferHandler at a time.
     */
    private var isHandlerInitiated = false

    private var progressHandler: Handler? = null
    /**
     * Nullable so cleanup can drop it; once it is null, updateProgressBar does nothing.
     */
    private var updateProgressAction: Runnable? = Runnable { updateProgressBar() }
    /**
     * Wrapper around the SurfaceTexture. It is replaced on every frame update and released on
     * completion, on destruction and in cleanup.
     */
    private var surface_: Surface? = null
    var surfaceTexture1: SurfaceTexture? = null


    private var mUri:Uri? = null
    private var executors: ExecutorService? = null
    /**
     * Runs once prepareAsync finishes. It marks the player PREPARED first, so that the seekTo and
     * start calls below pass isInPlaybackState.
     */
    private var mPreparedListener: MediaPlayer.OnPreparedListener? = MediaPlayer.OnPreparedListener { mp ->

        playerState = STATE_PREPARED

        // Get the capabilities of the player for this stream
        mDuration = mp.duration
        JioLog.d("OnPreparedListener: Media Duration $mDuration")
        try {
            mCanPause = true
            mCanSeekBack = true
            mCanSeekForward = true

            // The listener is told about preparation before the video size is read and before any
            // pending seek or start is applied.
            if (jioVastViewListener != null) {
                jioVastViewListener?.onPrepared()
            }

            mVideoWidth = mp.videoWidth
            mVideoHeight = mp.videoHeight

            // Applies a seek requested before preparation; zero means none is pending. Because the
            // state is already PREPARED, seekTo goes straight to the player and clears
            // mSeekWhenPrepared.
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared)
            }

            // Honours a start() that arrived while the player was still preparing.
            if (mTargetState == STATE_PLAYING) {
                mp.duration
                start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            JioLog.d("Video Media player exception")
            // A failure is reported only when an error URL is set and both the context and
            // metaData are present.
            if (errorUrl != null && !TextUtils.isEmpty(errorUrl) && mContext != null && metaData != null) {
                val errorLoggingController = ErrorLoggingController(mContext!!, isVolleyEnabled)
                errorLoggingController.mediaUriFileNotFound(errorUrl, mAdspotId, advertisingId
                    , subscriberId, metaData!!, packageName, cid,null)
            }
        }
    }
    /**
     * Releases the surface and sets both states to COMPLETED. That state also stops the progress
     * loop at its next tick.
     */
    private var mCompletionListener: MediaPlayer.OnCompletionListener? = MediaPlayer.OnCompletionListener { mp ->
        JioLog.d("Media player $objectNumber OnComplete listener")
        if (surface_ != null) {
            surface_!!.release()
        }
        playerState = STATE_PLAYBACK_COMPLETED
        mTargetState = STATE_PLAYBACK_COMPLETED

        if(jioVastViewListener != null){
            jioVastViewListener?.onComplete()
        }
    }
    /**
     * Sets both states to ERROR, after which start, pause and seek do nothing. Returning true
     * marks the error as handled, so MediaPlayer does not go on to call the completion listener.
     */
    private var mErrorListener: MediaPlayer.OnErrorListener? = object : MediaPlayer.OnErrorListener {
        override fun onError(mp: MediaPlayer, framework_err: Int, impl_err: Int): Boolean {
            JioLog.d("Error: $framework_err,$impl_err")
            playerState = STATE_ERROR
            mTargetState = STATE_ERROR
            if (jioVastViewListener != null) {
                jioVastViewListener?.onError()
                return true
            }
            // The fallback dialog appears only when no listener is set and the view is attached to
            // a window, which is when windowToken is non-null.
            if (windowToken != null && mContext != null) {
                mContext!!.resources

                val builder : AlertDialog.Builder = AlertDialog.Builder(mContext)
                builder.setTitle("Video")
                builder.setMessage("error message")
                    .setPositiveButton("OK") { _, _ ->
                        jioVastViewListener?.onComplete()
                    }
                    .setCancelable(false)
                    .show()
            }
            return true
        }
    }
    /**
     * Handler() without a Looper binds to the looper of the thread that constructs this view.
     */
    private var bufferHandler: Handler? =  Handler()
    // Checks whether playback is still stuck at the same position after the buffering delay
    private val bufferRunnable = Runnable {
        isHandlerInitiated = false
        if (mMediaPlayer != null) {
            // Any movement counts as progress. For example, if the position went from 4000 to
            // 4200, 4200 is recorded and the check ends. The listener is called only when both
            // positions are non-zero and equal, such as 4000 still showing after 3 s.
            if(tempCurrentPosition == 0 || mMediaPlayer!!.currentPosition == 0 || tempCurrentPosition != mMediaPlayer!!.currentPosition){
                tempCurrentPosition = mMediaPlayer!!.currentPosition
                isHandlerInitiated = false
                return@Runnable
            }
            if(jioVastViewListener!= null) {
                JioLog.d("After 3 Seconds, the video is still stuck. Going for onStartPrepare")
                jioVastViewListener?.onStartPrepare(false, null, null)
            }
        } else {
            JioLog.d("MediaPlayer is empty inside Runnable")
        }
    }
    /**
     * Detects stalls. If two updates in a row report the same non-zero position (for example 5000
     * and 5000) with the buffer at 100 percent, bufferRunnable is scheduled to run after 3000 ms.
     * Any position change records the new value and cancels a pending check. Below 100 percent, a
     * stall is only logged.
     */
    private var mBufferingUpdateListener: MediaPlayer.OnBufferingUpdateListener? = MediaPlayer.OnBufferingUpdateListener { mp, percent ->
        mCurrentBufferPercentage = percent
        if(tempCurrentPosition != 0 && mp.currentPosition != 0 && tempCurrentPosition == mp.currentPosition) {
            JioLog.d("Media Player" + " " + objectNumber + " OnBufferingUpdateListener(), Percent = " + percent + ", Position = " + mp.currentPosition)
            JioLog.d("Stucked Video !!!")
            if (percent == 100 && !isHandlerInitiated) {
                isHandlerInitiated= true
                bufferHandler!!.postDelayed(bufferRunnable, 3000)
            } else{
                JioLog.d("Handler is already initiated or buffer percent is not 100")
            }

        } else {
            tempCurrentPosition = mp.currentPosition
            bufferHandler!!.removeCallbacks(bufferRunnable)
        }
    }
    /**
     * Stores the new video size for onMeasure. It does not request a new layout by itself.
     */
    private var mSizeChangedListener: MediaPlayer.OnVideoSizeChangedListener? = MediaPlayer.OnVideoSizeChangedListener { mp, width, height ->

        JioLog.d("Media Player $objectNumber OnVideoSizeChangedListener() $width, $height")
        mVideoWidth = mp.videoWidth
        mVideoHeight = mp.videoHeight
    }
    /**
     * These fields, filled by setVastErrorParameters, are read only when reporting a failure from
     * the prepared listener.
     */
    private var mAdspotId: String? = null
    private var advertisingId: String? = null
    private var subscriberId: String? = null
    private var errorUrl: String? = null
    private var metaData: Map<String, String>? = null
    private var errorFlags: ErrorFlags? = null
    private var adId: String? = null
    private var packageName: String? = null
    private var cid: String? = null

    private var isFullScreen:Boolean = false

    /**
     * Resets sizes and states, then registers this view as its own surface listener, so that a new
     * SurfaceTexture gets attached to the player.
     */
    init {
        objectNumber = 1
        isVolleyEnabled = false
        initVideoView(this.mContext!!)
        surfaceTextureListener = this
    }

    override fun setFullScreen(isFullscreen_: Boolean) {
        this.isFullScreen = isFullscreen_
    }

    override fun getObjectNo(): Int {
        return objectNumber
    }

    override fun setObjectNo(objectNumber: Int) {
        this.objectNumber = objectNumber
    }

    /**
     * In picture-in-picture mode, and in full-screen portrait, the video is fitted to the default
     * size while keeping its aspect ratio. In portrait that is not full screen, a tall video uses
     * its native pixel size. In landscape, a wide or square video takes the parent's measured
     * size.
     */
    override fun onMeasure(widthMeasureSpec:Int, heightMeasureSpec:Int) {
        if (Utility.isInPIPMode(mContext)) {
            var width: Int = TextureView.getDefaultSize(mVideoWidth, widthMeasureSpec)
            var height: Int = TextureView.getDefaultSize(mVideoHeight, heightMeasureSpec)
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                // Comparing cross products avoids a division. For example, with a 1920x1080 video
                // in a 1000x1000 box, 1920*1000 > 1000*1080, so height becomes 1000*1080/1920 =
                // 562. Equal ratios keep both sides.
                if (mVideoWidth * height > width * mVideoHeight) {
                    height = width * mVideoHeight / mVideoWidth
                } else if (mVideoWidth * height < width * mVideoHeight) {
                    width = height * mVideoWidth / mVideoHeight
                }
            }

            setMeasuredDimension(width, height)
        } else {
            val isPortrait :Boolean = mContext?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
           if(isPortrait && !isFullScreen) {
               if(mVideoWidth >= mVideoHeight){
                   setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
               }else{
                   setMeasuredDimension(mVideoWidth, mVideoHeight)
                }
            } else if(mContext?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT){
                var width: Int = TextureView.getDefaultSize(mVideoWidth, widthMeasureSpec)
                var height: Int = TextureView.getDefaultSize(mVideoHeight, heightMeasureSpec)
                if (mVideoWidth > 0 && mVideoHeight > 0) {
                    if (mVideoWidth * height > width * mVideoHeight) {
                        height = width * mVideoHeight / mVideoWidth
                    } else if (mVideoWidth * height < width * mVideoHeight) {
                        width = height * mVideoWidth / mVideoHeight
                    }
                }

                setMeasuredDimension(width, height)
            } else{
                // The parent must be a View here, because it is cast directly to read its measured
                // size.
                if(mVideoWidth >= mVideoHeight){
                    val w = ((parent) as View).measuredWidth
                    val h = ((parent) as View).measuredHeight
                    setMeasuredDimension(w, h)
                }else{
                    setMeasuredDimension(mVideoWidth, mVideoHeight)
                }
            }
        }
    }

    /**
     * Reports the cached duration and current position once per second while playing, posting
     * itself again through progressHandler. The loop stops when the state is IDLE or COMPLETED,
     * when the player is not playing (no repost), or when the listener or player is null (pending
     * ticks are removed).
     */
    private fun updateProgressBar() {
        if (updateProgressAction != null) {
            if (jioVastViewListener != null && mMediaPlayer != null) {
                if (mMediaPlayer!!.isPlaying) {
                    val totalDuration = if (mMediaPlayer == null) 0L else mDuration.toLong()
                    val currentDuration = if (mMediaPlayer == null) 0L else mMediaPlayer!!.currentPosition.toLong()
                    jioVastViewListener?.onProgress(totalDuration, currentDuration)
                    // Removing before reposting keeps a single pending tick, even when start() is
                    // called more than once.
                    progressHandler?.removeCallbacks(updateProgressAction!!)
                    val state: Int = if (mMediaPlayer == null) 0 else playerState
                    when (state) {
                        STATE_IDLE, STATE_PLAYBACK_COMPLETED -> {
                            return
                        }
                        else -> {
                            progressHandler?.postDelayed(updateProgressAction!!, 1000)
                        }
                    }
                    return
                }
            } else {
                progressHandler?.removeCallbacks(updateProgressAction!!)
                return
            }
        }
    }

    /**
     * On the first call, creates a player, attaches the listeners and calls prepareAsync on the
     * calling thread. Later calls reset the existing player and run setDataSource and prepareAsync
     * on a one-thread executor. Either way the state becomes PREPARING until the prepared listener
     * sets PREPARED.
     */
    private fun prepareMedia() {
        try {
            if (mContext == null) {
                playerState = STATE_ERROR
                mTargetState = STATE_ERROR
                jioVastViewListener?.onError()
                return
            }
            JioLog.d("prepareMedia MediaPlayer =  $objectNumber")
            if ( mMediaPlayer == null) {
                mMediaPlayer = MediaPlayer()
                // -1 means the duration is unknown until preparation completes.
                mDuration = -1
                mCurrentBufferPercentage = 0
                // Listeners are attached before prepareAsync, so the prepared callback cannot fire
                // before they are in place.
                setListeners()
                try {
                    mMediaPlayer?.setDataSource(mContext!!, mUri!!)
                    mMediaPlayer?.prepareAsync()
                } catch (e: Exception) {
                    JioLog.d("prepareMedia error " + e.message)
                    e.printStackTrace()
                    playerState = STATE_ERROR
                    mTargetState = STATE_ERROR
                    if (jioVastViewListener != null) {
                        jioVastViewListener?.onError()
                    }
                    return
                }
                playerState = STATE_PREPARING
                return
            }
            try {
                playerState = STATE_IDLE
                mTargetState = STATE_IDLE
                mMediaPlayer?.reset()

                // Created lazily and shut down in release. Its single thread runs the prepare
                // tasks in the order they were submitted.
                if (executors == null) {
                    executors = Executors.newFixedThreadPool(1)
                }
                //creating the object
                val task = Runnable {
                    try {
                        mMediaPlayer?.setDataSource(mContext!!, mUri!!)
                        mMediaPlayer?.prepareAsync()
                    } catch (e: Exception) {
                        JioLog.d("prepareMedia error " + e.message)
                        e.printStackTrace()
                        // Errors from the worker thread are posted to the main looper, so state
                        // changes and the listener callback happen there.
                        Handler(Looper.getMainLooper()).post {
                            playerState = STATE_ERROR
                            mTargetState = STATE_ERROR
                            jioVastViewListener?.onError()
                        }
                    }
                }
                //submitting your task
                executors!!.submit(task)
            } catch (e: Exception) {
                JioLog.d("prepareMedia error " + e.message)
                e.printStackTrace()
                playerState = STATE_ERROR
                mTargetState = STATE_ERROR
                if (jioVastViewListener != null) {
                    jioVastViewListener?.onError()
                }
                return
            }
            // Set right after submission, so the state reads PREPARING even before the task has
            // run.
            playerState = STATE_PREPARING
        } catch (e: Exception) {
            JioLog.d("prepareMedia Exception")
            e.printStackTrace()
            playerState = STATE_ERROR
            mTargetState = STATE_ERROR
        }
    }

    private fun setListeners() {
        mMediaPlayer?.setOnPreparedListener(mPreparedListener)
        mMediaPlayer?.setOnCompletionListener(mCompletionListener)
        mMediaPlayer?.setOnErrorListener(mErrorListener)
        mMediaPlayer?.setOnBufferingUpdateListener(mBufferingUpdateListener)
        mMediaPlayer?.setOnVideoSizeChangedListener(mSizeChangedListener)
    }

    /**
     * Attaches a surface built from the view's current SurfaceTexture, but only when a player
     * already exists.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        JioLog.d("Inside onSurfaceTextureAvailable")
        try {
            if (mMediaPlayer != null) {
                surface_ = Surface(surfaceTexture)
                mMediaPlayer!!.setSurface(surface_)
                surface_?.release()
            }
        }catch (e:Exception){
            e.printStackTrace()
            playerState = STATE_ERROR
            mTargetState = STATE_ERROR
        }
    }

    /**
     * Replaces surface_ with a wrapper for the resized texture without attaching it to the player.
     */
    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        surface_ = Surface(surface)
        JioLog.d("onSurfaceTextureSizeChanged"+ " && hashcode = " + surface.hashCode())
    }

    /**
     * Detaching the player keeps it from rendering into the texture being destroyed.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        JioLog.d("Inside onSurfaceTextureDestroyed")
        surface_?.release()
        mMediaPlayer?.setSurface(null)
        // Returning true lets the TextureView release the SurfaceTexture.
        return true
    }

    /**
     * Each frame update releases the previous wrapper and creates a new one, so surface_ always
     * wraps the latest texture.
     */
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        surface_?.release()
        surface_ = Surface(surface)
    }

    /**
     * progressHandler binds to the looper of the constructing thread.
     */
    private fun initVideoView(context:Context) {
        mVideoWidth = 0
        mVideoHeight = 0
        playerState = STATE_IDLE
        mTargetState = STATE_IDLE
        mContext = context
        progressHandler = Handler()
    }

    /**
     * Clears any pending seek, requests a new layout and starts preparing. Playback begins only
     * after start() is called, either before or after preparation.
     */
    override fun setVideoURI(url:String?) {
        mUri = Uri.parse(url)
        mSeekWhenPrepared = 0
        invalidate()
        requestLayout()
        prepareMedia()
    }

    override fun updateMedia(videoUrlList: java.util.ArrayList<String>?) {

    }

    override fun setVideoURIs(adUrl: java.util.ArrayList<String>?) {
    }

    /**
     * Only takes effect while playable. release() drops the player and the listener, and the state
     * SUSPEND_UNSUPPORTED then marks the view as suspended.
     */
    override fun suspend() {
        if (isInPlaybackState()) {
            release()
            playerState = STATE_SUSPEND_UNSUPPORTED
            JioLog.d("Released MediaPlayer $objectNumber")
        }
    }

    override fun getPlayerState(): Int {
        return this.playerState
    }

    /**
     * Exposes the stall check so other code can post or cancel it.
     */
    fun getBufferRunnable() : Runnable{
        return bufferRunnable
    }

    private var jioVastViewListener: JioVastAdListener.JioVastViewListener? = null
    override fun setJioVastViewListener(jioVastViewListener: JioVastAdListener.JioVastViewListener?) {
        this.jioVastViewListener = jioVastViewListener
    }

    /**
     * Stores the values used for error reporting. It also overwrites isVolleyEnabled with
     * usingVolley.
     */
    override fun setVastErrorParameters(vastErrorUrl: String?, mAdspotId: String?, advertisingId: String?, subscriberId: String?, metaData: Map<String, String>?, usingVolley: Boolean?, adId: String?, errorFlags: ErrorFlags?, packageName:String?, cid:String?) {
        this.errorUrl = vastErrorUrl
        this.mAdspotId = mAdspotId
        this.advertisingId = advertisingId
        this.subscriberId = subscriberId
        this.metaData = metaData
        this.isVolleyEnabled = usingVolley
        this.adId = adId
        this.errorFlags = errorFlags
        this.packageName = packageName
        this.cid = cid
    }

    private fun removeListeners() {
        mMediaPlayer?.setOnCompletionListener(null)
        mMediaPlayer?.setOnBufferingUpdateListener(null)
        mMediaPlayer?.setOnPreparedListener(null)
        mMediaPlayer?.setOnErrorListener(null)
        mMediaPlayer?.setOnVideoSizeChangedListener(null)
    }

    /**
     * Stops only a playing player, then always releases it. Exceptions are logged, not thrown.
     */
    override fun stopPlayback() {
       try {
           mMediaPlayer?.let {
               if (it.isPlaying) {
                   it.stop()
               }
               release()
           }
       } catch(e:Exception) {
           JioLog.e("Error while releasing media player: " + Utility.printStacktrace(e))
       }
    }

    /**
     * The order matters. The executor is shut down so no queued prepare task starts on a freed
     * player. The listener and callbacks are removed before reset so no events reach the caller.
     * The surface is detached before release. Nothing happens when there is no player, so a second
     * call has no effect.
     */
    private fun release() {
        JioLog.d("Inside JioInstreamMediaPlayer release")
        if (mMediaPlayer != null) {
            executors?.shutdown()
            executors = null

            jioVastViewListener = null
            removeListeners()
            mMediaPlayer?.reset()
            mMediaPlayer?.setSurface(null)
            mMediaPlayer?.release()
            mMediaPlayer = null
            playerState = STATE_IDLE
            mTargetState = STATE_IDLE
        }
    }

    /**
     * Full teardown: releases the surface and clears the callbacks, context, listener and progress
     * loop before releasing the player. Once mContext is null, prepareMedia sets ERROR and
     * returns.
     */
    override fun cleanup() {
        JioLog.d("Inside JioInstreamMediaPlayer cleanup")
        surface_?.let {
            it.release()
            surface_ = null
            // 0 is STATE_IDLE.
            playerState = 0
        }
        surfaceTextureListener = null
        surface_ = null

        mBufferingUpdateListener = null
        mPreparedListener = null
        mCompletionListener = null
        mErrorListener = null
        mSizeChangedListener = null
        mContext = null
        metaData = null
        jioVastViewListener = null
        updateProgressAction = null
        progressHandler = null
        release()
    }

    /**
     * When the player is playable, starts it and begins the progress loop. mTargetState is always
     * set to PLAYING, so a later prepare will still start playback.
     */
    override fun start() {
        if (isInPlaybackState() ) {
            invalidate()
            requestLayout()
            mMediaPlayer?.start()
            JioLog.d("default mediaplayer started")

            playerState = STATE_PLAYING
            updateProgressBar()
        }
        mTargetState = STATE_PLAYING
    }

    /**
     * Pauses only a playing player. mTargetState is always recorded as PAUSED.
     */
    override fun pause() {
        if (isInPlaybackState() && mMediaPlayer != null) {
            if (mMediaPlayer!!.isPlaying) {
                JioLog.d("mediaplayer pause")
                mMediaPlayer?.pause()
                playerState = STATE_PAUSED
            }
        }
        mTargetState = STATE_PAUSED
    }

    /**
     * Returns the cached duration when it is positive, otherwise asks the player. Outside a
     * playable state it resets and returns -1.
     */
    override fun getDuration():Int {
        if (isInPlaybackState()) {
            if ( mDuration > 0) return mDuration
            if (mMediaPlayer != null) mDuration = mMediaPlayer!!.duration
            return mDuration
        }
        mDuration = -1
        return mDuration
    }

    /**
     * Returns 0 when the player is not playable or when it throws IllegalStateException.
     */
    override fun getCurrentPosition():Int {
        if (isInPlaybackState()) try {
            if (mMediaPlayer != null)
            return mMediaPlayer!!.currentPosition
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * On API 26 and above, SEEK_CLOSEST seeks to the nearest frame; older versions use the default
     * seek. A seek that is applied clears the pending value; otherwise msec is kept for the
     * prepared listener.
     */
    override fun seekTo(msec:Int) {
        var msec = msec
        if (isInPlaybackState()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mMediaPlayer?.seekTo(msec.toLong(), MediaPlayer.SEEK_CLOSEST)
            } else{
                mMediaPlayer?.seekTo(msec)
            }
            msec = 0
        }
        mSeekWhenPrepared = msec
    }

    /**
     * Unlike the Int overload, this stores msec as the pending seek in both cases, truncated to
     * Int.
     */
    override fun seekTo(msec: Long) {
        if (isInPlaybackState()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mMediaPlayer?.seekTo(msec, MediaPlayer.SEEK_CLOSEST)
            } else{
                mMediaPlayer?.seekTo(msec.toInt())
            }
        }
        mSeekWhenPrepared = msec.toInt()
    }

    override fun isPlaying() :Boolean {
        return isInPlaybackState() && mMediaPlayer != null && mMediaPlayer!!.isPlaying
    }

    /**
     * Percentage from the latest buffering update, or 0 when there is no player.
     */
    override fun getBufferPercentage() :Int {
        return if (mMediaPlayer != null) {
            mCurrentBufferPercentage
        } else 0
    }

    /**
     * Requires a player that is not in the ERROR, IDLE or PREPARING state.
     */
    private fun isInPlaybackState():Boolean {
        return (mMediaPlayer != null
                && playerState != STATE_ERROR
                && playerState != STATE_IDLE
                && playerState != STATE_PREPARING)
    }

    /**
     * The three capability flags become true only in the prepared listener.
     */
    override fun canPause() :Boolean {
        return mCanPause
    }

    override fun canSeekBackward():Boolean {
        return mCanSeekBack
    }

    override fun canSeekForward() :Boolean {
        return mCanSeekForward
    }

    /**
     * Applies the same level to both channels. Nothing happens when there is no player.
     */
    override fun setVolume(volume:Float) {
        mMediaPlayer?.setVolume(volume, volume)
    }

    override fun onTrackballEvent(ev: MotionEvent):Boolean { return false }

    /**
     * RESUME counts as a playable state in isInPlaybackState.
     */
    fun setStatesReset() {
        playerState = STATE_RESUME
        mTargetState = STATE_RESUME
    }

    /**
     * Stops and resets the player but keeps it allocated. playerState is left unchanged.
     */
    override fun stopAd() {
        if (mMediaPlayer != null) {
            mMediaPlayer!!.stop()
            mMediaPlayer?.reset()
        }
    }

    /**
     * Reads the device's STREAM_MUSIC level, not the value given to setVolume. Returns 0 on
     * failure.
     */
    override fun getVolume(): Int? {
        return try {
            val audio: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        }catch (e:Exception){
            return 0
        }
    }

    /**
     * Seeks to the start. While the player is not playable, this is stored as a pending seek of 0,
     * which means none.
     */
    override fun setLooping() {
       seekTo(0)
    }

    /**
     * Always returns 0, not the player's session id.
     */
    override fun getAudioSessionId(): Int {
        return 0
    }

}
