/*
 * Wraps the clip-listing API so package code can build a Retrofit call from query options and a
 * list of statuses; the call is returned unexecuted.
 */
package com.syvonex.clipping.request;

import java.util.List;
import java.util.Map;

import com.syvonex.clipping.api.ClipApi;
import com.syvonex.clipping.api.dto.ListClipsResponse;

import retrofit2.Call;

class ClippingRequests {

    public static Call<ListClipsResponse> query(ClipApi clipApi, Map<String, String> options,
                                                List<String> statuses) {
        return clipApi.listClips(options, statuses);
    }
}
