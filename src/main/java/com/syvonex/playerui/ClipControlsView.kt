/*
 * Lets clip recording drive the cut-clip overlay without touching its views; PlayerFragmentImpl
 * maps each call onto one view's text or visibility.
 */
package com.syvonex.playerui

/**
 * Visibility arguments are View constants: VISIBLE, INVISIBLE or GONE.
 */
interface ClipControlsView {

    fun reset()

    fun setMessage(message: String?)

    fun setRecordingVisibility(visibility: Int)

    fun show()

    fun setTimerText(text: String)

    fun setStopButtonVisibility(visibility: Int)

    fun hide()

    fun setSaveButtonVisibility(visibility: Int)

    fun setPrepareVisibility(visibility: Int)

    fun setRecordVisibility(visibility: Int)
}
