package com.syvonex.player.sdk.exception;

import android.media.MediaFormat;

/**
 * The encoder could not be configured with the given format.
 */
public class EncoderInitializationException extends RuntimeException {
    public final MediaFormat format;

    public EncoderInitializationException(MediaFormat format) {
        super("Can't configure encoder with format: " + format);
        this.format = format;
    }
}
