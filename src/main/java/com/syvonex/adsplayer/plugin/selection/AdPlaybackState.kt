package com.syvonex.adsplayer.plugin.selection

import com.syvonex.adsplayer.plugin.model.AdEvent2

/**
 * Mutable playback flags for one ad, plus the events that started, ended or sought it.
 */
internal class AdPlaybackState(var started: Boolean = false,
                               var finished: Boolean = false,
                               var paused: Boolean = false,
                               var startEvent: AdEvent2? = null,
                               var endEvent: AdEvent2? = null,
                               var seekEvent: AdEvent2? = null)
