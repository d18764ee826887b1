/*
 * Watched-time event for user clips; unlike the per-stream events, it carries no stream type.
 */
package com.syvonex.playerui

class TimeWatchedUserClipsEvent(
        infoContainer: InfoContainer,
        duration: Long,
        isOffline: Boolean
) : TimedEvent(infoContainer, duration, isOffline) {

    override val eventName: String
        get() = "PlayerTimeWatchedUserClips"

}
