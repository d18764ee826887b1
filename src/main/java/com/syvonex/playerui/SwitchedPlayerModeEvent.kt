/*
 * Reports a switch of player mode with the stream type, sport type and offline flag for any
 * entity.
 */
package com.syvonex.playerui

internal class SwitchedPlayerModeEvent(
    context: InfoContainer,
    private val streamType: String,
    private val isOffline: Boolean
) : PlayerEvent(context) {

    override fun enrich(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        super.enrich(builder)

        addString(builder, "StreamType", streamType)
        addString(builder, "SportType", context.sportType.value)
        builder.putBoolean("IsOffline", isOffline)

        // Unlike the playback failure event, the stream type is sent for every entity here. The
        // entity decides only whether VideoType or ClipType follows, for example VideoType for
        // "Event" and ClipType for anything else.
        if (context.entity == "Event") {
            addString(builder, "VideoType", AnalyticsValues.liveStateFor(context.status))
        } else {
            addString(builder, "ClipType", AnalyticsValues.clipTypeFor(context.entity))
        }

        return builder
    }

    override val eventName: String
        get() = "SwitchedPlayerMode"
}
