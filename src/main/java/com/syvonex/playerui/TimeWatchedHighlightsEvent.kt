/*
 * Watched-time event for highlights playback, reusing ClipEvent's duration, stream type and
 * offline fields.
 */
package com.syvonex.playerui

class TimeWatchedHighlightsEvent(
        infoContainer: InfoContainer,
        durationSeconds: Long,
        streamType: String,
        isOffline: Boolean) : ClipEvent(infoContainer, durationSeconds, streamType, isOffline) {

    override val eventName: String
        get() = "PlayerTimeWatchedHighlights"


}
