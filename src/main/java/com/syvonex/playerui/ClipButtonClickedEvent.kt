package com.syvonex.playerui

/**
 * Reports a clip button click with the shared recording properties.
 */
internal class ClipButtonClickedEvent(
    context: InfoContainer,
    streamType: String
) : RecordingEvent(context, streamType) {

    override val eventName: String
        get() = "ClipButton_Clicked_UI"
}
