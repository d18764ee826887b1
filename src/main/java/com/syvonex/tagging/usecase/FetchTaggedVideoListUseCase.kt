package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.core.model.VideoMode
import com.syvonex.tagging.TagMapper
import com.syvonex.tagging.api.TaggingService2
import com.syvonex.tagging.api.request.StreamType
import com.syvonex.tagging.model.Tag
import kotlinx.coroutines.CoroutineDispatcher

class FetchTaggedVideoListUseCase(
    dispatcher: CoroutineDispatcher,
    callbackDispatcher: CoroutineDispatcher,
    private val repository: TaggingService2,
    private val tagId: String,
    private val mode: VideoMode,
    private val filter: StreamType
): UseCase<Tag>(dispatcher, callbackDispatcher) {

    /**
     * Arguments follow the same order as getSection: tagId, then filter text, then mode text. A
     * null response or null data throws at `!!`.
     */
    override suspend fun run() =
        requestAndMap(
            repository.getTag(tagId, filter.toString(), mode.toString())
        ) { TagMapper.toTag(it?.data!!) }
}
