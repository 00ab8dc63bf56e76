package com.evberen.tvapp.ui.fragment.player.exoplayer

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSourceInputStream
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import com.evberen.tvapp.YuppApplication
import com.evberen.tvapp.ui.activity.PlayerActivity
import com.evberen.tvapp.ui.interfaces.FragmentHost
import com.evberen.tvapp.ui.interfaces.PlayerInterface
import com.evberen.tvapp.util.AnalyticsUtils
import com.evberen.tvapp.util.CTAnalyticsUtils
import com.evberen.tvapp.util.Constants
import com.evberen.tvapp.util.JioAdsManager
import com.evberen.tvapp.util.NavigationUtils
import com.evberen.tvapp.util.YuppLog
import com.evberen.yupptvsdk.YuppTVSDK
import com.evberen.yupptvsdk.model.Movie
import com.evberen.yupptvsdk.model.MovieDetail
import com.evberen.yupptvsdk.model.StreamResponse
import com.evberen.yupptvsdk.model.TVShowEpisodes
import java.io.IOException
import java.util.UUID

class LiveExoplayerFargment : Fragment(), Player.EventListener,  PlayerControlView.VisibilityListener, PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {
    private var mActivity: Context? = null
    private var player: SimpleExoPlayer? = null
    private var isReInitPlayer = false
    private var resumeWindow = 0
    private var resumePosition: Long = 0
    private var playercurrentposition: Long = 0
    private var playerduration: Long = 0
    private var mPlayerBundle: Bundle?=null
    private var trackSelector: DefaultTrackSelector? = null
    private var mFragmentHost: FragmentHost? = null
    private var mUrl: String? = null

    private var eventLogger: EventLogger? = null

    private var mediaDataSourceFactory: DataSource.Factory? = null
    private var playerPreviewTextView: TextView? = null

    private var drmSessionManager: DrmSessionManager? = null

    private var TAG = javaClass.simpleName
    var playerResponse: Any? = null
    private var itemObject: Any? = null;
    private var sourceScreen: String? = ""
    private var build: CustomTrackSelectionDialogBuilder? = null

    private fun buildMediaSource(uri: Uri, overrideExtension: String?): MediaSource {
        // When overrideExtension is given, it decides the type instead of the URI's own extension.
        @C.ContentType val type = Util.inferContentType(uri, overrideExtension);
        when (type) {
            // Only DASH and progressive sources get the DRM session manager. SmoothStreaming and
            // HLS are built without it.
            C.TYPE_DASH -> return DashMediaSource.Factory(mediaDataSourceFactory!!)
                .setDrmSessionManager(drmSessionManager)
                .createMediaSource(MediaItem.fromUri(uri))
            C.TYPE_SS -> return SsMediaSource.Factory(mediaDataSourceFactory!!)
                .createMediaSource(MediaItem.fromUri(uri))
            C.TYPE_HLS -> return HlsMediaSource.Factory(mediaDataSourceFactory!!)
                .createMediaSource(MediaItem.fromUri(uri))
            C.TYPE_OTHER -> return ProgressiveMediaSource.Factory(mediaDataSourceFactory!!)
                .setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri))

