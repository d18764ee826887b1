/*
 * Request body for the pts-to-target-stream conversion, serialized by Gson under the names given
 * in SerializedName.
 */
package app.analytics.timestamp.api.model

import com.google.gson.annotations.SerializedName
import com.syvonex.core.model.VideoMode

data class PtsToTargetStreamPtsData(
    @SerializedName(value = "eventId")
    val eventId: String,
    @SerializedName(value = "fromStreamName")
    val fromStreamName: String,
    @SerializedName(value = "toStreamName")
    val toStreamName: String,
    @SerializedName(value = "videoType")
    val videoType: String,
    @SerializedName(value = "pts")
    val pts: Long
) {

    /**
     * Convenience constructor. Stream names come from VideoMode.toString, and the live flag
     * becomes videoType: isLive true gives "live" and false gives "vod", the API strings of
     * VideoType.
     */
    constructor(
        eventId: String,
        fromStreamName: VideoMode,
        toStreamName: VideoMode,
        isLive: Boolean,
        playerTimeStamp: Long
    ) : this(
        eventId = eventId,
        fromStreamName = fromStreamName.toString(),
        toStreamName = toStreamName.toString(),
        videoType = toVideoType(isLive),
        pts = playerTimeStamp
    )

    companion object {
        private fun toVideoType(isLive: Boolean): String =
            (if (isLive) VideoType.LIVE else VideoType.VOD).toString()
    }
}
