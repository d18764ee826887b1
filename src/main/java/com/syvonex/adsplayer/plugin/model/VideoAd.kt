/*
 * Pairs an ad URL with the trigger that decides when it plays.
 */
package com.syvonex.adsplayer.plugin.model

data class VideoAd <out T: VideoAdTrigger>(
    val adUrl: String,
    val trigger: T
)
