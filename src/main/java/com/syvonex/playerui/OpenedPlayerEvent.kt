/*
 * Reports that the player was opened, with the sport type, the offline flag and either the video
 * type or the clip type.
 */
package com.syvonex.playerui

internal class OpenedPlayerEvent(context: InfoContainer, private val isOffline: Boolean): PlayerEvent(context) {
    override val eventName: String
        get() = "OpenedPlayer"

    override fun enrich(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        super.enrich(builder)

        addString(builder, "SportType", context.sportType.value)
        builder.putBoolean("IsOffline", isOffline)

        // The "Event" entity gets a live-state VideoType. Every other entity gets a ClipType
        // derived from the entity instead, so the two are never both added.
        if (context.entity == "Event") {
            addString(builder, "VideoType", AnalyticsValues.liveStateFor(context.status))
        } else {
            addString(builder, "ClipType", AnalyticsValues.clipTypeFor(context.entity))
        }

        return builder
    }
}
