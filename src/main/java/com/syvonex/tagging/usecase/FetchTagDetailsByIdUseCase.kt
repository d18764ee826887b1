package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.tagging.TagMapper
import com.syvonex.tagging.api.TaggingService2
import com.syvonex.tagging.model.Tag
import kotlinx.coroutines.CoroutineDispatcher

class FetchTagDetailsByIdUseCase(
    dispatcher: CoroutineDispatcher,
    callbackDispatcher: CoroutineDispatcher,
    private val repository: TaggingService2,
    private val tagId: String
) : UseCase<Tag>(dispatcher, callbackDispatcher) {

    /**
     * Calls deleteTag with tagId and maps the tag it returns. A null response or null data throws
     * at `!!`.
     */
    override suspend fun run() = requestAndMap(repository.deleteTag(tagId)) { TagMapper.toTag(it?.data!!) }
}
