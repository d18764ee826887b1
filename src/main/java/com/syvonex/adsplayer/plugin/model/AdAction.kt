/*
 * Lists the playback events that triggers match and ads are grouped by.
 */
package com.syvonex.adsplayer.plugin.model

enum class AdAction {
    PLAYBACK_STARTED,
    PLAYBACK_FINISHED,
    TIME_CHANGED
}
