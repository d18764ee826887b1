/*
 * Told by VideoErrorPlaybackPresenter either to retry playback or to show the failure count.
 */
package com.syvonex.playerui

internal interface VideoErrorView {
    fun showState(failureCount: Int)

    fun onRetry()

}
