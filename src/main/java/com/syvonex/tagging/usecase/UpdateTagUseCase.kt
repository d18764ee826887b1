package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.tagging.TagMapper
import com.syvonex.tagging.api.TaggingApi
import com.syvonex.tagging.api.request.CreateTagData
import com.syvonex.tagging.model.Tag
import kotlinx.coroutines.CoroutineDispatcher

class UpdateTagUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val repository: TaggingApi,
    private val tagId: String,
    private val updateTagData: CreateTagData
) : UseCase<Tag>(uiThread, bgThread) {

    /**
     * tagId is passed to updateTag as its identifier, along with updateTagData. A null response or null
     * data throws at `!!` before mapping.
     */
    override suspend fun run() = requestAndMap(repository.updateTag(tagId, updateTagData)) { TagMapper.toTag(it?.data!!) }
}
