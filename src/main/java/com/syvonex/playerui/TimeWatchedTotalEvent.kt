/*
 * Watched-time event under the total name; it reuses ClipEvent's duration, stream type and offline
 * fields, like the per-stream events.
 */
package com.syvonex.playerui

/**
 * Event PlayerTimeWatchedTotal
 */

class TimeWatchedTotalEvent(
        infoContainer: InfoContainer,
        durationSeconds: Long,
        streamType: String,
        isOffline: Boolean) : ClipEvent(infoContainer, durationSeconds, streamType, isOffline) {

    override val eventName: String
        get() = "PlayerTimeWatchedTotal"

}
