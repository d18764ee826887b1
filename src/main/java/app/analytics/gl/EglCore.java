/*
 * Initialises the default EGL display and creates one context with an 8-bit RGBA config,
 * optionally recordable and optionally sharing objects with a given context. With FLAG_TRY_GLES3
 * it tries GLES 3 first and falls back to GLES 2. The package-visible display, config and context
 * are what EglWindowSurface creates and binds its surfaces with, and release unbinds and destroys
 * the context and terminates the display.
 */
package app.analytics.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * An EGL display, config and context that window surfaces are made current with.
 */
public class EglCore {
    /** The config can feed a video encoder's input surface. */
    public static final int FLAG_RECORDABLE = 1;
    /** Asks for GLES 3 first (glBlitFramebuffer needs it), falling back to GLES 2. */
    public static final int FLAG_TRY_GLES3 = 2;
    /**
     * Attributes from EGL extensions that EGL14 does not declare.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private static final int EGL_OPENGL_ES3_BIT_KHR = 0x40;

    final EGLDisplay display;
    EGLConfig config;
    EGLContext context = EGL14.EGL_NO_CONTEXT;

    public EglCore(EGLContext sharedContext, int flags) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major and minor version into version[0] and version[1].
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("Unable to initialise EGL: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        // A null sharedContext means no sharing.
        EGLContext shared = sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext;
        // Stops at the first context made; e.g. flags 3 first asks for a recordable GLES 3 config,
        // then a recordable GLES 2 one if that fails.
        for (int gles = (flags & FLAG_TRY_GLES3) != 0 ? 3 : 2; gles >= 2 && context == EGL14.EGL_NO_CONTEXT; gles--) {
            // flags & FLAG_RECORDABLE is 1 or 0, which is the attribute's true or false.
            int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, gles == 3 ? EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT,
                    EGL_RECORDABLE_ANDROID, flags & FLAG_RECORDABLE, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Asks for at most one matching config and uses it.
            if (EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) && count[0] > 0) {
                EGLContext created = EGL14.eglCreateContext(display, configs[0], shared,
                        new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, gles, EGL14.EGL_NONE}, 0);
                if (created != null && created != EGL14.EGL_NO_CONTEXT) {
                    config = configs[0];
                    context = created;
                }
            }
        }
        if (context == EGL14.EGL_NO_CONTEXT) {
            // Only reached when every attempt failed; the code is from the last EGL call.
            throw new RuntimeException("Unable to create an EGL context: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    public void release() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);
        context = EGL14.EGL_NO_CONTEXT;
    }
}
