/*
 * Immutable description of one event to play: its mode, URI, display name, live flag, and an
 * optional timestamp with a flag for jumping to it.
 */
package com.syvonex.player.sdk;

import android.net.Uri;

public class PlayableEvent {
    public final Uri uri;
    public final String name;
    public final boolean isLive;
    public final boolean jumpToTimestamp;
    public final PlayMode mode;
    public final String timestamp;

    public PlayableEvent(PlayMode mode, Uri uri, String name, boolean isLive, boolean jumpToTimestamp, String timestamp) {
        this.uri = uri;
        this.mode = mode;
        this.name = name;
        this.isLive = isLive;
        this.timestamp = timestamp;
        this.jumpToTimestamp = jumpToTimestamp;
    }

    /**
     * Defaults jumpToTimestamp to true while leaving the timestamp null.
     */
    public PlayableEvent(PlayMode mode, Uri uri, String name, boolean isLive) {
        this(mode, uri, name, isLive, true, null);
    }

    /**
     * Keeps the caller's jump flag but leaves the timestamp null.
     */
    public PlayableEvent(PlayMode mode, Uri uri, String name, boolean isLive, boolean jumpToTimestamp) {
        this(mode, uri, name, isLive, jumpToTimestamp, null);
    }
}
