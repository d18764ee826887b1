/*
 * Base for typed analytics events: each subtype adds its properties to a shared builder, then
 * track sends the name and those properties to Mixpanel.
 */
package com.syvonex.playerui

import android.util.Log
import com.mixpanel.android.mpmetrics.MixpanelAPI

sealed class MixpanelEvent {

    private val debug = false

    abstract val eventName: String

    abstract fun enrich(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder

    companion object {

        fun MixpanelEvent.track(api: MixpanelAPI, builder: MixpanelPropertyBuilder) {
            // Must run before the properties are read so that the subtype's values are included.
            enrich(builder)
            val enrichedProperties = builder.properties
            if (debug) {
                Log.i("Mixpanel", "Event:$eventName. Values: $enrichedProperties")
            }
            api.track(eventName, enrichedProperties)
        }
    }
}
