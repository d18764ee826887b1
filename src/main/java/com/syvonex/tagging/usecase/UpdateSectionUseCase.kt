package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.tagging.SectionMapper
import com.syvonex.tagging.api.TaggingApi
import com.syvonex.tagging.api.request.CreateSectionData
import com.syvonex.tagging.model.Section
import kotlinx.coroutines.CoroutineDispatcher

class UpdateSectionUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val repository: TaggingApi,
    private val sectionId: String,
    private val updateSectionData: CreateSectionData
) : UseCase<Section>(uiThread, bgThread) {

    /**
     * Calls updateSection with sectionId and updateSectionData. The response and its data must be non-null, or
     * `!!` throws before mapping.
     */
    override suspend fun run() = requestAndMap(repository.updateSection(sectionId, updateSectionData)) { SectionMapper.toSection(it?.data!!) }
}
