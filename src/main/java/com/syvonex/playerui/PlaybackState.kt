/*
 * Names whether playback is playing, paused or not yet defined.
 */
package com.syvonex.playerui

enum class PlaybackState {
    UNDEFINED, PLAYING, PAUSED
}
