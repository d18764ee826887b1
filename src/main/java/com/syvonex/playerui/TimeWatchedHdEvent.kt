/*
 * Watched-time event for HD playback, reusing ClipEvent's duration, stream type and offline
 * fields.
 */
package com.syvonex.playerui

class TimeWatchedHdEvent(
        infoContainer: InfoContainer,
        durationSeconds: Long,
        streamType: String,
        isOffline: Boolean) : ClipEvent(infoContainer, durationSeconds, streamType, isOffline) {

    override val eventName: String
        get() = "PlayerTimeWatchedHD"

}
