package com.syvonex.clipping.request

import com.syvonex.clipping.EventClipMapper
import com.syvonex.clipping.api.ClipApi
import com.syvonex.core.interactor.UseCase
import kotlinx.coroutines.CoroutineDispatcher

class GetClipUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val service: ClipApi,
    private val clipId: String,
) : UseCase(uiThread, bgThread) {
    /**
     * This calls convertClip, not getClip; a null response maps to null rather than an event clip.
     */
    override suspend fun run() = service.convertClip(clipId)
        .requestAndMap { response -> response?.let { EventClipMapper.toEventClip(it) } }
}