            else -> {
                // Any content type not listed above fails here instead of falling back to a
                // default source.
                throw IllegalStateException("Unsupported type: $type")
            }
        }
    }

    @Throws(UnsupportedDrmException::class)
    private fun buildDrmSessionManager(
        uuid: UUID,
        licenseUrl: String?,
        keyRequestPropertiesArray: Array<String>?
    ): DrmSessionManager {

        var altBalajiPartner = false


        // The partner check runs only when playerResponse is a StreamResponse. An itemObject that
        // is not a Movie, MovieDetail or TVShowEpisodes counts as having no partner.
        if (playerResponse is StreamResponse) {
            var partner: String? = ""

            partner = when (itemObject) {
                is Movie -> (itemObject as Movie).partner
                is MovieDetail -> (itemObject as MovieDetail).partner

                is TVShowEpisodes -> (itemObject as TVShowEpisodes).partner
                else -> ""
            }
            // The match ignores case. A null partner takes the plain HTTP license path.
            altBalajiPartner =
                partner != null && partner.equals("alt-balaji", ignoreCase = true)
        }

        // The partner path builds a single-session manager with a custom callback. Every other
        // stream gets a multi-session manager that posts to licenseUrl.
        return if (altBalajiPartner) {

            DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(
                uuid,
                FrameworkMediaDrm.DEFAULT_PROVIDER
            ).build(object : MediaDrmCallback {

                override fun executeProvisionRequest(
                    uuid: UUID,
                    request: ExoMediaDrm.ProvisionRequest
                ): ByteArray {
                    // The provisioning payload is appended to the default URL as the signedRequest
                    // query parameter. No body or extra headers are passed.
                    val url =
                        request.getDefaultUrl() + "&signedRequest=" + String(request.getData())
                    // An IOException is logged, and an empty array goes back to the DRM session
                    // instead of the error.
                    return try {
                        executePost(url, null, null)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        ByteArray(0)
                    }
                }

                override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray {
                    val streamResponse = playerResponse as StreamResponse?
                    var streamID = 0
                    // Takes the partnerStreamId of the first stream whose trimmed drmSubType
                    // matches "widevine-dash", ignoring case. If no stream matches, streamID stays
                    // 0 and is still sent.
                    for (i in streamResponse!!.streams.indices) {
                        val stream: StreamResponse.Stream = streamResponse.streams[i]
                        val drmSubType = stream.drmSubType
                        if (drmSubType.trim { it <= ' ' }
                                .equals("widevine-dash", ignoreCase = true)) {
                            streamID = stream.partnerStreamId
                            break
                        }
                    }
                    // The license comes from the SDK media manager, not from an HTTP callback. The
                    // key request data goes as Base64 text, with "widevine" as the scheme.
                    val response = YuppTVSDK.getInstance().mediaManager.getALTDRMLicense(
                        Base64.encodeToString(
                            request.data,
                            Base64.DEFAULT
                        ), "widevine", streamID
                    )
                    return response
                }
            })

        } else {
            // License requests use a data source without the bandwidth meter, so they do not
            // affect bandwidth estimates.
            val callback = HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(false))
            if (keyRequestPropertiesArray != null) {
                var i = 0
                // Reads the array as key/value pairs, so ["A","1","B","2"] sets A=1 and B=2. With
                // an odd length the last key is skipped, because the loop stops at size - 1.
                while (i < keyRequestPropertiesArray.size - 1) {
                    callback.setKeyRequestProperty(
                        keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]
                    )
                    i += 2
                }
            }
            DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(
                uuid,
                FrameworkMediaDrm.DEFAULT_PROVIDER
            ).setMultiSession(true).build(callback)
        }

    }


    @Throws(IOException::class)
    private fun executePost(
        url: String,
        data: ByteArray?,
        requestProperties: Map<String, String>?
    ): ByteArray {
        var inputStream: DataSourceInputStream? = null
        return try {
            val dataSource =
                (requireActivity().application as YuppApplication).buildHttpDataSourceFactory(null)
                    .createDataSource()
            if (requestProperties != null) {
                for ((key, value) in requestProperties) {
                    dataSource.setRequestProperty(key, value)
                }
            }
            // Position 0 with an unset length reads the whole response, and gzip encoding is
            // accepted.
            val dataSpec = DataSpec(Uri.parse(url), data, 0, 0, C.LENGTH_UNSET.toLong(), null,
                DataSpec.FLAG_ALLOW_GZIP
            )
            inputStream = DataSourceInputStream(dataSource, dataSpec)
            Util.toByteArray(inputStream)
        } finally {
            // This runs even when the read throws, and it also covers inputStream still being
            // null.
            Util.closeQuietly(inputStream)
        }
    }

    private fun releasePlayer() {
        if (player != null) {
            YuppLog.e(TAG,"PlayerDuration : " + player!!.currentPosition)
            YuppLog.e(TAG,"sourceScreen : "+this.sourceScreen)
            if (!Constants.IS_PLAYED_EVENT_SENT) {
                // The played event goes out only while the shared flag is unset and playback has
                // passed 1 ms.
                if (player!!.currentPosition > 1) {
                    CTAnalyticsUtils.getInstance().mediaplayerEvents(
                        activity,
                        NavigationUtils.getContentSectionCode(), itemObject, null , NavigationUtils.getSectionPage(),player!!.currentPosition)
                }
            }

            // Values of zero or less are stored as -1, so "no value" stays distinct from a real
            // position.
            playercurrentposition = if (player!!.currentPosition > 0) player!!.currentPosition else -1L
            playerduration = if (player!!.duration > 0) player!!.duration else -1L
            // This must run before stop and release, while the player still reports its window and
            // position.
            updateResumePosition()
            player!!.stop()
            player!!.release()
            player = null
            trackSelector = null
            eventLogger = null
            mUrl = ""


            isReInitPlayer = true

            playerPreviewTextView!!.visibility = View.GONE
            sendPremiumPlayerStatus(3.toByte())

        }
        // These are cleared even when no player existed, so a later start never reuses an old URL,
        // item or bundle.
        mUrl = null
        this.itemObject = null
        mPlayerBundle = null

    }

    private fun updateResumePosition() {
        if (player != null) {
            resumeWindow = player!!.currentWindowIndex
            // A negative position is clamped to 0. A window that cannot be seeked stores
            // C.TIME_UNSET instead of a position.
            resumePosition = if (player!!.isCurrentWindowSeekable) Math.max(
                0,
                player!!.currentPosition
            ) else C.TIME_UNSET
        }
    }

    private fun clearResumePosition() {
        // Both values go to the unset markers, so nothing is carried over from the previous item.
        resumeWindow = C.INDEX_UNSET
        resumePosition = C.TIME_UNSET
    }

    /**
     * Returns a new DataSource factory.
     *
     * @param useBandwidthMeter Whether to set [.BANDWIDTH_METER] as a listener to the new
     * DataSource factory.
     * @return A new DataSource factory.
     */
    private fun buildDataSourceFactory(useBandwidthMeter: Boolean): DataSource.Factory {
        // When useBandwidthMeter is true, the shared BANDWIDTH_METER is attached; when false, the
        // factory gets no listener.
        return (requireActivity().application as YuppApplication)
            .buildDataSourceFactory(if (useBandwidthMeter) BANDWIDTH_METER else null)
    }

    private fun buildHttpDataSourceFactory(useBandwidthMeter: Boolean): HttpDataSource.Factory {
        return (requireActivity().application as YuppApplication)
            .buildHttpDataSourceFactory(if (useBandwidthMeter) BANDWIDTH_METER else null)
    }

    private fun endOfPlayer() {

        // Only when the screen source is app recommendation (ignoring case) does this go home
        // before exiting.
        if(sourceScreen !=null && sourceScreen.equals(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION,true)){
            NavigationUtils.navigateToHome(mActivity);
        }
        showProgress(false)
        if (player != null) {
            releaseAnalytics( false)
            stopPlayer()
            player = null
            eventLogger = null
            sendPremiumPlayerStatus(3.toByte())
        }
        showControls()
        // mFragmentHost must be set here. exitPlayer runs even when no player was ever created.
        mFragmentHost!!.exitPlayer()
        // Only a PlayerActivity host is finished; other hosts stay open.
        if (activity is PlayerActivity) requireActivity().finish()
    }

    /**
     * Unlike releasePlayer, this keeps the URL, item and bundle, and sends no analytics or status.
     * The resume values are saved first.
     */
    fun releasePlayerForAutoPlay() {

        if (player != null) {
            updateResumePosition()
            player!!.release()
            player = null
            trackSelector = null
            eventLogger = null
        }
    }

    private fun showControls() {

        YuppLog.e(TAG,"Showcontrols ---")
        if (player != null) {
            player!!.isPlayingAd
        }
    }

    private fun showToast(messageId: Int) {
        val message = getString(messageId)
        showToast(message)
    }

    private fun showToast(message: String) {
        if (getValidActivity() != null) {
            Toast.makeText(getValidActivity(), message, Toast.LENGTH_LONG).show()
        }
    }

    fun showHideError(isShow: Boolean, text: String?) {
        if (getValidActivity() != null) {

             // The dialog is dismissed on the UI thread. Only the show case closes an open track
             // selection dialog.
             getValidActivity()!!.runOnUiThread {
                 if (isShow) {
                     if(build!=null && build!!.isVisible()){
                         build!!.dismiss()
                     }
                 }
             }


        }
    }

    companion object {

        /**
         * A single meter is shared by every instance, so bandwidth estimates carry over from one
         * player to the next.
         */
        private val BANDWIDTH_METER = DefaultBandwidthMeter()
    }


}
