package com.syvonex.playerui

/**
 * Reports a start-recording click with the shared recording properties.
 */
internal class StartRecordingClickedEvent (
    context: InfoContainer,
    streamType: String
) : RecordingEvent(context, streamType) {

    override val eventName: String
        get() = "StartRecording_Clicked_UI"
}
