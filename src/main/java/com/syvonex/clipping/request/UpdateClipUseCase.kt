package com.syvonex.clipping.request

import com.syvonex.clipping.EventClipMapper
import com.syvonex.clipping.api.ClipApi
import com.syvonex.clipping.api.dto.UpdateClipRequest
import com.syvonex.core.interactor.UseCase
import kotlinx.coroutines.CoroutineDispatcher

class UpdateClipUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val service: ClipApi,
    private val clipId: String,
    private val updateClipData: UpdateClipRequest,
) : UseCase(uiThread, bgThread) {
    /**
     * Sends updateClipData for clipId; a null returned clip maps to null, so callers must handle
     * no result.
     */
    override suspend fun run() = service.updateClip(clipId, updateClipData)
            .requestAndMap { clip -> clip?.let { EventClipMapper.toEventClip(it) } }
}
