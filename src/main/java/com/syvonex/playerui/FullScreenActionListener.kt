/*
 * Single-method callback that receives a screen mode change request on a fullscreen click.
 */
package com.syvonex.playerui

import com.syvonex.playerui.model.UpdateScreenModeRequest

fun interface FullScreenActionListener {
    fun onClicked(updateScreenModeRequest: UpdateScreenModeRequest)
}
