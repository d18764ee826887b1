/*
 * Wraps one EGL window surface, created with an EglCore's display and config over a SurfaceTexture
 * or a Surface. Both public constructors pass the window as Object to the private one, since
 * eglCreateWindowSurface takes either. makeCurrent binds the core's context with this surface for
 * both drawing and reading. release destroys the EGL surface and, when it was handed over for
 * that, the Surface as well.
 */
package app.analytics.gl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface on a SurfaceTexture or a Surface, drawn through an {@link EglCore}.
 */
public class EglWindowSurface {
    private final EglCore core;
    private EGLSurface surface;
    private Surface ownedSurface;

    public EglWindowSurface(EglCore core, SurfaceTexture texture) {
        // The cast selects the private constructor.
        this(core, (Object) texture);
    }

    /**
     * @param releaseSurface whether release() also releases the Surface
     */
    public EglWindowSurface(EglCore core, Surface surface, boolean releaseSurface) {
        this(core, (Object) surface);
        ownedSurface = releaseSurface ? surface : null;
    }

    private EglWindowSurface(EglCore core, Object window) {
        this.core = core;
        surface = EGL14.eglCreateWindowSurface(core.display, core.config, window, new int[]{EGL14.EGL_NONE}, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("Unable to create a window surface: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    public void makeCurrent() {
        makeCurrentReadFrom(this);
    }

    /**
     * Draws into this surface while reading (for example with glBlitFramebuffer) from another.
     */
    public void makeCurrentReadFrom(EglWindowSurface read) {
        // Binds the core's context on the calling thread, drawing to this surface and reading from
        // read.
        if (!EGL14.eglMakeCurrent(core.display, surface, read.surface, core.context)) {
            throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(core.display, surface);
    }

    public void setPresentationTime(long nanos) {
        // Stamps the frame that the next swapBuffers posts, in nanoseconds.
        EGLExt.eglPresentationTimeANDROID(core.display, surface, nanos);
    }

    public int getWidth() {
        return query(EGL14.EGL_WIDTH);
    }

    public int getHeight() {
        return query(EGL14.EGL_HEIGHT);
    }

    private int query(int what) {
        int[] value = new int[1];
        // value stays 0 if the query fails, so width or height then read 0.
        EGL14.eglQuerySurface(core.display, surface, what, value, 0);
        return value[0];
    }

    public void release() {
        EGL14.eglDestroySurface(core.display, surface);
        // Cleared so the field no longer names the destroyed surface.
        surface = EGL14.EGL_NO_SURFACE;
        if (ownedSurface != null) {
            ownedSurface.release();
            ownedSurface = null;
        }
    }
}
