package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.tagging.SectionMapper
import com.syvonex.tagging.api.TaggingService2
import com.syvonex.tagging.model.Section
import kotlinx.coroutines.CoroutineDispatcher

class FetchTagsByIdUseCase(
    dispatcher: CoroutineDispatcher,
    callbackDispatcher: CoroutineDispatcher,
    private val repository: TaggingService2,
    private val tagId: String
) : UseCase<Section>(dispatcher, callbackDispatcher) {

    /**
     * Calls deleteSection with tagId and maps the section it returns. A null response or null data
     * throws at `!!`.
     */
    override suspend fun run() = requestAndMap(repository.deleteSection(tagId)) { SectionMapper.toSection(it?.data!!) }
}
