package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.core.model.VideoMode
import com.syvonex.tagging.SectionMapper
import com.syvonex.tagging.api.TaggingService2
import com.syvonex.tagging.api.request.StreamType
import com.syvonex.tagging.model.Section
import kotlinx.coroutines.CoroutineDispatcher

class FetchTaggedVideosUseCase(
    dispatcher: CoroutineDispatcher,
    callbackDispatcher: CoroutineDispatcher,
    private val repository: TaggingService2,
    private val tagId: String,
    private val mode: VideoMode,
    private val filter: StreamType
): UseCase<Section>(dispatcher, callbackDispatcher) {

    /**
     * Filter and mode are sent as their toString() text, filter before mode. Swapping them changes
     * the request. A null response or null data throws.
     */
    override suspend fun run() =
        requestAndMap(
            repository.getSection(tagId, filter.toString(), mode.toString())
        ) { SectionMapper.toSection(it?.data!!) }
}
