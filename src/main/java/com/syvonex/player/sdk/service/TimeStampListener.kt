/*
 * Callbacks for a timestamp lookup. Each receives the request data with either the resolved
 * presentation timestamp or a failure.
 */
package com.syvonex.player.sdk.service

import com.syvonex.core.model.Failure
import com.syvonex.player.sdk.service.api.data.TimeStampData
import com.syvonex.player.sdk.service.model.TimeStamp

internal interface TimeStampListener {
    fun onTimestampRetrieved(data: TimeStampData, presentationTimestamp: TimeStamp)
    fun onTimestampRetrievingFailed(data: TimeStampData, ex: Failure)
}
