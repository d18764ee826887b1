/*
 * Callbacks that AdPlayer invokes as an ad starts, fails or ends.
 */
package com.syvonex.adsplayer

interface AdPlayerController {
    fun adStarted(player: AdPlayer?)
    fun adFailed(player: AdPlayer?, error: AdPlayerError?)
    fun adCompleted(player: AdPlayer?)
}
