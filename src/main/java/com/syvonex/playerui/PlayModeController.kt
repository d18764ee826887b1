/*
 * Declares how a play mode's Uri is looked up, checked, enabled or disabled, and where a callback
 * is registered.
 */
package com.syvonex.playerui

import android.net.Uri

import com.syvonex.player.sdk.PlayMode

interface PlayModeController {
    fun getUri(playMode: PlayMode?): Uri?

    fun isAvailable(playMode: PlayMode?): Boolean

    fun setEnabled(playMode: PlayMode?, enabled: Boolean)

    fun setCallback(callback: PlayModeCallback)
}
