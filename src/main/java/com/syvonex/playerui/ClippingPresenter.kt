/*
 * Declares the clip recording operations a player UI drives: preparing, starting, stopping,
 * cancelling and resetting a recording, and restoring saved state. It also reports whether
 * recording or preparing is active, and dispose releases it.
 */
package com.syvonex.playerui

import com.syvonex.player.sdk.SyvonexProcessor
import com.syvonex.player.sdk.PlayMode

internal interface ClippingPresenter : Disposable {

    override fun dispose()

    fun setProcessor(processor: SyvonexProcessor)

    fun startRecording(playMode: PlayMode)

    fun restoreState(savedState: PlayerRecordingState)

    fun setClipName(name: String)

    fun hideControls(reset: Boolean)

    fun stopRecording(): Boolean

    fun getRecordingState(): PlayerRecordingState

    val isRecordingActive: Boolean

    val isPreparing: Boolean

    fun resetRecording()

    fun prepareRecording()

    fun cancelRecording()
}
