package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.core.model.VideoMode
import com.syvonex.tagging.TagMapper
import com.syvonex.tagging.api.TaggingApi
import com.syvonex.tagging.api.request.StreamType
import com.syvonex.tagging.model.Tag
import kotlinx.coroutines.CoroutineDispatcher

class GetTagUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val repository: TaggingApi,
    private val tagId: String,
    private val videoMode: VideoMode,
    private val streamType: StreamType
): UseCase<Tag>(uiThread, bgThread) {

    /**
     * Arguments follow the same order as getSection: tagId, then streamType text, then videoMode text. A
     * null response or null data throws at `!!`.
     */
    override suspend fun run() =
        requestAndMap(
            repository.getTag(tagId, streamType.toString(), videoMode.toString())
        ) { TagMapper.toTag(it?.data!!) }
}
