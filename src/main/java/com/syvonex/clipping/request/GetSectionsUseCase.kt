/*
 * Asks for one page of a stream's sections. It packs the stream, its target, a destination and the
 * page window into an ExportSectionsRequest, sends that through ClipApi.exportSections and maps
 * the payload with SectionMapper.
 */
package com.syvonex.clipping.request

import com.syvonex.clipping.SectionMapper
import com.syvonex.clipping.api.ClipApi
import com.syvonex.clipping.api.dto.ExportSectionsRequest
import com.syvonex.clipping.api.dto.StreamDestination
import com.syvonex.clipping.model.SectionsResult
import com.syvonex.core.interactor.UseCase
import kotlinx.coroutines.CoroutineDispatcher

/**
 * limit and offset select the page of sections; sort is passed through unchecked.
 */
class GetSectionsUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val service: ClipApi,
    private val videoType: String,
    private val streamName: String,
    private val targetId: String,
    private val destinationType: String,
    private val destinationData: String,
    private val url: String,
    private val limit: Int,
    private val offset: Int,
    private val sort: String?
) : UseCase<SectionsResult>(uiThread, bgThread) {

    /**
     * The arguments are positional, so their order must match the ExportSectionsRequest
     * constructor. destinationType and destinationData are first wrapped together as a
     * StreamDestination, and limit comes before offset, the reverse of GetClipsUseCase.
     */
    override suspend fun run() = ExportSectionsRequest(
        videoType,
        streamName,
        targetId,
        StreamDestination(destinationType, destinationData),
        url,
        limit,
        offset,
        sort
    ).let { request ->
        // A missing response or payload yields an empty result
        service.exportSections(request)
            .requestAndMap { it?.data?.let { response -> SectionMapper.toSectionsResult(response) } ?: SectionsResult() }
    }
}
