/*
 * Models a channel's previous-and-next program reply, which Gson fills by the serialized names: a
 * status, a response with program and channel details, and an error.
 */
package com.evberen.tvapp.viewmodels

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Kotlin adds a no-arg constructor; absent JSON keys keep these
 * defaults, but an explicit JSON null still sets null.
 */
data class PreviousAndNextChannel(
    @SerializedName("status") var status: Int?=null,
    @SerializedName("response") var response: PreviousAndNextChannelResponse? = PreviousAndNextChannelResponse(),
    @SerializedName("error") var error: APIError? = APIError()
) {
    data class PreviousAndNextChannelResponse(
        @SerializedName("programIcon") var programIcon: String?=null,
        @SerializedName("programStartTime") var programStartTime: Long?=null,
        @SerializedName("channelName") var channelName: String?=null,
        @SerializedName("remoteChannelId") var remoteChannelId: String?=null,
        @SerializedName("channelCode") var channelCode: String?=null,
        @SerializedName("subTitle") var subTitle: String?=null,
        @SerializedName("programEndTime") var programEndTime: Long?=null,
        @SerializedName("whiteIconUrl") var channelIcon: String?=null,
        @SerializedName("title") var title: String?=null,
        @SerializedName("channelId") var channelId: Int?=null
    )
    data class APIError(
        @SerializedName("code") var code: Int?=null,
        @SerializedName("message") var message: String? = null
    )
}
