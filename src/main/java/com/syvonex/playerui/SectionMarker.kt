/*
 * Contract for marking a video section between two times, with preparing and recording steps,
 * released through dispose.
 */
package com.syvonex.playerui

interface SectionMarker : Disposable {
    override fun dispose()

    fun startMarking(startTime: Long)

    fun stopMarking(endTime: Long)

    fun isMarkingActive(): Boolean

    fun isPreparing(): Boolean

    fun startRecording()

    fun stopRecording()

    fun prepareMarking()
}
