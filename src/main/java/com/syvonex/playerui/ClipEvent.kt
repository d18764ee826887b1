/*
 * Base for timed clip events: it adds stream type and video type to the seconds and offline flag
 * from TimedEvent.
 */
package com.syvonex.playerui

abstract class ClipEvent(
    context: InfoContainer,
    seconds: Long,
    private val streamType: String,
    isOffline: Boolean
) : TimedEvent(context, seconds, isOffline) {

    /**
     * Final, so subclasses only supply the event name.
     */
    final override fun enrich(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        super.enrich(builder)

        // For the "Cut Clip" entity only the timed and entity properties are sent.
        if (context.entity != "Cut Clip") {
            addString(builder, "StreamType", streamType)
            addString(builder, "VideoType", AnalyticsValues.liveStateFor(context.status))
        }

        return builder
    }
}
