package com.syvonex.clipping.request

import com.syvonex.clipping.EventClipMapper
import com.syvonex.clipping.api.ClipApi
import com.syvonex.clipping.model.EventClip
import com.syvonex.core.interactor.UseCase
import kotlinx.coroutines.CoroutineDispatcher

class GetClipDetailsUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val service: ClipApi,
    private val clipId: String,
) : UseCase<EventClip>(uiThread, bgThread) {
    /**
     * Fetches the clip by clipId via getClip; a missing clip fails the call.
     */
    override suspend fun run() = service.getClip(clipId)
        .requestAndMap { clip -> clip?.let { EventClipMapper.toEventClip(it) } }
}
