package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.tagging.TagMapper
import com.syvonex.tagging.api.TaggingService2
import com.syvonex.tagging.api.request.CreateTagData
import com.syvonex.tagging.model.Tag
import kotlinx.coroutines.CoroutineDispatcher

class FetchTagDetailsUseCase(
    dispatcher: CoroutineDispatcher,
    callbackDispatcher: CoroutineDispatcher,
    private val repository: TaggingService2,
    private val query: CreateTagData
) : UseCase<Tag>(dispatcher, callbackDispatcher) {

    /**
     * Sends query to createTag. `!!` throws when the response or its data is null, so TagMapper is
     * never passed null.
     */
    override suspend fun run() = requestAndMap(repository.createTag(query)) { TagMapper.toTag(it?.data!!) }
}
