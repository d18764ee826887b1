/*
 * Maps player modes to core video modes and tests whether an event is live.
 */
package com.syvonex.playerui

import com.syvonex.core.model.VideoMode
import com.syvonex.player.sdk.PlayMode
import com.syvonex.playerui.model.EventStatus

object PlaybackUtils {

    /**
     * HIGHLIGHT, any other mode besides HD and PANORAMIC, and null all give null.
     */
    fun toVideoMode(playMode: PlayMode?): VideoMode? = when (playMode) {
        PlayMode.HD -> VideoMode.HD
        PlayMode.PANORAMIC -> VideoMode.PANO
        else -> null
    }

    fun isLive(info: InfoContainer): Boolean = info.status === EventStatus.LIVE
}
