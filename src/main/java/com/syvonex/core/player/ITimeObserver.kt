package com.syvonex.core.player

/**
 * Registered through IPlayer.observeOnTimeUpdates and cancelled through the returned token.
 */
interface ITimeObserver {
    /**
     * Periodically get time updates.
     * @param currentTime current time position
     */
    fun onProgressUpdate(currentTime: Long)
}
