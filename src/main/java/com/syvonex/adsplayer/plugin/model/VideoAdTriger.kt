package com.syvonex.adsplayer.plugin.model

/**
 * Window in milliseconds on each side of a target time, giving ±3 s.
 */
internal const val ADS_TIME_OFFSET = 3000L
