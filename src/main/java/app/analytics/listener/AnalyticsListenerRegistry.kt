/*
 * Keeps the ExoPlayer analytics listeners and media-source listeners registered by callers in two
 * copy-on-write sets, so they can be iterated while other threads add or remove entries. Null
 * listeners are ignored on both add and remove, and adding a listener that is already present
 * leaves its set unchanged.
 */
package app.analytics.listener

import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.MediaSourceEventListener

import java.util.concurrent.CopyOnWriteArraySet

internal class AnalyticsListenerRegistry {
    val mediaSourceListeners = CopyOnWriteArraySet<MediaSourceEventListener>()
    val analyticsListeners = CopyOnWriteArraySet<AnalyticsListener>()

    fun addAnalyticsListener(listener: AnalyticsListener?) {
        listener?.also { analyticsListeners.add(it) }
    }

    fun removeAnalyticsListener(listener: AnalyticsListener?) {
        listener?.also { analyticsListeners.remove(it) }
    }

    fun addMediaSourceListener(listener: MediaSourceEventListener?) {
        listener?.also { mediaSourceListeners.add(it) }
    }

    fun removeMediaSourceListener(listener: MediaSourceEventListener?) {
        listener?.also { mediaSourceListeners.remove(it) }
    }
}
