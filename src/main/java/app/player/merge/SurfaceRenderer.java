/*
 * Creates an external-OES texture with a SurfaceTexture on it and hands out a Surface for a
 * decoder to render into. onFrameAvailable, called by the SurfaceTexture, sets a flag under
 * frameLock. awaitFrame waits for that flag, within 2500 ms, before it latches the frame with
 * updateTexImage. drawFrame then samples that texture through the SurfaceTexture's transform
 * matrix on a quad covering the viewport. Per frame the order is: the decoder renders to the
 * Surface, then awaitFrame, then drawFrame, with the GL calls on the thread whose context created
 * the texture.
 */
package app.player.merge;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.analytics.gl.GlDebug;

/**
 * The decoder's output Surface: each decoded frame arrives in an external texture and is drawn
 * over the whole current EGL surface. Needs a current GL context when created and used.
 */
public class SurfaceRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private static final long FRAME_TIMEOUT_MS = 2500;
    /**
     * The texture coordinates pass through uTexMatrix, the SurfaceTexture's transform, which can
     * flip or crop the image.
     */
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;attribute vec4 aTexCoord;"
            + "uniform mat4 uTexMatrix;varying vec2 vTexCoord;"
            + "void main() { gl_Position = aPosition; vTexCoord = (uTexMatrix * aTexCoord).xy; }";
    /**
     * An external texture needs this extension line and samplerExternalOES.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;varying vec2 vTexCoord;uniform samplerExternalOES sTexture;"
            + "void main() { gl_FragColor = texture2D(sTexture, vTexCoord); }";
    /** A triangle strip over clip space: x, y, s, t per corner. */
    private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};

    /**
     * Direct and in native byte order so that GL reads it in place; 4 bytes per float.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final float[] texMatrix = new float[16];
    private final int program;
    private final int textureId;
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;
    private final Object frameLock = new Object();
    /**
     * Guarded by frameLock: set by onFrameAvailable and cleared by awaitFrame.
     */
    private boolean frameAvailable;

    public SurfaceRenderer() {
        // Rewound after the put so that reads start at the first vertex.
        quad.put(QUAD).position(0);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GlDebug.checkGlError("link program");
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Attached to the texture in the current context; updateTexImage later needs that context
        // current.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GlDebug.checkGlError("compile shader " + type);
        return shader;
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Waits for the frame the decoder has just released and latches it into the texture.
     */
    public void awaitFrame() {
        synchronized (frameLock) {
            // A fixed deadline, so early wake-ups do not restart the 2500 ms wait.
            long deadline = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!frameAvailable) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new RuntimeException("Timed out waiting for a decoded frame");
                }
                try {
                    // wait releases frameLock, which lets onFrameAvailable set the flag.
                    frameLock.wait(left);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // Cleared before latching, so a frame that arrives during updateTexImage is kept for
            // the next call.
            frameAvailable = false;
        }
        surfaceTexture.updateTexImage();
    }

    public void drawFrame() {
        surfaceTexture.getTransformMatrix(texMatrix);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // A stride of 16 bytes is one vertex of four floats: position reads x, y from float 0 and
        // texCoord reads s, t from float 2.
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Four vertices as a strip make two triangles spanning -1 to 1, which covers the whole
        // viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlDebug.checkGlError("draw frame");
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        synchronized (frameLock) {
            // The flag keeps a notification that comes before awaitFrame waits from being lost.
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    public void release() {
        surface.release();
        surfaceTexture.release();
        // The GL deletes need the creating context to be current.
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }
}
