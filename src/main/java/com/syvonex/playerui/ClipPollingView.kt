package com.syvonex.playerui

import com.syvonex.clipping.model.EventClip

/**
 * For the last finished clip, onMissingClip is called just before onClipUpdated.
 */
interface ClipPollingView {

    /**
     * Triggered when no pending clip
     * is left to poll
     */
    fun onMissingClip()

    /**
     * Triggered when the latest status
     * of registered clip has been obtained
     */
    fun onClipUpdated(clip: EventClip)
}
