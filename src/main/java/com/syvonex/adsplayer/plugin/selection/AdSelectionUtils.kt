package com.syvonex.adsplayer.plugin.selection

import com.syvonex.adsplayer.plugin.model.AdTriggerEvent
import com.syvonex.adsplayer.plugin.model.VideoAd
import com.syvonex.adsplayer.plugin.model.VideoAdTrigger

/**
 * Returns the first ad whose trigger fires for the given event, or null.
 */
fun <E:VideoAd<out VideoAdTrigger>> selectFirst(list: List<E>, triggerData: AdTriggerEvent) : E? =
    firstTriggered(list, triggerData)

/**
 * Stops at the first match. Triggers after it are not called, so their one-shot state stays
 * untouched.
 */
private fun<E:VideoAd<out VideoAdTrigger>> firstTriggered(list: List<E>, triggerData: AdTriggerEvent): E? {
    for (ad in list) {
        if (ad.trigger.trigger(triggerData))
            return ad
    }
    return null
}
