/*
 * Groups ads by their trigger's action and, for each incoming event, returns the first ad in that
 * group whose trigger fires. Firing updates the trigger's own state, so selection is not
 * read-only. cancelAd rearms a trigger, and clear drops all groups.
 */
package com.syvonex.adsplayer.plugin.selection

import android.util.Log
import com.syvonex.adsplayer.plugin.model.AdAction
import com.syvonex.adsplayer.plugin.model.AdTriggerEvent
import com.syvonex.adsplayer.plugin.model.MidRollAdTrigger
import com.syvonex.adsplayer.plugin.model.TimeChangedEvent
import com.syvonex.adsplayer.plugin.model.VideoAd
import com.syvonex.adsplayer.plugin.model.VideoAdTrigger
import java.util.EnumMap

class AdsSelector {

    /**
     * A key appears only once an ad with that action is added; each list keeps insertion order,
     * which sets priority.
     */
    private val adsByAction = EnumMap<AdAction, MutableList<VideoAd<out VideoAdTrigger>>>(AdAction::class.java)

    fun addAll(videoAds: List<VideoAd<out VideoAdTrigger>>) {
        videoAds.forEach {
            add(it)
        }
    }

    fun add(videoAd: VideoAd<out VideoAdTrigger>) {
        val ads = adsByAction[videoAd.trigger.action]
        ads?.add(videoAd) ?: run {
            adsByAction[videoAd.trigger.action] = mutableListOf(videoAd)
        }
    }

    fun cancelAd(videoAd: VideoAd<out VideoAdTrigger>, data : AdTriggerEvent)= videoAd.trigger.cancel(data)

    /**
     * Returns null when no ad is stored for the event's action or none fires. The search stops at
     * the first hit, so later triggers are not evaluated for that event.
     */
    fun selectAd(triggerData: AdTriggerEvent) : VideoAd<VideoAdTrigger>? {
        (adsByAction[triggerData.action])?.let {
            return when (triggerData.action) {
                AdAction.TIME_CHANGED -> {
                    if(it is MutableList<*> && triggerData is TimeChangedEvent)
                        // Casting to MidRollAdTrigger with a TimeChangedEvent argument calls the
                        // TimeChangedEvent overload directly.
                        it.firstOrNull { from ->
                            with(from.trigger as MidRollAdTrigger) {
                                this.trigger(triggerData)
                            }
                        }
                    else {
                        selectFirst(it, triggerData)

                        // Reached when a TIME_CHANGED event is not a TimeChangedEvent.
                        Log.e("AdsSelector", "Class type mismatch. list = $it data = $triggerData")
                        null
                    }
                }
                else -> {
                    return if(it is MutableList<*>) {
                        selectFirst(it, triggerData)
                    } else {
                        Log.e("AdsSelector", "Class type mismatch. list = $it data = $triggerData")
                        null
                    }
                }
            }
        } ?: run{
            return null
        }
    }

    fun clear()  = adsByAction.clear()
}
