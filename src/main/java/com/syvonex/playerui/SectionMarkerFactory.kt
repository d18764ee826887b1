/*
 * Builds a section marker by handing every argument unchanged to a SectionPresenter and returning
 * it as a SectionMarker, so callers only ever deal with the interface.
 */
package com.syvonex.playerui

import android.content.Context
import com.syvonex.core.model.VideoMode

fun create(context: Context?,
           sectionView: TaggingView?,
           controls: RecordingControlsView?,
           playerListener: PlayerControlsPresenter?,
           videoId: String?,
           shared: Boolean,
           videoMode: VideoMode): SectionMarker {
    return SectionPresenter(context, sectionView, controls, playerListener, videoId, shared, videoMode)
}
