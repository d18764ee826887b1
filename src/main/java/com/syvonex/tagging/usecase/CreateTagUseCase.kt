package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.tagging.TagMapper
import com.syvonex.tagging.api.TaggingApi
import com.syvonex.tagging.api.request.CreateTagData
import com.syvonex.tagging.model.Tag
import kotlinx.coroutines.CoroutineDispatcher

class CreateTagUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val repository: TaggingApi,
    private val createTagData: CreateTagData
) : UseCase<Tag>(uiThread, bgThread) {

    /**
     * Sends createTagData to createTag. `!!` throws when the response or its data is null, so TagMapper is
     * never passed null.
     */
    override suspend fun run() = requestAndMap(repository.createTag(createTagData)) { TagMapper.toTag(it?.data!!) }
}
