/*
 * Deletes the tag named by the constructor's tagId through TaggingApi, then maps the reply to a
 * Tag.
 */
package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.tagging.TagMapper
import com.syvonex.tagging.api.TaggingApi
import com.syvonex.tagging.model.Tag
import kotlinx.coroutines.CoroutineDispatcher

class DeleteTagUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val repository: TaggingApi,
    private val tagId: String
) : UseCase<Tag>(uiThread, bgThread) {

    /**
     * The !! throws a NullPointerException when the reply or its data is null.
     */
    override suspend fun run() = requestAndMap(repository.deleteTag(tagId)) { TagMapper.toTag(it?.data!!) }
}
