/*
 * Watched-time event for panoramic playback, reusing ClipEvent's duration, stream type and offline
 * fields.
 */
package com.syvonex.playerui

class TimeWatchedPanoEvent(
        infoContainer: InfoContainer,
        durationSeconds: Long,
        streamType: String,
        isOffline: Boolean) : ClipEvent(infoContainer, durationSeconds, streamType, isOffline) {

    override val eventName: String
        get() = "PlayerTimeWatchedPano"

}
