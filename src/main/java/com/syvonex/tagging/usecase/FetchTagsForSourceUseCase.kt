package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.tagging.TagMapper
import com.syvonex.tagging.api.TaggingService2
import com.syvonex.tagging.api.request.CreateTagData
import com.syvonex.tagging.model.Tag
import kotlinx.coroutines.CoroutineDispatcher

class FetchTagsForSourceUseCase(
    dispatcher: CoroutineDispatcher,
    callbackDispatcher: CoroutineDispatcher,
    private val repository: TaggingService2,
    private val sourceId: String,
    private val query: CreateTagData
) : UseCase<Tag>(dispatcher, callbackDispatcher) {

    /**
     * sourceId is passed to updateTag as its identifier, along with query. A null response or null
     * data throws at `!!` before mapping.
     */
    override suspend fun run() = requestAndMap(repository.updateTag(sourceId, query)) { TagMapper.toTag(it?.data!!) }
}
