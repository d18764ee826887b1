package com.syvonex.clipping.request

import com.syvonex.clipping.api.ClipApi
import com.syvonex.core.interactor.UseCase
import kotlinx.coroutines.CoroutineDispatcher

class RequestDownloadableVideoUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val service: ClipApi,
    private val clipId: String,
) : UseCase<Unit>(uiThread, bgThread) {
    /**
     * Asks the server to convert the clip; its mp4 URL appears in the clip's details later, so the
     * result is Unit.
     */
    override suspend fun run() = service.convertClip(clipId)
        .requestAndMap { }
}
