/*
 * Player control and state, where each observe call returns an IObservationToken whose cancel ends
 * that observation.
 */
package com.syvonex.core.player

interface IPlayer {
    fun play()
    fun pause()
    fun seekTo(time: Long): Boolean
    fun observeOnTimeUpdates(observer: ITimeObserver): IObservationToken
    fun observeOnAction(observer: IActionObserver, action: Action): IObservationToken
    fun isPlaying(): Boolean
    fun isPlayingAtLivePosition(): Boolean
    val duration: Long?
    val currentOffset: Long?
}
