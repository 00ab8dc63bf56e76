/*
 * Holds a Gson-mapped reply: a status code plus a list of remote channel entries, where each JSON
 * key fills the matching nullable field, which stays null if the key is absent.
 */
package com.evberen.yupptvsdk.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RemoteChannels {
    @SerializedName("response")
    @Expose
    var response: List<RemoteChannelList>? = null

    @SerializedName("status")
    @Expose
    var status: Int? = null

    inner class RemoteChannelList {
        @SerializedName("channelId")
        @Expose
        var channelId: Int? = null

        @SerializedName("channelName")
        @Expose
        var channelName: String? = null

        @SerializedName("channelCode")
        @Expose
        var channelCode: String? = null

        @SerializedName("whiteIconUrl")
        @Expose
        var whiteIconUrl: String? = null

        /**
         * Read from its own JSON key, separate from channelId, so the two ids may differ.
         */
        @SerializedName("remoteChannelId")
        @Expose
        var remoteChannelId: Int? = null
    }
}
