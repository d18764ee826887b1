package com.syvonex.playerui

/**
 * Tracking technical clip states during runtime.
 */
interface ClipTracker: Disposable {
    /**
     * Adds clip technical ID to tracking list
     */
    fun addClip(id: String)
}
