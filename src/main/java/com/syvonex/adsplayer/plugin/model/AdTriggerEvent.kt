package com.syvonex.adsplayer.plugin.model

/**
 * Base class to represent different types of the events.
 */
open class AdTriggerEvent(val action: AdAction)
