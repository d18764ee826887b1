// Stand-in for the Youbora library's ExoPlayer 2 adapter (com.npaw.youbora.lib6, not served by
// Maven Central): keeps the player, bandwidth meter, track selector, bitrate and the events it is
// given; nothing is sent anywhere.
package com.npaw.youbora.lib6.exoplayer2;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

import java.util.ArrayList;
import java.util.List;

public class Exoplayer2Adapter {
    private final List<String> events = new ArrayList<>();
    private SimpleExoPlayer player;
    private BandwidthMeter bandwidthMeter;
    private DefaultTrackSelector trackSelector;
    private int bitrate;

    public Exoplayer2Adapter(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setBandwidthMeter(BandwidthMeter bandwidthMeter) {
        this.bandwidthMeter = bandwidthMeter;
    }

    public void setCustomEventLogger(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void firePause() {
        events.add("pause");
    }

    public void fireResume() {
        events.add("resume");
    }

    public void dispose() {
        player = null;
    }
}
