package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.core.model.VideoMode
import com.syvonex.tagging.TagMapper
import com.syvonex.tagging.api.TaggingApi
import com.syvonex.tagging.api.request.StreamType
import com.syvonex.tagging.model.TagsResult
import kotlinx.coroutines.CoroutineDispatcher

class ListTagsUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val repository: TaggingApi,
    private val eventId: String,
    private val videoMode: VideoMode,
    private val streamType: StreamType,
    private val limit: Int,
    private val offset: Int
): UseCase<TagsResult>(uiThread, bgThread) {

    /**
     * The whole response object goes to toTagsResult with no `!!` check here. Limit and offset
     * are forwarded unchanged, after streamType and videoMode.
     */
    override suspend fun run() =
        requestAndMap(
            repository.listTags(eventId, streamType.toString(), videoMode.toString(), limit, offset)
        ) { TagMapper.toTagsResult(it) }
}
