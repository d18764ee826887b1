package com.syvonex.playerui

import com.syvonex.player.sdk.PlayMode

/**
 * Callbacks for a player reset, a mode change and the start of recording or marking.
 */
interface PlayerEventListener {
    fun onPlayerReset()
    fun onModeChanged(newMode: PlayMode)
    fun onRecordingStarted()
    fun onMarkingStarted()
}
