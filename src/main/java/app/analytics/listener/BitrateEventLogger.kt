/*
 * Extends ExoPlayer's EventLogger so that, besides the usual logging, each finished load of a
 * video or default-type track reports that track's bitrate to the Youbora adapter. A plugin must
 * be given through setPlugin first; until then, loads are only logged.
 */
package app.analytics.listener

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.util.EventLogger
import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter
import com.npaw.youbora.lib6.plugin.Plugin

class BitrateEventLogger(trackSelector: DefaultTrackSelector?) :
    EventLogger(trackSelector) {
    private var plugin: Plugin? = null
    var trackSelector: DefaultTrackSelector?

    constructor() : this(null)

    init {
        this.trackSelector = trackSelector
    }

    fun setPlugin(youboraPlugin: Plugin) {
        plugin = youboraPlugin
    }

    override fun onLoadCompleted(
        eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        super.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData)
        // Bitrate is forwarded only when the load carries a track format, the plugin and its
        // adapter exist, and the track is video or default type. Audio and text loads are skipped.
        if (mediaLoadData.trackFormat != null && plugin != null && plugin!!.adapter != null && (mediaLoadData.trackType == C.TRACK_TYPE_DEFAULT ||
                    mediaLoadData.trackType == C.TRACK_TYPE_VIDEO)
        ) {
            // The adapter is cast to Exoplayer2Adapter, so the plugin must hold that adapter type.
            val adapter =
                if (plugin != null) plugin!!.adapter as Exoplayer2Adapter else null
            adapter?.setBitrate(
                mediaLoadData.trackFormat!!.bitrate
            )
        }
    }

}
