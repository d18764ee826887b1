/*
 * Builds a paged, filtered clip query from the constructor arguments, sends it through
 * ClippingRequests.query and maps the payload into a ClipsResult.
 */
package com.syvonex.clipping.request

import com.syvonex.clipping.EventClipMapper
import com.syvonex.clipping.api.ClipApi
import com.syvonex.clipping.model.ClipsResult
import com.syvonex.core.interactor.UseCase
import kotlinx.coroutines.CoroutineDispatcher

class GetClipsUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val service: ClipApi,
    private val offset: Int,
    private val limit: Int,
    private val sort: String?,
    private val search: String?,
    private val statuses: List<String>,
    private val timestamp: Long?
) : UseCase<ClipsResult>(uiThread, bgThread) {
    override suspend fun run() = hashMapOf<String, String>().let { options ->
        options["limit"] = limit.toString()
        options["offset"] = offset.toString()
        // A null or empty sort or search is left out of the map, never sent as an empty string, so
        // the !! only runs on a non-empty value.
        if (sort.isNullOrEmpty().not()) {
            options["sort"] = sort!!
        }
        if (search.isNullOrEmpty().not()) {
            options["search"] = search!!
        }
        if (timestamp != null) {
            options["timestamp"] = timestamp.toString()
        }
        // statuses is a list, so it goes to query beside the map, whose keys each hold a single
        // string.
        val call = ClippingRequests.query(service, options, statuses)
        // A null response or null data gives an empty ClipsResult.
        call.requestAndMap { it?.data?.let { response -> EventClipMapper.toClipsResult(response) } ?: ClipsResult() }
    }
}
