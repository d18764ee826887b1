/*
 * Builds the clipping presenter and always returns a ClippingPresenterImpl wired with the given
 * context, source data, processor, controls, callback and listener. Every argument except context
 * and data may be null.
 */
package com.syvonex.playerui

import android.content.Context
import com.syvonex.clipping.api.data.SourceData
import com.syvonex.player.sdk.SyvonexProcessor

internal object ClippingPresenterFactory {
    fun createPresenter(
        context: Context,
        data: SourceData,
        processor: SyvonexProcessor?,
        controls: ClipControlsView?,
        callback: ClippingCallback?,
        listener: PlayerControlsPresenter?
    ): ClippingPresenter {
        return ClippingPresenterImpl(context, data, processor, controls, callback, listener)
    }
}
