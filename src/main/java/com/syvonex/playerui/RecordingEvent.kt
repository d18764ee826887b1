/*
 * Shared payload for recording events: subclasses supply only the event name.
 */
package com.syvonex.playerui

internal abstract class RecordingEvent (
    context: InfoContainer,
    private val streamType: String
) : PlayerEvent(context) {

    /**
     * Final, so sport, video and stream type are always added the same way after the entity name
     * and id.
     */
    final override fun enrich(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        super.enrich(builder)

        addString(builder, "SportType", context.sportType.value)
        addString(builder, "VideoType", AnalyticsValues.liveStateFor(context.status))
        addString(builder, "StreamType", streamType)

        return builder
    }
}
