package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.tagging.SectionMapper
import com.syvonex.tagging.api.TaggingService2
import com.syvonex.tagging.api.request.CreateSectionData
import com.syvonex.tagging.model.Section
import kotlinx.coroutines.CoroutineDispatcher

class FetchTagsUseCase(
    dispatcher: CoroutineDispatcher,
    callbackDispatcher: CoroutineDispatcher,
    private val repository: TaggingService2,
    private val query: CreateSectionData
) : UseCase<Section>(dispatcher, callbackDispatcher) {

    /**
     * Sends query to createSection. `!!` throws if the response or its data is null, so
     * SectionMapper never receives null.
     */
    override suspend fun run() = requestAndMap(repository.createSection(query)) { SectionMapper.toSection(it?.data!!) }
}
