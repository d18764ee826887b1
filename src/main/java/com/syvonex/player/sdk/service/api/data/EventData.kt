/*
 * Identifies an event for time conversion. The PlayMode constructor maps PANORAMIC to PANO and
 * every other mode to HD.
 */
package com.syvonex.player.sdk.service.api.data

import com.syvonex.core.model.VideoMode
import com.syvonex.player.sdk.PlayMode
import com.syvonex.player.sdk.service.TimeStampUtils

data class EventData (
    val id: String,
    val isLive: Boolean,
    var videoMode: VideoMode
) {
    constructor(id: String, isLive: Boolean, playMode: PlayMode): this(id, isLive, TimeStampUtils.convertPlayMode(playMode))
}
