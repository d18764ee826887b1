/*
 * Wraps a StreamInfo with per-session playback state: the current position, an analytics switch
 * and a MediaCodecRenderer. Most getters read straight through to the info. setActive writes the
 * info's active flag, so sessions built on the same StreamInfo share playability.
 */
package app.analytics;

import android.net.Uri;

import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.syvonex.player.sdk.AnalyticsDataSource;
import com.syvonex.player.sdk.PlayMode;

import static app.analytics.Checks.requireNonNull;

/**
 * Represent stream session with stream info and analytics enabled flag.
 */
public class StreamSession {
    private final StreamInfo info; // stream info
    /**
     * Starts at 0 and changes only through setPosition; nothing here ties it to the renderer.
     */
    private long position; // current playing position
    private boolean analyticsEnabled; // track analytics
    private MediaCodecRenderer renderer;

    /**
     * The renderer starts null and can be supplied later through setRenderer.
     */
    public StreamSession(StreamInfo info) {
        this(info, null);
    }

    public StreamSession(StreamInfo info, MediaCodecRenderer renderer) {
        requireNonNull(info, "Initial stream info can not be null");
        this.info = info;
        // Analytics starts from the info's trackable flag. setAnalyticsEnabled can later change it
        // for this session without touching the info.
        analyticsEnabled = info.trackable;
        this.renderer = renderer;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public String getVideoType() {
        return info.videoType;
    }

    public MediaCodecRenderer getRenderer() {
        return renderer;
    }

    public PlayMode getMode() {
        return info.mode;
    }

    public long getPosition() {
        return position;
    }

    public String getStreamName() {
        return info.streamName;
    }

    public Uri getUri() {
        return info.uri;
    }

    public boolean isPlayable() {
        return info.isPlayable();
    }

    public boolean isLive() {
        return info.live;
    }

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    public void setRenderer(MediaCodecRenderer renderer) {
        this.renderer = renderer;
    }

    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        this.analyticsEnabled = analyticsEnabled;
    }

    /**
     * Writes through to the shared StreamInfo, so isPlayable on every session using that info
     * changes too.
     */
    public void setActive(boolean active) {
        info.setActive(active);
    }

    public AnalyticsDataSource getAnalyticsSource() {
        return info.analyticsSource;
    }
}
