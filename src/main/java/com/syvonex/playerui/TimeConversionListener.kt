/*
 * Callback for converted player times, each paired with the play mode that was requested; it is
 * also an ErrorMessageCallback.
 */
package com.syvonex.playerui

import com.syvonex.player.sdk.PlayMode

interface TimeConversionListener : ErrorMessageCallback {
    fun onTimeConverted(mode: PlayMode, time: Long)
}
