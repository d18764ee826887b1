package com.syvonex.clipping.request

import com.syvonex.clipping.EventClipMapper
import com.syvonex.clipping.api.ClipApi
import com.syvonex.core.interactor.UseCase
import kotlinx.coroutines.CoroutineDispatcher

class GetClipDetailsUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val service: ClipApi,
    private val clipId: String,
) : UseCase(uiThread, bgThread) {
    /**
     * Fetches the clip by clipId via getClip; a null clip maps to null, not an empty event clip.
     */
    override suspend fun run() = service.getClip(clipId)
        .requestAndMap { clip -> clip?.let { EventClipMapper.toEventClip(it) } }
}
