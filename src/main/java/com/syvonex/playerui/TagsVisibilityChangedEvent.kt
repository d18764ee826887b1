package com.syvonex.playerui

/**
 * Reports a change in whether tags are shown. The enabled value arrives already as a string and is
 * sent with the video and stream type, while the sport type is not sent.
 */
internal class TagsVisibilityChangedEvent (
    context: InfoContainer,
    private val tagsEnabled: String,
    private val streamType: String
) : PlayerEvent(context) {

    override fun enrich(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        super.enrich(builder)
        addString(builder, "TagsEnabled", tagsEnabled)
        addString(builder, "VideoType", AnalyticsValues.liveStateFor(context.status))
        addString(builder, "StreamType", streamType)

        return builder
    }

    override val eventName: String
        get() = "TagsVisibilityChanged"
}
