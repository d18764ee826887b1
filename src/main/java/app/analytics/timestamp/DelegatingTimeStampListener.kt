/*
 * Base for timestamp listeners that passes both the success and the failure callbacks on to an
 * optional wrapped listener. Subclasses can override the callbacks and call super to keep
 * forwarding. With no wrapped listener, both callbacks do nothing.
 */
package app.analytics.timestamp

import com.syvonex.core.model.Failure
import com.syvonex.player.sdk.service.TimeStampListener
import com.syvonex.player.sdk.service.api.data.TimeStampData
import com.syvonex.player.sdk.service.model.TimeStamp

internal abstract class DelegatingTimeStampListener(
    private val listener: TimeStampListener? = null
) : TimeStampListener {

    override fun onTimestampRetrieved(
        data: TimeStampData,
        presentationTimestamp: TimeStamp
    ) {
        listener?.onTimestampRetrieved(data, presentationTimestamp)
    }

    override fun onTimestampRetrievingFailed(data: TimeStampData, ex: Failure) {
        listener?.onTimestampRetrievingFailed(data, ex)
    }
}
