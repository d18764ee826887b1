package com.syvonex.player.sdk.exception;

/**
 * The render thread could not set up EGL; carries the EGL error code.
 */
public class GLConfigurationException extends Exception {
    public final int eglError;

    public GLConfigurationException(int eglError) {
        super("EGL initialisation failed: 0x" + Integer.toHexString(eglError));
        this.eglError = eglError;
    }
}
