/*
 * Sends the caller's CreateClipRequest through ClipApi.createClip and converts the clip the server
 * returns into an EventClip with EventClipMapper. The two dispatchers are passed unchanged to the
 * UseCase base, and run is the only step this class supplies.
 */
package com.syvonex.clipping.request

import com.syvonex.clipping.EventClipMapper
import com.syvonex.clipping.api.ClipApi
import com.syvonex.clipping.model.EventClip
import com.syvonex.clipping.api.dto.CreateClipRequest
import com.syvonex.core.interactor.UseCase
import kotlinx.coroutines.CoroutineDispatcher

class CreateClipUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val service: ClipApi,
    private val createClipData: CreateClipRequest,
) : UseCase<EventClip>(uiThread, bgThread) {
    /**
     * The returned clip becomes an event clip; a missing clip fails the call.
     */
    override suspend fun run() =
        service.createClip(createClipData).requestAndMap { clip -> clip?.let { EventClipMapper.toEventClip(it) } }
}
