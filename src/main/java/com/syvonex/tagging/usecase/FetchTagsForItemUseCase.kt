package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.tagging.SectionMapper
import com.syvonex.tagging.api.TaggingService2
import com.syvonex.tagging.api.request.CreateSectionData
import com.syvonex.tagging.model.Section
import kotlinx.coroutines.CoroutineDispatcher

class FetchTagsForItemUseCase(
    dispatcher: CoroutineDispatcher,
    callbackDispatcher: CoroutineDispatcher,
    private val repository: TaggingService2,
    private val tagId: String,
    private val query: CreateSectionData
) : UseCase<Section>(dispatcher, callbackDispatcher) {

    /**
     * Calls updateSection with tagId and query. The response and its data must be non-null, or
     * `!!` throws before mapping.
     */
    override suspend fun run() = requestAndMap(repository.updateSection(tagId, query)) { SectionMapper.toSection(it?.data!!) }
}
