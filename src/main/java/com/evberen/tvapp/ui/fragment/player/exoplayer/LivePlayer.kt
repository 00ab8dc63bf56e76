/*
 * Shows a timed overlay on the live player with the current channel's number, name, program and
 * start–end times. setData stores the item and its channel ID, and updateUI(true) then fills the
 * views, starts a countdown and, while a preference flag is unset, schedules a coach tooltip. When
 * the countdown ends, the overlay asks PlayerActivity to hide it. The first coach tooltip can
 * chain into a second one anchored on the channel number, and showing each one sets a preference
 * flag. getChannelNavigationInfo asks the catalog client for a neighbouring channel on an IO
 * coroutine; on success it navigates to that channel, on session expiry it shows a dialog, and
 * otherwise it shows the error message.
 */
package com.evberen.tvapp.ui.fragment.player.exoplayer

import android.content.res.Resources
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.google.android.exoplayer2.ExoPlayer
import com.evberen.firetv.R
import com.evberen.tvapp.ui.activity.PlayerActivity
import com.evberen.tvapp.ui.interfaces.IndianMediaCatalogAPIImpl
import com.evberen.tvapp.util.Constants
import com.evberen.tvapp.util.NavigationUtils
import com.evberen.tvapp.util.PreferenceUtils
import com.evberen.tvapp.util.YuppLog
import com.evberen.tvapp.viewmodels.PreviousAndNextChannel
import com.evberen.yupptvsdk.model.Channel

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.TimeZone

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * View fields stay uninitialized until onCreateView runs createView, which is why updateUI checks
 * isInitialized before each view it touches.
 */
class LivePlayer : Fragment() {

    private lateinit var mPlayItemTitle: AppCompatTextView
    private lateinit var mPlayItemDescription: AppCompatTextView
    private lateinit var mProgramDuration: AppCompatTextView
    private lateinit var mPlayItemNumber: AppCompatTextView
    lateinit var mView: View
    lateinit var mItemLayout: ConstraintLayout
    private lateinit var mPlayerLeftArrow: AppCompatImageView
    private lateinit var mPlayerRightArrow: AppCompatImageView
    lateinit var mBackgroundItemLayout: ConstraintLayout

    lateinit var mPlayer: ExoPlayer
    /**
     * Set by setData or by a successful navigation response; updateUI shows channel details only
     * while it holds a Channel.
     */
    private lateinit var dataObject: Any
    /**
     * Replaced on every displayCoachScreen call, so it always refers to the most recent coach
     * tooltip; removeThisFrag checks isInitialized before using it.
     */
    lateinit var tooltip: SimpleTooltip
    /**
     * Countdown length in seconds, overwritten by startTimer each time it builds a new timer.
     */
    private var duration = 10

