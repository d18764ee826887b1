package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.tagging.SectionMapper
import com.syvonex.tagging.api.TaggingApi
import com.syvonex.tagging.model.Section
import kotlinx.coroutines.CoroutineDispatcher

class DeleteSectionUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val repository: TaggingApi,
    private val sectionId: String
) : UseCase<Section>(uiThread, bgThread) {

    /**
     * Calls deleteSection with sectionId and maps the section it returns. A null response or null data
     * throws at `!!`.
     */
    override suspend fun run() = requestAndMap(repository.deleteSection(sectionId)) { SectionMapper.toSection(it?.data!!) }
}
