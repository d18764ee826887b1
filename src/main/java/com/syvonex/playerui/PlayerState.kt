package com.syvonex.playerui

/**
 * Playback state. UNDEFINED means neither playing nor paused.
 */
enum class PlayerState {
    UNDEFINED, PLAYING, PAUSED
}
