/*
 * Reports a change of video quality with the offline flag and the new quality for any entity.
 */
package com.syvonex.playerui

internal class VideoQualityChangedEvent(
    context: InfoContainer,
    private val videoQuality: String,
    private val streamType: String,
    private val isOffline: Boolean
) : PlayerEvent(context) {

    override fun enrich(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        super.enrich(builder)

        builder.putBoolean("isOffline", isOffline)
        addString(builder, "VideoQuality", videoQuality)

        // The "Event" entity adds a live-state VideoType and the stream type. Other entities get a
        // ClipType from the entity instead, and their stream type is not sent.
        if (context.entity == "Event") {
            addString(builder, "VideoType", AnalyticsValues.liveStateFor(context.status))
            addString(builder, "StreamType", streamType)
        } else {
            addString(builder, "ClipType", AnalyticsValues.clipTypeFor(context.entity))
        }

        return builder
    }

    override val eventName: String
        get() = "VideoQualityChanged"
}
