/*
 * Sends changes for one clip through ClipApi.updateClip and converts the clip the server returns
 * into an EventClip with EventClipMapper.
 */
package com.syvonex.clipping.request

import com.syvonex.clipping.EventClipMapper
import com.syvonex.clipping.api.ClipApi
import com.syvonex.clipping.model.EventClip
import com.syvonex.clipping.api.dto.UpdateClipRequest
import com.syvonex.core.interactor.UseCase
import kotlinx.coroutines.CoroutineDispatcher

/**
 * clipId chooses the clip, and updateClipData is sent as given. The dispatchers are handed to the
 * UseCase base unchanged.
 */
class UpdateClipUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val service: ClipApi,
    private val clipId: String,
    private val updateClipData: UpdateClipRequest,
) : UseCase<EventClip>(uiThread, bgThread) {
    /**
     * Sends updateClipData for clipId; a missing returned clip fails the call.
     */
    override suspend fun run() = service.updateClip(clipId, updateClipData)
            .requestAndMap { clip -> clip?.let { EventClipMapper.toEventClip(it) } }
}
