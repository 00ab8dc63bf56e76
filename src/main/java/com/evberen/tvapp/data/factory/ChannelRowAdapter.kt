/*
 * Builds a Leanback row adapter over a channel list. The presenter is chosen once for the whole
 * row, and a "viewAll" string marker is appended after the channels when the caller asks for it
 * and the list is long enough.
 */
package com.evberen.tvapp.data.factory

import android.content.Context
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.Presenter
import com.evberen.tvapp.ui.presenter.ChannelPresenter
import com.evberen.tvapp.util.PreferenceUtils
import com.evberen.yupptvsdk.model.Channel

class ChannelRowAdapter(private val mContext: Context, private val channelList: List<Channel>) :
    RowAdapter {

    override fun createListRowAdapter(showViewAll: Boolean): ArrayObjectAdapter {
        // The list must be non-empty. Only its first channel is read, so that channel's stream
        // type decides the presenter for every card in the row.
        val channel = channelList[0]
        // The "live" presenter is used only when the stored preference string equals "true" in any
        // case and the first channel's streamType is "live". Anything else, including a missing
        // preference value, falls back to the default presenter.
        val presenter: Presenter =
            if (PreferenceUtils.instance(mContext)
                    .getStringPreference("pref_key_is_live_tv_card_with_program_being_used")
                    .equals("true", ignoreCase = true)
                && channel.streamType
                    .equals("live", ignoreCase = true)
            ) {
                ChannelPresenter("live")
            } else {
                ChannelPresenter()
            }
        val adapter = ArrayObjectAdapter(presenter)
        adapter.addAll(0, channelList)
        // With showViewAll true, 9 channels give 9 entries and 10 channels give 11 entries, the
        // last being the "viewAll" string.
        if (showViewAll && channelList.size >= 10) {
            adapter.add("viewAll")
        }
        return adapter
    }
}
