package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.tagging.SectionMapper
import com.syvonex.tagging.api.TaggingApi
import com.syvonex.tagging.api.request.CreateSectionData
import com.syvonex.tagging.model.Section
import kotlinx.coroutines.CoroutineDispatcher

class CreateSectionUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val repository: TaggingApi,
    private val createSectionData: CreateSectionData
) : UseCase<Section>(uiThread, bgThread) {

    /**
     * Sends createSectionData to createSection. `!!` throws if the response or its data is null, so
     * SectionMapper never receives null.
     */
    override suspend fun run() = requestAndMap(repository.createSection(createSectionData)) { SectionMapper.toSection(it?.data!!) }
}
