// Stand-in for the Youbora library's Plugin (com.npaw.youbora.lib6, not served by Maven
// Central): holds the options and the player adapter and keeps the events it is given; nothing
// is sent anywhere.
package com.npaw.youbora.lib6.plugin;

import android.content.Context;

import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter;

import java.util.ArrayList;
import java.util.List;

public class Plugin {
    private final Options options;
    private final List<String> events = new ArrayList<>();
    private Exoplayer2Adapter adapter;

    public Plugin(Options options, Context context) {
        this.options = options;
    }

    public Exoplayer2Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Exoplayer2Adapter adapter) {
        this.adapter = adapter;
    }

    public void removeAdapter() {
        adapter = null;
    }

    public void fireStop() {
        events.add("stop");
    }
}
