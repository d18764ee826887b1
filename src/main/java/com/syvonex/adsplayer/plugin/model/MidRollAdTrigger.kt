package com.syvonex.adsplayer.plugin.model

import android.util.Log

/**
 * Mid-roll triggers listen to TIME_CHANGED and decide through the typed TimeChangedEvent overload.
 */
sealed class MidRollAdTrigger : VideoAdTrigger(AdAction.TIME_CHANGED)
{
    /**
     * internal method for calculation if trigger works according it's nature(start/end playback, specific time and so on)
     * This method should fire one time ant the be reset, after cancel() method will be called(or called trigger(-- true --) if it is no cancel method.
     *
     * @param data video time changed event
     * */
    override fun trigger(data: AdTriggerEvent): Boolean {
        Log.e("VideoAdTriggerFile", "Wrong usage of trigger method for \"MidRollAdTrigger\"")
        // Other event types return false first. The smart cast makes trigger(data) call the
        // TimeChangedEvent overload rather than recurse.
        return (data is TimeChangedEvent &&  super.trigger(data))
                && trigger(data)
    }

    override fun cancel(data: AdTriggerEvent){
        if(data is TimeChangedEvent) {
            // The smart cast routes this to the TimeChangedEvent overload. Other events are
            // ignored.
            cancel(data)
        }
    }

    /**
     * internal method for canceling internal state of ad trigger object.
     * After calling this method trigger(TimeChangedEvent) will have no memory about occasion throw events
     * @param data source event
     * */
    internal abstract fun cancel(data: TimeChangedEvent)

    internal abstract fun trigger(data: TimeChangedEvent) : Boolean
}
