/*
 * Single-method callback invoked when the player asks to finish.
 */
package com.syvonex.playerui

fun interface OnFinishListener {
    fun onFinishRequested()
}
