package com.syvonex.playerui

/**
 * Reports a stop-recording click with the shared recording properties.
 */
internal class StopRecordingClickedEvent(
    context: InfoContainer,
    streamType: String
) : RecordingEvent(context, streamType) {

    override val eventName: String
        get() = "StopRecording_Clicked_UI"
}
