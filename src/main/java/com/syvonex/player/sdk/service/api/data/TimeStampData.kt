/*
 * Request fields for a timestamp lookup, which Gson serializes under the names given in the
 * annotations.
 */
package com.syvonex.player.sdk.service.api.data

import com.google.gson.annotations.SerializedName
import com.syvonex.player.sdk.PlayMode
import com.syvonex.player.sdk.service.TimeStampUtils

data class TimeStampData(
    @SerializedName("eventId")
    val eventId: String,
    @SerializedName("streamName")
    val streamName: String,
    @SerializedName("videoType")
    val videoType: String,
    @SerializedName("unixTimestamp")
    val unixTimestamp: Long
) {
    /**
     * Derives streamName as the text of the mapped VideoMode, and videoType as the LIVE or VOD
     * text chosen by isLive.
     */
    constructor(eventId: String, streamName: PlayMode, isLive: Boolean, unixTimestamp: Long): this(
        eventId, TimeStampUtils.convertPlayMode(streamName).toString(), TimeStampUtils.isLiveToVideoType(isLive), unixTimestamp)
}
