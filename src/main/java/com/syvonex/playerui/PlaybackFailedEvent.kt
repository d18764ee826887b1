package com.syvonex.playerui

/**
 * Reports a playback failure with the offline flag on top of the entity name and id.
 */
internal class PlaybackFailedEvent(
    context: InfoContainer,
    private val streamType: String,
    private val isOffline: Boolean
) : PlayerEvent(context) {

    override fun enrich(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        super.enrich(builder)

        builder.putBoolean("IsOffline", isOffline)

        // Video type and stream type are added only for the "Event" entity. For other entities the
        // stream type passed in is not sent.
        if (context.entity == "Event") {
            addString(builder, "VideoType", AnalyticsValues.liveStateFor(context.status))
            addString(builder, "StreamType", streamType)
        }

        return builder
    }

    override val eventName: String
        get() = "PlaybackFailed"
}
