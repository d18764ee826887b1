/*
 * Single-method callback invoked when the close action is clicked.
 */
package com.syvonex.playerui

fun interface CloseActionListener {
    fun onClicked()
}
