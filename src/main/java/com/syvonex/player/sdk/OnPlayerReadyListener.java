package com.syvonex.player.sdk;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Player life cycle callbacks given to {@link SyvonexProcessor.Builder#listener}.
 */
public interface OnPlayerReadyListener {
    void onPlayerReady();

    void onError(Exception e);

    void onPlayerCreated(SimpleExoPlayer player);

    void onPlayerStateChanged(int playbackState);

    void onPlayerReleased();
}
