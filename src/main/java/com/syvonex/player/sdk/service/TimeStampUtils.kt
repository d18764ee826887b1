/*
 * Converts player settings into the forms that the timestamp data classes use.
 */
package com.syvonex.player.sdk.service

import app.analytics.timestamp.api.model.VideoType
import com.syvonex.core.model.VideoMode
import com.syvonex.player.sdk.PlayMode

@Suppress("unused")
internal object TimeStampUtils {
    fun convertPlayMode(playMode: PlayMode) = when (playMode) {
        // Every mode other than PANORAMIC maps to HD.
        PlayMode.PANORAMIC -> VideoMode.PANO
        else -> VideoMode.HD
    }

    fun isLiveToVideoType(isLive: Boolean) = (if (isLive) VideoType.LIVE else VideoType.VOD).toString()
}
