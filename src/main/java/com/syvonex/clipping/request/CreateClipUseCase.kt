package com.syvonex.clipping.request

import com.syvonex.clipping.EventClipMapper
import com.syvonex.clipping.api.ClipApi
import com.syvonex.clipping.api.dto.CreateClipRequest
import com.syvonex.core.interactor.UseCase
import kotlinx.coroutines.CoroutineDispatcher

class CreateClipUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val service: ClipApi,
    private val createClipData: CreateClipRequest,
) : UseCase(uiThread, bgThread) {
    /**
     * The returned clip becomes an event clip; a null clip maps to null instead of failing.
     */
    override suspend fun run() =
        service.createClip(createClipData).requestAndMap { clip -> clip?.let { EventClipMapper.toEventClip(it) } }
}
