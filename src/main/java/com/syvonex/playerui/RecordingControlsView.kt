package com.syvonex.playerui

/**
 * Visibility takes View constants, as in ClipControlsView.
 */
interface RecordingControlsView {
    fun setVisibility(visibility: Int)

    fun show()

    fun setTitle(title: String)

    fun enable()

    fun disable()
}
