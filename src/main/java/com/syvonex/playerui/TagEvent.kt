package com.syvonex.playerui

/**
 * Base for tag events. It adds sport, video and stream type and the tag time, and subclasses
 * override enrich again and call super first.
 */
internal abstract class TagEvent(
    context: InfoContainer,
    private val streamType: String?,
    private val tagTime: Long?
) : PlayerEvent(context) {

    override fun enrich(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        super.enrich(builder)

        addString(builder, "SportType", context.sportType.value)
        addString(builder, "VideoType", AnalyticsValues.liveStateFor(context.status))
        addString(builder, "StreamType", streamType)
        // A null tagTime becomes the string "null" through Long?.toString().
        addString(builder, "TagTime", tagTime.toString())

        return builder
    }
}
