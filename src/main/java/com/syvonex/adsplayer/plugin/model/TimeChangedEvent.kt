package com.syvonex.adsplayer.plugin.model

/**
 * Represents time changed event with current video time and total video duration
 */
open class TimeChangedEvent(val time: Long, val duration: Long) : AdTriggerEvent(AdAction.TIME_CHANGED)
