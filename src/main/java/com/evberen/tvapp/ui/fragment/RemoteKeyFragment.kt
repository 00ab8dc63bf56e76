/*
 * Turns number keys pressed on the remote into a channel switch. Each key label is appended to an
 * on-screen number, reparsed into remoteKey, and restarts a single two-second CountDownTimer. When
 * that timer finishes without another key press, the number is looked up in the SDK's stored
 * remote channel list and the matching live channel is opened. onCreateView must have run before
 * onKeyDown, which dereferences the number view with !!. onStop and onDestroy cancel and drop the
 * timer.
 */
package com.evberen.tvapp.ui.fragment

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.collection.LongSparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.evberen.firetv.R
import com.evberen.tvapp.ui.interfaces.PlayerInterface
import com.evberen.tvapp.util.NavigationUtils
import com.evberen.tvapp.util.YuppLog
import com.evberen.yupptvsdk.YuppTVSDK
import com.evberen.yupptvsdk.model.Channel
import com.evberen.yupptvsdk.model.user.RemoteChannels

class RemoteKeyFragment : Fragment() {
    /**
     * Holds the integer parsed from the accumulated digits, or 0 when the text does not parse.
     */
    var remoteKey: Int? = 0
    var player: PlayerInterface? = null
    /**
     * startTimer converts this to 2000 ms, with 1000 ms ticks.
     */
    val duration = 2 /*in seconds*/
    var mRemoteChannelNumber: TextView? = null
    var mActivity: FragmentActivity? = null
    /**
     * Refetched from SDK preferences on every lookup and keyed by channel number as a Long.
     */
    var remoteChannelList: LongSparseArray<*>? = null
    var countDownTimer: CountDownTimer? = null
    val TAG: String = this.javaClass.simpleName
    val contentCode: String = ""


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = activity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        YuppLog.d(TAG, "#onCreateView")
        val root = inflater.inflate(R.layout.player_remote_key, container, false)
        mRemoteChannelNumber = root.findViewById(R.id.remote_channel_number)
        return root
    }

    override fun onStop() {
        super.onStop()
        YuppLog.d(TAG, "#onStop")
        removeCountDownTimer()
        countDownTimer = null
    }


    override fun onDestroy() {
        super.onDestroy()
        YuppLog.d(TAG, "#onDestroy")
        removeCountDownTimer()
        countDownTimer = null
    }

    /**
     * Pressing 1 then 2 shows "12" and sets remoteKey to 12. Each press also restarts the
     * countdown, so the lookup waits for two seconds without further input.
     */
    fun onKeyDown(event: KeyEvent) {
        hideShowFragment(true)
        val keyActionMap = event.displayLabel.toString()
        YuppLog.d(TAG, "onKeyDown: $keyActionMap")
        mRemoteChannelNumber!!.text = mRemoteChannelNumber!!.text.toString() + keyActionMap

        try {
            var str = mRemoteChannelNumber!!.text.toString()
            // Strips leading and trailing spaces and control characters before parsing.
            str = str.trim { it <= ' ' }
            remoteKey = Integer.valueOf(str)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            // A label that is not a digit makes the whole text unparsable. The timer still starts
            // and later looks up key 0.
            remoteKey = 0
        }

        YuppLog.d(TAG, "remoteKey $remoteKey")
        startTimer()
    }

    /**
     * Nulling the field makes the next startTimer create a fresh timer instead of reusing a
     * cancelled one.
     */
    fun removeCountDownTimer() {
        YuppLog.d(TAG, "#removeCountDownTimer")
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
    }

    /**
     * Only acts when a timer exists. Cancel followed by start begins a full two-second window
     * again.
     */
    fun restartTimer() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer!!.start()
        }
    }


    private fun bottomTemplate(id: Int) {
        // The number is cleared and hidden before the lookup, so the next key press starts a new
        // number whether or not the channel is found.
        mRemoteChannelNumber!!.visibility = View.GONE
        mRemoteChannelNumber!!.text = ""

        remoteChannelList = YuppTVSDK.getInstance().preferenceManager.remoteChannelList
        // get returns null for an absent key. valueAt(indexOfKey) then fetches that same entry,
        // cast to RemoteChannelList.
        if (remoteChannelList!![id.toLong()] != null) {
            val remoteChannel = remoteChannelList!!.valueAt(remoteChannelList!!.indexOfKey(id.toLong())) as RemoteChannels.RemoteChannelList
            YuppLog.e("remoteChannelList", remoteChannel.channelName)

            // A minimal live Channel with action "play" is assembled from the stored entry so
            // NavigationUtils can open it like a clicked card.
            val mChannel = Channel()
            mChannel.setChannelId(remoteChannel.channelId)
            mChannel.action = "play"
            mChannel.channelCode = remoteChannel.channelCode
            mChannel.channelName = remoteChannel.channelName
            mChannel.streamType = "live"
            mChannel.whiteIconUrl = remoteChannel.whiteIconUrl
            NavigationUtils.performItemClickNavigation(
                activity,
                mChannel,
                "livechannles",
                null
            )
            removeThisFrag()
        } else {
            // On a miss, only a toast is shown, and the cleared number stays hidden.
            Toast.makeText(activity, "Channel Not Found", Toast.LENGTH_SHORT).show()
        }
    }

    private fun startTimer() {
        // A single timer is reused. If one exists it is cancelled and restarted, so every key
        // press resets the countdown.
        if (countDownTimer == null) {
            countDownTimer = object : CountDownTimer(
                duration.toLong() * 1000,
                1000
            ) {
                // Ticks need no action; only the finish triggers the lookup.
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    if (remoteKey != null) {
                        bottomTemplate(remoteKey!!.toInt())
                    }
                }
            }
        } else {
            countDownTimer!!.cancel()
        }
        countDownTimer!!.start()
    }

    /**
     * Only hides the number view; the fragment itself stays attached.
     */
    private fun removeThisFrag() {
        hideShowFragment(false)
    }

    fun hideShowFragment(isShow: Boolean) {
        // The null check lets this run before onCreateView has set the view.
        if (mRemoteChannelNumber == null) return
        mRemoteChannelNumber!!.setVisibility(if (isShow) View.VISIBLE else View.GONE)
    }
}
