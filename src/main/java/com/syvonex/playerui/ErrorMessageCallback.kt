/*
 * Receives user-facing message text, such as the playback error texts built by
 * PlaybackErrorMapper.
 */
package com.syvonex.playerui

interface ErrorMessageCallback {
    fun showMessage(message: String)
}
