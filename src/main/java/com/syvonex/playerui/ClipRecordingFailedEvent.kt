package com.syvonex.playerui

/**
 * Reports a failed clip recording with the shared recording properties.
 */
internal class ClipRecordingFailedEvent(
    context: InfoContainer,
    streamType: String
) : RecordingEvent(context, streamType) {

    override val eventName: String
        get() = "ClipRecording_Failed_SE"
}
