/*
 * Gives a video encoder's input Surface its own unshared, recordable EGL context and window
 * surface. release destroys the window surface, which also releases the Surface, before it tears
 * down the context.
 */
package app.player.merge;

import android.view.Surface;

import app.analytics.gl.EglCore;
import app.analytics.gl.EglWindowSurface;

/**
 * The encoder's input Surface as a recordable EGL window surface, owning its own context.
 */
public class InputSurface {
    private final EglCore eglCore;
    private final EglWindowSurface windowSurface;

    public InputSurface(Surface surface) {
        eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        // true: the encoder's Surface is released along with the window surface.
        windowSurface = new EglWindowSurface(eglCore, surface, true);
    }

    public void makeCurrent() {
        windowSurface.makeCurrent();
    }

    public void setPresentationTime(long nanos) {
        windowSurface.setPresentationTime(nanos);
    }

    public void swapBuffers() {
        windowSurface.swapBuffers();
    }

    public void release() {
        windowSurface.release();
        eglCore.release();
    }
}
