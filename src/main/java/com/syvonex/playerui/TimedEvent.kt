/*
 * Base for events that carry a count of seconds. It adds the offline flag and Seconds as a number
 * after the entity name and id.
 */
package com.syvonex.playerui

abstract class TimedEvent(
    context: InfoContainer,
    private val seconds: Long,
    private val isOffline: Boolean
): PlayerEvent(context) {
    override fun enrich(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        super.enrich(builder)

        builder.putBoolean("IsOffline", isOffline)
        addNumber(builder, "Seconds", seconds)

        return builder
    }
}
