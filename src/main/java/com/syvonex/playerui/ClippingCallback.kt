/*
 * Receives the outcome of a clip request: a finished clip, or a failure.
 */
package com.syvonex.playerui

import com.syvonex.clipping.model.EventClip
import com.syvonex.core.model.Failure

interface ClippingCallback {
    fun onClipReady(clip: EventClip)
    fun onClipFailed(failure: Failure)
}
