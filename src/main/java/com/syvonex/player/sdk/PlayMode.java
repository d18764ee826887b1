/*
 * Lists the three modes a PlayableEvent can be played in.
 */
package com.syvonex.player.sdk;

public enum PlayMode {
    HD,
    PANORAMIC,
    HIGHLIGHT
}
