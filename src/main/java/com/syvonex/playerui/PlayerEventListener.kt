package com.syvonex.playerui

import com.syvonex.player.sdk.PlayMode

/**
 * Callbacks of the local-source check: a permission rationale is due, the permission is granted,
 * a mode's local file is missing, and the check is finished.
 */
interface PlayerEventListener {
    fun onPermissionGranted()
    fun onLocalFileMissing(playMode: PlayMode)
    fun onPermissionRationaleNeeded()
    fun onSourceCheckFinished()
}
