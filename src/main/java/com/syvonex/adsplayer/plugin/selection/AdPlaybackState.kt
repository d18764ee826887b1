/*
 * Mutable holder of an ad's started, finished and paused flags and its last start, end and seek
 * events, all defaulting to false or null.
 */
package com.syvonex.adsplayer.plugin.selection

import com.syvonex.adsplayer.plugin.model.AdTriggerEvent

internal class AdPlaybackState(var started: Boolean = false,
                               var finished: Boolean = false,
                               var paused: Boolean = false,
                               var startEvent: AdTriggerEvent? = null,
                               var endEvent: AdTriggerEvent? = null,
                               var seekEvent: AdTriggerEvent? = null)
