package app.analytics.gl;

import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * Logs the pending GL errors after an operation.
 */
public final class GlDebug {
    public static void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("GlDebug", op + ": glError " + GLUtils.getEGLErrorString(error));
        }
    }
}
