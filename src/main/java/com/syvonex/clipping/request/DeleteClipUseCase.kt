/*
 * Deletes one clip by its id through ClipApi.deleteClip. The empty mapping lambda ignores any
 * response body, so a successful call yields Unit.
 */
package com.syvonex.clipping.request

import com.syvonex.clipping.api.ClipApi
import com.syvonex.core.interactor.UseCase
import kotlinx.coroutines.CoroutineDispatcher

class DeleteClipUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val service: ClipApi,
    private val clipId: String,
) : UseCase<Unit>(uiThread, bgThread) {
    override suspend fun run() =
        service.deleteClip(clipId).requestAndMap { }
}