    /**
     * Null while no timer exists; startTimer creates it lazily and reuses it until
     * removeCountDownTimer drops it.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Stays 0 until setData receives a Channel; the arrow toasts show it.
     */
    var mChannelID = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the container adds the returned view itself; createView
        // must run before updateUI can fill any field.
        mView = inflater.inflate(R.layout.fragment_exo_player_india, container, false)
        createView(mView)
        YuppLog.e("LivePlayerFragment", "LivePlayerFragment")
        return mView
    }

    private fun createView(view: View) {
        mPlayItemTitle = view.findViewById(R.id.play_item_title)
        mPlayItemDescription = view.findViewById(R.id.play_item_description)
        mProgramDuration = view.findViewById(R.id.play_item_prog_duration)
        mPlayItemNumber = view.findViewById(R.id.play_item_number)

        mPlayerLeftArrow = view.findViewById(R.id.left_arrow)
        mPlayerRightArrow = view.findViewById(R.id.right_arrow)
        mItemLayout = view.findViewById(R.id.prv_nxt_item_layout)

        // Both listeners are property initializers, so they are already set when onCreateView
        // runs, even though they are declared further down.
        mPlayerLeftArrow.setOnClickListener(previousBtnClicklistner)
        mPlayerRightArrow.setOnClickListener(nextChannelBtnClicklistner)

        mBackgroundItemLayout = view.findViewById(R.id.childConstraintLayout)

    }

    /**
     * Accepts any item but updates mChannelID only for a Channel (its channelId converted with
     * toInt); for any other item the previous ID is kept.
     */
    fun setData(mobject: Any) {
        this.dataObject = mobject
        if (mobject != null) {
            if (mobject is Channel) {
                this.mChannelID = (this.dataObject as Channel).channelId.toInt()
            }
        }
    }

    /**
     * Dropping the instance, not just cancelling it, makes the next startTimer build a fresh timer
     * and re-read the preference for its duration.
     */
    private fun removeCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
    }

    /**
     * Does nothing until startTimer has created a timer, or after onStop has dropped it; otherwise
     * cancel then start runs the full duration again, so a 10 s timer with 3 s left goes back to
     * 10 s.
     */
    fun restartTimer() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer!!.start()
        }
    }

    /**
     * Removing the timer here stops onFinish from reaching removeThisFrag after the fragment is no
     * longer visible.
     */
    override fun onStop() {
        super.onStop()
        removeCountDownTimer()
        countDownTimer = null
    }

    override fun onDestroy() {
        super.onDestroy()
        removeCountDownTimer()
        countDownTimer = null
    }

    /**
     * Duration is chosen only when the timer is created: 15 s (15000 ms, 1000 ms ticks) while
     * pref_key_coachscreen_india_live is false, 10 s once it is true. An existing timer is
     * cancelled and restarted with the duration it was built with.
     */
    private fun startTimer() {
        if (countDownTimer == null) {
            if (!PreferenceUtils.instance(activity)
                    .getBooleanPreference("pref_key_coachscreen_india_live")
            ) {
                duration = 15
            } else {
                duration = 10
            }
            countDownTimer = object : CountDownTimer(
                (duration * 1000).toLong(),
                1000
            ) {
                // Ticks are ignored; only the end of the countdown matters.
                override fun onTick(l: Long) {
                }

                // Hides the overlay once the countdown ends without a restart.
                override fun onFinish() {
                    removeThisFrag()
                }
            }
        } else {
            countDownTimer!!.cancel()
        }
        // Runs in both branches, so each call starts the countdown from the beginning.
        countDownTimer!!.start()
    }

    /**
     * Forwards the play or pause flag to the listener with the code 22; any exception from the
     * listener is printed and not rethrown.
     */
    fun togglePlayback(
        playPause: Boolean,
        monPlayPauseClickedListener: PlaybackOverlayFragment.OnPlayPauseClickedListener
    ) {
        YuppLog.e("TAG", "#togglePlayback:: playPause - $playPause")
        try {
            if (playPause) {
                monPlayPauseClickedListener.onFragmentPlayPause(22, true)
            } else {
                monPlayPauseClickedListener.onFragmentPlayPause(22, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a short toast containing mChannelID; it does not change the channel.
     */
    private val nextChannelBtnClicklistner = View.OnClickListener {
        Toast.makeText(
            activity,
            "You clicked me." + "next channel button" + mChannelID,
            Toast.LENGTH_SHORT
        ).show()

    }

    private val previousBtnClicklistner = View.OnClickListener {
        Toast.makeText(
            activity,
            "You clicked me." + "previous channel button" + mChannelID,
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Only a PlayerActivity host is asked to hide this overlay, and any other host is left alone.
     * A coach tooltip still showing at that point is dismissed and its flag set, so it will not
     * appear again.
     */
    private fun removeThisFrag() {
        if (activity != null && activity is PlayerActivity) {
            val playerActivity = activity as PlayerActivity?
            playerActivity!!.showHideLivePlayerOverlay(this, false)
        }
        if (this::tooltip.isInitialized && tooltip.isShowing) {
            tooltip.dismiss()
            PreferenceUtils.instance(activity)
                .setBooleanPreference("pref_key_coachscreen_india_live", true)
        }
    }

    /**
     * A call with false changes nothing. With true, a Channel item starts the timer and fills the
     * views, while a missing or non-Channel item hides mItemLayout.
     */
    fun updateUI(isVisible: Boolean) {
        if (isVisible) {
            if (this::dataObject.isInitialized) {
                if (this.dataObject is Channel) {
                    startTimer()
                    if (this::mItemLayout.isInitialized) {
                        mItemLayout.visibility = View.VISIBLE
                    }
                    val mChannelObject = this.dataObject as Channel

                    if (this::mPlayItemNumber.isInitialized) {
                        mPlayItemNumber.text = mChannelObject.channelId.toString()
                    }
                    // This guard checks mPlayItemNumber before the title view is written.
                    if (this::mPlayItemNumber.isInitialized) {
                        mPlayItemTitle.text = mChannelObject.channelName
                    }
                    // The description is replaced only for a non-empty program name; otherwise the
                    // previous text remains.
                    if (mChannelObject.programName != null && mChannelObject.programName.isNotEmpty()) {
                        if (this::mPlayItemDescription.isInitialized) {
                            mPlayItemDescription.text = mChannelObject.programName
                        }
                    }
                    // Start and end epoch milliseconds are formatted as HH:mm in the channel's
                    // zone; with zone "Asia/Kolkata" (UTC+5:30), a start of 0 ms formats as
                    // "05:30". Any exception is printed, and the duration text is left unchanged.
                    try {
                        val channelTimezone: String = mChannelObject.channelTimeZone
                        val cal: Calendar =
                            Calendar.getInstance(TimeZone.getTimeZone(channelTimezone))
                        cal.setTimeInMillis(mChannelObject.programStartTime)
                        val dateFormat: DateFormat = SimpleDateFormat("HH:mm")
                        dateFormat.timeZone = TimeZone.getTimeZone(channelTimezone)
                        val startDate = Date(mChannelObject.programStartTime)
                        val endDate = Date(
                            mChannelObject.programEndTime
                        )
                        YuppLog.e("TAG", "epochDate" + dateFormat.format(endDate))
                        if (this::mProgramDuration.isInitialized) {
                            // Produces text such as " | 20:00 - 20:30", meant to follow the
                            // description.
                            mProgramDuration.text =
                                " | " + dateFormat.format(startDate) + " - " + dateFormat.format(
                                    endDate
                                )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // While the flag is unset, the coach tooltip is anchored on the background
                    // layout 500 ms later. displayCoachScreen sets the flag when it shows the
                    // tooltip, so this happens only until the first showing.
                    if (!PreferenceUtils.instance(activity).getBooleanPreference(
                            "pref_key_coachscreen_india_live"
                        )
                    ) {
                        Handler().postDelayed({
                            displayCoachScreen(
                                mBackgroundItemLayout,
                                Gravity.TOP,
                                R.layout.india_player_coachscreen,
                                "india_live_channels",
                                null
                            )
                        }, 500L)
                    }
                } else {
                    if (this::mItemLayout.isInitialized) {
                        mItemLayout.visibility = View.GONE
                    }
                }
            } else {
                if (this::mItemLayout.isInitialized) {
                    mItemLayout.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Builds and shows a SimpleTooltip from the given layout, anchored on mView. contentType picks
     * the heading text, the visible buttons and which preference flag is set. Returns early with
     * no activity, since the builder, resources and preferences all need it.
     */
    fun displayCoachScreen(
        mView: View,
        gravity: Int,
        layout: Int,
        contentType: String,
        onClickListener: View.OnClickListener?
    ) {
        if (activity == null) {
            return
        }
        // Content types other than the two live-channel ones leave this null, so the heading shows
        // no text.
        var string_msg: String? = null
        val preferenceUtils = PreferenceUtils.instance(activity)
        if (contentType.equals("india_live_channels", ignoreCase = true)) {
            string_msg = if (activity != null) {
                val resources: Resources? = activity?.getResources()
                resources?.getString(R.string.coach_screen_player_navigation_msg)
            } else null
        } else if (contentType.equals(
                "india_live_channels_remote_number",
                ignoreCase = true
            )
        ) {
            string_msg = if (activity != null) {
                val resources: Resources? = activity?.getResources()
                resources?.getString(R.string.coach_screen_player_remote_numbersnavigation_msg)
            } else null
        }
        YuppLog.e("mview","$mView")
        // The tooltip has no arrow, no animation and no overlay. Touches inside or outside it do
        // not dismiss it, so only the button listeners set below close it.
        tooltip = SimpleTooltip.Builder(activity)
            .anchorView(mView)
            .gravity(gravity)
            .showArrow(false)
            .transparentOverlay(false)
            .animated(false)
            .dismissOnOutsideTouch(false)
            .dismissOnInsideTouch(false)
            .animationDuration(2000)
            .contentView(layout, 0, R.id.action_coach)
            .onDismissListener(SimpleTooltip.OnDismissListener { })
            .build()
        (tooltip.getPopUpWindow().getContentView()
            .findViewById(R.id.coach_heading) as TextView).text = string_msg
        // For the second step, only the focused OK button is shown, and the left arrow image gets
        // a 200 px left margin on a copy of its layout params.
        if (contentType.equals(
                "india_live_channels_remote_number",
                ignoreCase = true
            )
        ) {
            tooltip.findViewById<View>(R.id.next_coachscreen_btn).visibility = View.GONE
            tooltip.findViewById<View>(R.id.right_arrow_coachscreen).visibility = View.GONE
            tooltip.findViewById<View>(R.id.action_coach).visibility = View.GONE
            tooltip.findViewById<View>(R.id.okbtn_coachscreen).visibility = View.VISIBLE
            tooltip.findViewById<View>(R.id.okbtn_coachscreen).requestFocus()
            tooltip.findViewById<View>(R.id.okbtn_coachscreen).setOnClickListener { v ->
                if (onClickListener != null) onClickListener.onClick(v)
                tooltip.dismiss()
            }
            val leftArrowImage: ImageView = tooltip.findViewById(R.id.left_arrow_image)
            val params = LinearLayout.LayoutParams(leftArrowImage.getLayoutParams())
            params.setMargins(200, 0, 0, 0)
            leftArrowImage.setLayoutParams(params)
        } else {
            tooltip.findViewById<View>(R.id.next_coachscreen_btn).visibility = View.VISIBLE
            tooltip.findViewById<View>(R.id.right_arrow_coachscreen).visibility = View.VISIBLE
            tooltip.findViewById<View>(R.id.next_coachscreen_btn).requestFocus()
        }
        // Only these content types show the extra arrow icons; the two live-player steps pass
        // neither, so these branches do not affect them.
        if (contentType.equals("tvshow", ignoreCase = true) ||
            contentType.equals("movie", ignoreCase = true)
        ) {
            tooltip.findViewById<View>(R.id.icon_arrow_imageview_addtowatchlist).visibility =
                View.VISIBLE
        } else if (contentType.equals("live", ignoreCase = true)) {
            tooltip.findViewById<View>(R.id.icon_arrow_imageview_fav).visibility = View.VISIBLE
        }
        // OK and action_coach dismiss the tooltip for every content type, calling onClickListener
        // first when one is given; this replaces the OK listener set above with the same
        // behaviour.
        tooltip.findViewById<View>(R.id.okbtn_coachscreen).setOnClickListener { v ->
            if (onClickListener != null) onClickListener.onClick(v)
            tooltip.dismiss()
        }
        tooltip.findViewById<View>(R.id.action_coach).setOnClickListener { v ->
            if (onClickListener != null) onClickListener.onClick(v)
            tooltip.dismiss()
        }
        // Queues the second coach step, anchored on the channel number, 500 ms later and dismisses
        // this one at once, so the two tooltips never show together.
        tooltip.findViewById<View>(R.id.next_coachscreen_btn).setOnClickListener {
            Handler().postDelayed({
                displayCoachScreen(
                    mPlayItemNumber,
                    Gravity.TOP,
                    R.layout.india_player_coachscreen,
                    "india_live_channels_remote_number",
                    null
                )
            }, 500L)
            tooltip.dismiss()
        }
        // Flags are set only after showing: the first step sets pref_key_coachscreen_india_live,
        // which also makes later timers run 10 s; the second sets pref_key_coachscreen_live.
        tooltip.show()
        if (contentType.equals("india_live_channels", ignoreCase = true)) {
            preferenceUtils.setBooleanPreference(
                "pref_key_coachscreen_india_live",
                true
            )
        } else if (contentType.equals(
                "india_live_channels_remote_number",
                ignoreCase = true
            )
        ) {
            preferenceUtils.setBooleanPreference("pref_key_coachscreen_live", true)
        }
    }

    // call channel navigation
    fun getChannelNavigationInfo(programId: Int, action: String) {
        // The handler prints any exception thrown in this coroutine, including a failed request or
        // a missing response field hit by !!, so it ends without crashing the app.
        CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, e -> e.printStackTrace() }).launch {
            IndianMediaCatalogAPIImpl.APIAdapter.evberenRetrofit = null
            // A null client leaves res null, which skips the session check and fails the 200
            // check, so nothing happens.
            val res=IndianMediaCatalogAPIImpl.APIAdapter.evberenClient?.getChannelNavigationInfo(programId,action)
            YuppLog.e("","${res?.code()}")

            // isAdded is checked first because getString needs the fragment attached to a context.
            if(res!=null && isAdded && res.code()==Constants.SESSION_EXPIRED)
            {
                val extras: HashMap<String, String> = HashMap<String, String>()
                val message = getString(R.string.session_error_msg)
                extras["dialog_key_message"] = message
                val actionLabel = getString(R.string.action_okay)
                extras["dialog_key_action_label"] = actionLabel
                NavigationUtils.showSessionExpireDialog(
                    activity,extras,true)

            }
            else {
                // Any response code other than 200 or the session-expired code is ignored
                // silently.
                if (res?.code() == 200) {
                    val channelResponse=res.body()
                     if (channelResponse != null) {
                            // Navigation requires both a non-null response and a status of exactly
                            // 1; any other response shows its error message.
                            if (channelResponse.response != null && channelResponse.status!=null && channelResponse.status==1) {
                                // The ID and dataObject are replaced before navigating. dataObject
                                // now holds the response object, not a Channel, so a later
                                // updateUI(true) takes the non-Channel branch and hides
                                // mItemLayout.
                                // A fresh Channel is built with only the fields navigation needs,
                                // marked as a live "play" action.
                                var channel = Channel()
                                channel.channelId = channelResponse.response!!.channelId!!
                                channel.setAction("play")
                                channel.channelCode = channelResponse.response!!.channelCode!!
                                channel.channelName = channelResponse.response!!.channelName!!
                                channel.streamType="live"
                                channel.whiteIconUrl = channelResponse.response!!.channelIcon
                                YuppLog.e(
                                    "channelresponse",
                                    "channelresponse ID" + channelResponse.response?.channelId
                                )
                                YuppLog.e("channelresponse", "channelresponse ID" + channelResponse.response)
                                // The field updates and the navigation are done on the main thread
                                // because they touch fragment state and start UI navigation.
                                GlobalScope.launch {
                                    withContext(Dispatchers.Main) {
                                        mChannelID = channelResponse.response!!.channelId!!
                                        dataObject = channelResponse.response!!
                                        NavigationUtils.performItemClickNavigation(activity, channel, "player", null)
                                    }
                                }
                            } else {
                                var mError: PreviousAndNextChannel.APIError? = channelResponse.error
                                // The toast is posted only while the fragment is attached, since
                                // requireActivity would throw otherwise.
                                if (isAdded) {
                                    requireActivity().runOnUiThread(Runnable {
                                        Toast.makeText(activity, mError?.message, Toast.LENGTH_SHORT).show()
                                    })
                                }
                            }


                    }


                }
            }

        }
    }

}
