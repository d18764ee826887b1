package com.syvonex.player.sdk.exception;

/**
 * The video renderer dropped frames; count frames within the given second.
 */
public class DroppedFramesException extends Exception {
    public final int count;
    public final int second;

    public DroppedFramesException(int count, int second) {
        super(count + " frames dropped in " + second + " s");
        this.count = count;
        this.second = second;
    }
}
