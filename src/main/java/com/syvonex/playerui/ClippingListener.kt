/*
 * Callbacks for when clip creation starts, when it finishes, and when the creation request fails.
 */
package com.syvonex.playerui

import com.syvonex.clipping.model.EventClip
import com.syvonex.core.model.Failure

interface ClippingListener {
    fun clippingFinished(clip: EventClip)
    fun clipCreationStarted(clip: EventClip)
    fun failedToRequestClipCreation(error: Failure)
}
