/*
 * Describes a stream: its URI, play mode, video type, name, live and trackable flags and analytics
 * source, plus one mutable active flag. The shorter constructors chain to the full one. They leave
 * videoType and streamName null and live and trackable false, and the two-argument form also
 * leaves active false with a null source.
 */
package app.analytics;

import android.net.Uri;

import com.syvonex.player.sdk.AnalyticsDataSource;
import com.syvonex.player.sdk.PlayMode;

/**
 * Represent (valid) stream and its mode.
 */
public class StreamInfo {

    public final Uri uri;
    public final PlayMode mode;
    public final AnalyticsDataSource analyticsSource;
    public final boolean trackable;
    public final boolean live;
    public final String streamName;
    public final String videoType;
    /**
     * This is the only field that can change after construction, and it changes through setActive.
     */
    private boolean active;

    public StreamInfo(Uri uri,
            PlayMode mode) {
        this(uri, mode, false, null);
    }

    public StreamInfo(Uri uri,
            PlayMode mode,
            boolean active,
            AnalyticsDataSource analyticsDataSource) {
        this(uri, mode, null, false, active, false, null,analyticsDataSource);
    }

    public StreamInfo(Uri uri,
            PlayMode mode,
            String videoType,
            boolean live,
            boolean active,
            boolean trackable,
            String streamName,
            AnalyticsDataSource analyticsDataSource) {
        this.uri = uri;
        this.mode = mode;
        this.active = active;
        this.videoType = videoType;
        this.live = live;
        this.streamName = streamName;
        this.trackable = trackable;
        this.analyticsSource = analyticsDataSource;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Playable needs active set and a URI with a non-null path. An opaque URI such as mailto: has
     * a null path.
     */
    public boolean isPlayable() {
        return active && uri != null && uri.getPath() != null;
    }
}
